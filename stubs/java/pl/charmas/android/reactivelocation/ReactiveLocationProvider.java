// Stand-in for pl.charmas.android.reactivelocation.ReactiveLocationProvider (ReactiveLocation for
// RxJava 1, not served on Maven Central). Works on the framework's LocationManager instead of the
// fused location provider of Play services.
package pl.charmas.android.reactivelocation;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;

/**
 * Location fixes and the location settings check as Observables.
 */
public class ReactiveLocationProvider
{
    private final Context context;
    private final LocationManager locationManager;

    public ReactiveLocationProvider(Context context)
    {
        this.context = context.getApplicationContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Emits the newest last known fix of any provider and completes; completes empty when there is
     * none. Fails with SecurityException without the location permission.
     */
    public Observable<Location> getLastKnownLocation()
    {
        return Observable.defer(() ->
        {
            Location newest = null;
            for (String provider : locationManager.getAllProviders())
            {
                Location location = locationManager.getLastKnownLocation(provider);
                if (null != location && (null == newest || location.getTime() > newest.getTime()))
                {
                    newest = location;
                }
            }
            return null == newest ? Observable.<Location>empty() : Observable.just(newest);
        });
    }

    /**
     * Emits the fixes of the providers that match the request's priority (GPS and network for high
     * accuracy, network for balanced or low power, passive for no power) at the request's interval
     * and smallest displacement, until the request's number of updates is reached. Unsubscribing
     * removes the updates.
     */
    public Observable<Location> getUpdatedLocation(LocationRequest request)
    {
        return Observable.create(emitter ->
        {
            List<String> providers = new ArrayList<>();
            if (request.getPriority() == LocationRequest.PRIORITY_HIGH_ACCURACY)
            {
                providers.add(LocationManager.GPS_PROVIDER);
            }
            providers.add(request.getPriority() == LocationRequest.PRIORITY_NO_POWER
                    ? LocationManager.PASSIVE_PROVIDER : LocationManager.NETWORK_PROVIDER);
            providers.retainAll(locationManager.getAllProviders());

            final int[] count = {0};
            LocationListener listener = location ->
            {
                emitter.onNext(location);
                if (++count[0] >= request.getNumUpdates())
                {
                    emitter.onCompleted();
                }
            };
            emitter.setCancellation(() -> locationManager.removeUpdates(listener));
            try
            {
                for (String provider : providers)
                {
                    locationManager.requestLocationUpdates(provider, request.getInterval(),
                            request.getSmallestDisplacement(), listener, Looper.getMainLooper());
                }
            }
            catch (SecurityException e)
            {
                emitter.onError(e);
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    /**
     * Answers from the providers' state: success when GPS or network location is on, otherwise
     * RESOLUTION_REQUIRED with a resolution that opens the location settings.
     */
    public Observable<LocationSettingsResult> checkLocationSettings(LocationSettingsRequest request)
    {
        return Observable.fromCallable(() ->
        {
            List<String> present = locationManager.getAllProviders();
            boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            LocationSettingsStates states = new LocationSettingsStates(gps, network, false,
                    present.contains(LocationManager.GPS_PROVIDER), present.contains(LocationManager.NETWORK_PROVIDER), false);
            Status status;
            if (gps || network)
            {
                status = new Status(CommonStatusCodes.SUCCESS);
            }
            else
            {
                Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "Location is off",
                        PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE));
            }
            return new LocationSettingsResult(status, states);
        });
    }
}
