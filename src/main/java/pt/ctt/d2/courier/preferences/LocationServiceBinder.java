/*
 * Binds LocationService the same way as the internet binder: bindService with BIND_AUTO_CREATE,
 * falling back to starting the service if binding throws. On each connection, tracking is
 * re-enabled only when CourierPreferences says location updates are requested, so that stored
 * preference carries the tracking state across reconnects. startLocationUpdates and
 * stopLocationUpdates act only while a service is connected. setLastLocation stores a location and
 * then announces it with a REFRESH_LOCATION message on the default EventBus.
 */
package pt.ctt.d2.courier.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import de.greenrobot.event.EventBus;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.location.LocationService;
import timber.log.Timber;

/**
 * One process-wide binding to LocationService. It also holds the last reported location.
 */
public class LocationServiceBinder {
    private LocationService locationService = null;
    /**
     * Null until setLastLocation is first called.
     */
    private Location lastLocation;
    /**
     * True only after bindService returned true, and reset by unbind.
     */
    private boolean bound = false;

    private LocationServiceBinder() { }

    /** Holder */
    private static class SingletonHolder {
        public static final LocationServiceBinder INSTANCE = new LocationServiceBinder();
    }

    /**
     * Get singleton instance.
     * @return singleton instance
     */
    public static LocationServiceBinder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void bind(Context context) {
        Timber.d("Binding LocationForegroundService");
        final Intent intent = new Intent(context, LocationService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS); // Ask for whitelist
                intent.setData(Uri.parse("package:" + packageName));
            }
        }

        try {
            // A false return leaves bound false, so unbind skips the release.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException exc) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            else {
                context.startService(intent);
            }
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    /**
     * The value is stored before the event is posted, so subscribers that call getLastLocation
     * after the event find the new location.
     */
    public void setLastLocation(Location lastLocation) {
        this.lastLocation = lastLocation;
        EventBus.getDefault().post(new InfoMessage("REFRESH_LOCATION"));
    }

    // Define a Service Connection
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("Connected LocationForegroundService");
            Timber.tag("##################").d("CONNECTED");
            LocationService.LocalBinder binder = (LocationService.LocalBinder) service;
            locationService = binder.getService();
            // Without this check a reconnect would not resume tracking. A call to
            // startLocationUpdates made before the connection is dropped and is honored here only
            // if the preference is set.
            if (CourierPreferences.isRequestingLocationUpdates()) {
                startLocationUpdates();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("Disconnected LocationForegroundService");
            // The binding stays registered: the system reconnects, and unbind still releases it.
            locationService = null;
        }
    };

    /**
     * No-op while disconnected; see the connection callback for when tracking resumes.
     */
    public void startLocationUpdates() {
        if (locationService != null) {
            locationService.enableTracking();
        }
    }

    public void stopLocationUpdates() {
        if (locationService != null) {
            locationService.disableTracking();
        }
    }

    /**
     * Guarded by bound so only a successful binding is released; clearing the flag makes repeated
     * calls harmless.
     */
    public void unbind(Context context) {
        if (bound) {
            Timber.d("Unbinding LocationForegroundService");
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

}
