/*
 * Keeps one process-wide binding to InternetForegroundService. bind calls bindService with
 * BIND_AUTO_CREATE. When the connection arrives, the callback takes the service from its
 * LocalBinder and calls start on it, and refreshService repeats that call later while the service
 * is connected. unbind releases the binding only if bindService reported success. The bound flag
 * and the service reference both live in the singleton, so bind and unbind act on shared state
 * across callers.
 */
package pt.ctt.d2.courier.preferences;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import pt.ctt.d2.courier.intentservices.internet.InternetForegroundService;
import timber.log.Timber;

public class InternetServiceBinder {
    private InternetForegroundService internetService = null;
    private boolean bound = false;

    private InternetServiceBinder() { }

    /** Holder */
    private static class SingletonHolder {
        public static final InternetServiceBinder INSTANCE = new InternetServiceBinder();
    }

    /**
     * Get singleton instance.
     * @return singleton instance
     */
    public static InternetServiceBinder getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * On M and later, when the app is not exempt from battery optimizations, the intent also
     * carries the ignore-optimizations action and a package URI. Its component is still the
     * service class.
     */
    public void bind(Context context) {
        Timber.d("Binding InternetForegroundService");
        final Intent intent = new Intent(context, InternetForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS); // Ask for whitelist
                intent.setData(Uri.parse("package:" + packageName));
            }
        }

        try {
            // A false return leaves bound false, so unbind skips unbindService.
            bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException exc) {
            // If binding throws, the service is started instead. bound keeps its previous value,
            // and no connection callback arrives from this call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            else {
                context.startService(intent);
            }
        }
    }

    // Define a Service Connection
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Timber.d("Connected InternetForegroundService");
            InternetForegroundService.LocalBinder binder = (InternetForegroundService.LocalBinder) service;
            internetService = binder.getService();
            // Runs on every connection, including reconnects, so the service is started again each
            // time.
            refreshService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.d("Disconnected InternetForegroundService");
            // The binding stays registered: the system reconnects, and unbind still releases it.
            internetService = null;
        }
    };

    /**
     * Does nothing until the connection callback has stored the service, or after it has
     * disconnected.
     */
    public void refreshService() {
        if (internetService != null) {
            internetService.start();
        }
    }

    /**
     * Guarded by bound so unbindService is only called for a binding that succeeded, then cleared
     * so a second call is a no-op.
     */
    public void unbind(Context context) {
        if (bound) {
            Timber.d("Unbinding InternetForegroundService");
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

}
