/*
 * Posts a plain text notification for a push message on the message channel. init stores the
 * context and message and ignores its metadata argument. show then uses the message text as title,
 * content text, expanded title and the single inbox line. It uses the same login intent, icons,
 * sound and priority as the delivery notification.
 */
package pt.ctt.d2.courier.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.datamodel.NotificationMessage;
import pt.ctt.d2.courier.datamodel.NotificationMetadata;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class MessageNotifier {

    private Context context;
    private NotificationMessage message;


    private PendingIntent createPendingIntent(Intent intent) {
        // Same request code 0 and LoginActivity intent as DeliveryNotifier, so both can resolve to
        // the same PendingIntent.
        return (intent != null) ? PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE) : null;
    }

    private Intent createLoginIntent() {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private NotificationManager getNotificationManager() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Created on Android 8.0 and later before notify, because a notification posted to a
        // channel that does not exist is not shown there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Channel definition
            String channelId = context.getString(R.string.message_notification_channel_id);
            String channelName = context.getString(R.string.message_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }


        return notificationManager;
    }

    public MessageNotifier init(Context context, NotificationMetadata notificationMetadata, NotificationMessage message) {
        this.context = context;
        this.message = message;
        return this;
    }

    public void show() {

        // Nothing is posted without a message or when HtmlTextUtils.isEmpty rejects its text;
        // because of this check, calling show before init posts nothing.
        if (message == null || HtmlTextUtils.isEmpty(message.getMessage())) {
            return;
        }

        String msg = message.getMessage();

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.message_notification_channel_id));
        builder.setSmallIcon(R.drawable.ic_pedidos_branco);
        builder.setPriority(1);
        builder.setAutoCancel(true);
        builder.setLocalOnly(true);

        PendingIntent pendingIntent = createPendingIntent(createLoginIntent());
        builder.setContentIntent(pendingIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_push);
        if (bm != null) {
            builder.setLargeIcon(bm);
        }


        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(msg);
        inboxStyle.addLine(msg);
        builder.setStyle(inboxStyle);

        builder.setContentTitle(msg);
        builder.setContentText(msg);

        NotificationManager notificationManager = getNotificationManager();

        // The millisecond clock narrowed to int gives each posted message its own id, so an
        // earlier one is not replaced.
        int id = (int) System.currentTimeMillis();
        notificationManager.notify(id, builder.build());
    }

}
