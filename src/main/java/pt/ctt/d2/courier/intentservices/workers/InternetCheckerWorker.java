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

import androidx.core.app.h_2;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.net.InetAddress;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.intentservices.internet.InternetForegroundService;

/**
 * Shows or cancels the no-internet warning. It shares id 1234567890 and "channel_internet" with
 * InternetForegroundService, so both post and cancel the same notification.
 */
public class InternetCheckerWorker extends Worker {

    public InternetCheckerWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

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

        // PendingIntents must state their mutability when targeting API 31 and up.
        final PendingIntent pending = PendingIntent.getActivity(context,
                0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

        String CHANNEL_ID = "channel_internet";
        int importance = Notification.PRIORITY_LOW;

        // Below O the priority constant is used; from O onward the channel importance value is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            importance = NotificationManager.IMPORTANCE_LOW;
        }

        final h_2.e_2 n = new h_2.e_2(context, CHANNEL_ID);

        n.j(msg);
        n.k(context.getResources().getString(R.string.background_internet_notification_title));
        n.s(true);
        n.t(importance);
        n.v(R.mipmap.ic_launcher);
        n.y(msg);
        n.i(pending);

        final h_2.c_2 bigStyle = new h_2.c_2();
        bigStyle.h(msg);

        n.x(bigStyle);
        n.B(System.currentTimeMillis());
        n.f(true);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        n.w(soundUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n.g(CHANNEL_ID);
        }

        final Notification notif = n.b();

        return notif;
    }

    public static NotificationManager getNotificationManager(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * The lookup blocks on the network, so it must not be called on the main thread. Any
     * exception, such as an unknown host, gives false.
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
        notificationManager.cancel(1234567890);
    }

    /**
     * Always returns ListenableWorker.a.c(), so the check result is visible only through the
     * notification.
     */
    @Override
    public ListenableWorker.a q() {
        // checks if the internet is reachable
        if (isInternetAvailable()) {
            cancelNotification(a());
        } else {
            NotificationManager notificationManager = getNotificationManager(a());
            notificationManager.notify(1234567890, buildNotification(a()));
        }

        return ListenableWorker.a.c();
    }
}
