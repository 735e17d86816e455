/*
 * Keeps a service running that checks internet reachability again and again on its own
 * HandlerThread and swaps notifications under one shared id. A bound client gets the service
 * through LocalBinder and calls start(), which starts the service, takes a partial wake lock and
 * posts periodicUpdate. That runnable reposts itself every periodSeconds until onDestroy clears
 * the handler. Binding and rebinding release the wake lock and leave the foreground state.
 * Unbinding, unless a configuration change was flagged, moves the service into the foreground.
 */
package pt.ctt.d2.courier.intentservices.internet;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import timber.log.Timber;

import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.intentservices.workers.InternetCheckerWorker;

public class InternetForegroundService extends Service {


    private static final String TAG = InternetForegroundService.class.getSimpleName();
    /**
     * Set by onConfigurationChanged and cleared on bind or rebind, so an unbind that follows a
     * configuration change skips the move to the foreground in onUnbind.
     */
    private boolean configurationChanged = false;
    /**
     * Seconds between checks; a zero or negative value falls back to 60 seconds in periodicUpdate.
     */
    private int periodSeconds = 30;
    private final IBinder binder = new LocalBinder(this);

    /**
     * Created in onCreate on a HandlerThread, so the blocking lookup in
     * InternetCheckerWorker.isInternetAvailable runs off the main thread.
     */
    private Handler workHandler;
    private PowerManager.WakeLock wakeLock = null;
    private NotificationManager notificationManager;

    private final Runnable periodicUpdate = new Runnable() {
        public void run() {
            Timber.d("PeriodicUpdate Run InternetForegroundService");
            // notify periodic internet availability check
            boolean show = !CttCourierApp.isInBackground() && !InternetCheckerWorker.isInternetAvailable();
            // The warning shows only while the app is in the foreground and the lookup fails;
            // otherwise the warning is removed and the plain checker notification keeps the
            // service in the foreground under the same id.
            if (show) {
                showInternetNotification();
            } else {
                stopForegroundNotification();
                startForeground(1234567890, buildNotification());
            }

            long delay;
            if (periodSeconds > 0) {
                // With the default of 30 this gives a 30000 ms delay; a value of 0 gives 60000 ms.
                delay = periodSeconds * 1000L;
            } else {
                delay = 60 * 1000L;
            }

            // Reposting itself is what makes the check periodic; it keeps running until onDestroy
            // removes the handler's callbacks.
            workHandler.postDelayed(this, delay);
        }
    };

    private Notification buildNotification() {
        final Intent notificationIntent = new Intent(InternetForegroundService.this, LoginActivity.class);

        final PendingIntent pending = PendingIntent.getActivity(InternetForegroundService.this,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        // Must match the channel id created in onCreate, or on Android O and later the
        // notification has no channel to post to.
        String CHANNEL_ID = "channel_internet";
        int importance = Notification.PRIORITY_LOW;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
        }

        final NotificationCompat.Builder n = new NotificationCompat.Builder(InternetForegroundService.this, CHANNEL_ID);

        n.setContentTitle(getResources().getString(R.string.background_internet_notification_checker_title));
        n.setOngoing(true);
        n.setPriority(importance);
        n.setSmallIcon(R.mipmap.ic_launcher);
        n.setWhen(System.currentTimeMillis());
        n.setAutoCancel(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n.setChannelId(CHANNEL_ID);
        }

        return n.build();
    }

    private void showInternetNotification() {
        Notification notif = InternetCheckerWorker.buildNotification(getApplicationContext());
        NotificationManager notificationManager = InternetCheckerWorker.getNotificationManager(getApplicationContext());
        notificationManager.notify(1234567890, notif);
    }

    /**
     * Starts this service, then acquires the wake lock and posts the first check at once; calling
     * it twice posts periodicUpdate twice, so two self-rescheduling chains run side by side.
     */
    private void startPeriodicCheck() {
        // checks if it already has permission to ignore battery optimization
        final Intent intent = new Intent(getApplicationContext(), InternetForegroundService.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final Context context = getApplicationContext();
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(POWER_SERVICE);

            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // checks if app is in foreground
        if (!CttCourierApp.isInBackground()) {
            // startForegroundService is used on Android O and later only while the app is in the
            // foreground; from the background a plain startService is issued.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                androidx.core.content.ContextCompat.startForegroundService(getApplicationContext(), intent);
            } else {
                startService(intent);
            }
        } else {
            startService(intent);
        }


        // keep the CPU running while the periodic check is active
        PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        workHandler.post(periodicUpdate);
    }

    private void stopForegroundNotification() {
        stopForeground(true);
        notificationManager.cancel(1234567890);
    }

    /**
     * Swallows any exception, so a failure while releasing or stopping never reaches onBind or
     * onRebind; below Android O it stops the service instead of leaving the foreground.
     */
    private void releaseAndStop() {
        try {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            } else {
                stopSelf();
            }
        } catch (Exception cause) {
        }
    }

    public void start() {
        startPeriodicCheck();
    }

    public class LocalBinder extends Binder {

        /**
         * Held weakly, so getService returns null once the service has been collected.
         */
        private final WeakReference<InternetForegroundService> service;

        public InternetForegroundService getService() {
            return this.service.get();
        }

        private LocalBinder(InternetForegroundService service) {
            this.service = new WeakReference<>(service);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        // release the wake lock and leave the foreground state
        releaseAndStop();
        configurationChanged = false;

        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        configurationChanged = true;
    }

    @Override
    public void onCreate() {
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        workHandler = new Handler(thread.getLooper());
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The channel uses low importance and the app name; both this class and
        // InternetCheckerWorker build notifications for this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel_internet";

            String name = getString(R.string.app_name);
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID,
                    name, NotificationManager.IMPORTANCE_LOW);

            notificationManager.createNotificationChannel(mChannel);
        }
    }

    @Override
    public void onDestroy() {
        // Stops the self-rescheduling periodic update and ends the work thread.
        workHandler.removeCallbacksAndMessages(null);
        // Quitting ends the HandlerThread, so workHandler cannot run work after destruction.
        workHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        // release the wake lock and leave the foreground state
        releaseAndStop();
        configurationChanged = false;
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        if (!configurationChanged) {
            ExecutorService executor = Executors.newFixedThreadPool(2);

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    startForeground(1234567890, buildNotification());
                }
            });
            // The pool's threads end once the task has run.
            executor.shutdown();
        }

        // Returning true makes the system call onRebind, not onBind, when a client binds again
        // later.
        return true;
    }
}
