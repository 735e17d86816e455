package pt.ctt.d2.courier.location;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import de.greenrobot.event.EventBus;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.intentservices.location.LocationSenderIntentService;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import timber.log.Timber;

/**
 * Foreground service that tracks the courier while location updates are requested. Fixes come
 * from LocationManager at the position-update interval of the app configuration (the working one
 * while a delivery is assigned, the available one otherwise); each goes to LocationServiceBinder
 * and to LocationSenderIntentService. Clients bind through LocalBinder; the static calls reach
 * the running instance on the main thread.
 */
public class LocationService extends Service implements LocationListener {

    private static final String CHANNEL_ID = "channel_locations";
    /**
     * Not the internet service's 1234567890, so each service keeps its own notice.
     */
    private static final int NOTIFICATION_ID = 1234567891;

    private static LocationService instance;

    private final IBinder binder = new LocalBinder();
    private LocationManager locationManager;
    private boolean tracking = false;

    /**
     * Restarts the updates, so stored intervals and the delivery state take effect. Tracking ends
     * once the session is no longer active (offline or logged out).
     */
    public static void interruptService() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null && instance.tracking) {
                    if (SessionManager.getInstance().isSessionActive()) {
                        instance.requestUpdates();
                    } else {
                        instance.disableTracking();
                    }
                }
            }
        });
    }

    /**
     * Ends tracking, as when the delivery is finished or cancelled.
     */
    public static void stop() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (instance != null) {
                    instance.disableTracking();
                }
            }
        });
    }

    /**
     * Stores the request and starts the service as well as binding it, so tracking goes on after
     * the activity unbinds.
     */
    public void enableTracking() {
        CourierPreferences.setRequestingLocationUpdates(true);
        startService(new Intent(this, LocationService.class));
    }

    public void disableTracking() {
        CourierPreferences.setRequestingLocationUpdates(false);
        tracking = false;
        locationManager.removeUpdates(this);
        stopForeground(true);
        stopSelf();
    }

    /**
     * Every logout posts "LOGOUT" (SessionManager.performLogout): tracking ends with the session.
     */
    public void onEventMainThread(InfoMessage message) {
        if ("LOGOUT".equals(message.text)) {
            disableTracking();
        }
    }

    private void requestUpdates() {
        locationManager.removeUpdates(this);
        int seconds = DeliveryManager.getInstance().hasAssignedDeliveries()
                ? CourierPreferences.getPositionUpdateIntervalWorking()
                : CourierPreferences.getPositionUpdateIntervalAvailable();
        // Zero or a negative interval falls back to 60 seconds.
        long intervalMs = seconds > 0 ? seconds * 1000L : 60 * 1000L;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.getAllProviders().contains(provider)) {
                    locationManager.requestLocationUpdates(provider, intervalMs, 0f, this, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Timber.w(e, "no location permission");
        }
    }

    private Notification buildNotification() {
        Intent intent = new Intent(this, LoginActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pending)
                .setOngoing(true)
                .build();
    }

    @Override
    public void onLocationChanged(Location location) {
        Timber.i("LOCDBG LocationService fix: %s", LocationUtils.describe(location));
        LocationServiceBinder.getInstance().setLastLocation(location);
        Intent intent = new Intent(this, LocationSenderIntentService.class);
        intent.putExtra("EXTRA_LOCATION", location);
        startService(intent);
    }

    /**
     * Holds the running service for the binder's clients.
     */
    public class LocalBinder extends Binder {
        public LocationService getService() {
            return LocationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        EventBus.getDefault().register(this);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    /**
     * Runs after enableTracking, and again when the system restarts the service. Tracking starts
     * only while it is requested.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (CourierPreferences.isRequestingLocationUpdates()) {
            startForeground(NOTIFICATION_ID, buildNotification());
            tracking = true;
            requestUpdates();
        } else {
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        EventBus.getDefault().unregister(this);
        instance = null;
        super.onDestroy();
    }
}
