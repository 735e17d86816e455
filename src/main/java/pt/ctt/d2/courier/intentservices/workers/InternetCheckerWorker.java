/*
 * Checks internet reachability with a DNS lookup and shows or clears a warning notification under
 * a fixed id shared with InternetForegroundService. The static helpers are also called from that
 * service's periodic check. So the warning built here and the service's own notification replace
 * each other under the same id and channel.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.InetAddress;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.intentservices.internet.InternetForegroundService;

public class InternetCheckerWorker extends Worker {

    public InternetCheckerWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * The warning opens LoginActivity when tapped, plays the default notification sound, shows the
     * message as big text and uses the "channel_internet" channel that
     * InternetForegroundService.onCreate creates on Android O and later.
     */
    public static Notification buildNotification(Context context) {
        final Intent intent = new Intent(context, InternetForegroundService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = context.getPackageName();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

            if (!pm.isIgnoringBatteryOptimizations(packageName)) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
        }

        final String msg = context.getResources().getString(R.string.background_internet_notification_msg);

        intent.putExtra("pt.ctt.d2.courier.intentservices.internet.InternetForegroundService.started_from_notification", true);

        // Create an explicit intent for an Activity in the app
        final Intent notificationIntent = new Intent(context, LoginActivity.class);

        final PendingIntent pending = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = "channel_internet";
        // Below Android O this low priority applies; from O on, the channel's importance decides
        // how the notification appears.
        int importance = Notification.PRIORITY_LOW;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
        }

        final NotificationCompat.Builder n = new NotificationCompat.Builder(context, CHANNEL_ID);

        n.setContentText(msg);
        n.setContentTitle(context.getResources().getString(R.string.background_internet_notification_title));
        n.setOngoing(true);
        n.setPriority(importance);
        n.setSmallIcon(R.mipmap.ic_launcher);
        n.setTicker(msg);
        n.setContentIntent(pending);

        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.bigText(msg);

        n.setStyle(bigStyle);
        n.setWhen(System.currentTimeMillis());
        n.setAutoCancel(true);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        n.setSound(soundUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n.setChannelId(CHANNEL_ID);
        }

        return n.build();
    }

    /**
     * Looked up from the given context on each call; nothing is cached.
     */
    public static NotificationManager getNotificationManager(final Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Resolves "google.com" with a blocking DNS lookup. A resolved address never equals a String,
     * so any successful lookup returns true, and any exception returns false. On the main thread,
     * Android's network check throws, which lands in the catch and gives false.
     */
    public static boolean isInternetAvailable() {
        try {
            InetAddress address = InetAddress.getByName("google.com");

            return !address.equals("");
        } catch (Exception e) {

        }

        return false;
    }

    public static void cancelNotification(final Context context) {
        NotificationManager notificationManager = InternetCheckerWorker.getNotificationManager(context);
        // Cancelling an id with nothing posted has no effect.
        notificationManager.cancel(1234567890);
    }

    /**
     * Always returns ListenableWorker.Result.success(), so the check result is visible only through the
     * notification.
     */
    @Override
    public ListenableWorker.Result doWork() {
        // checks if the internet is reachable
        if (isInternetAvailable()) {
            // A reachable network clears the warning; an unreachable one posts it again under the
            // same id, replacing it rather than stacking a second one.
            cancelNotification(getApplicationContext());
        } else {
            NotificationManager notificationManager = getNotificationManager(getApplicationContext());
            notificationManager.notify(1234567890, buildNotification(getApplicationContext()));
        }

        return ListenableWorker.Result.success();
    }
}
