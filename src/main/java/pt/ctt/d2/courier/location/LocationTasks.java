package pt.ctt.d2.courier.location;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;
import rx.Observable;

/**
 * The location steps the screens chain: a settings check for high accuracy, the last known fix
 * and fresh high-accuracy fixes.
 */
public class LocationTasks {

    public static Observable<LocationSettingsResult> checkLocationSettings(ReactiveLocationProvider provider) {
        LocationSettingsRequest request = new LocationSettingsRequest.Builder()
                .addLocationRequest(createHighAccuracyRequest())
                .setAlwaysShow(true)
                .build();
        return provider.checkLocationSettings(request);
    }

    /**
     * Completes empty when the device has no fix yet.
     */
    public static Observable<Location> getLastKnownLocation(ReactiveLocationProvider provider) {
        return provider.getLastKnownLocation();
    }

    /**
     * Emits fixes until the subscriber unsubscribes.
     */
    public static Observable<Location> getHighAccuracyLocation(ReactiveLocationProvider provider) {
        return provider.getUpdatedLocation(createHighAccuracyRequest());
    }

    private static LocationRequest createHighAccuracyRequest() {
        return LocationRequest.create()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(500);
    }
}
