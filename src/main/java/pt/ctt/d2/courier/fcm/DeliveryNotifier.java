/*
 * Builds and posts a system notification for a delivery push. init stores the context,
 * notification metadata and optional delivery summary, and it must run before show, which reads
 * all three. show sets up a high-priority, auto-cancelling notification that opens LoginActivity.
 * When a summary exists, it adds an inbox-style summary of streets, distance, duration and object
 * types. It then picks the title by notification type and posts on the default channel, which
 * getNotificationManager creates on Android 8.0 and later.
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

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.datamodel.DeliveryObjectType;
import pt.ctt.d2.courier.datamodel.DeliveryObjectTypeAggregate;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.datamodel.NotificationMetadata;
import pt.ctt.d2.courier.datamodel.StreetsStartEnd;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class DeliveryNotifier {

    private Context context;
    private NotificationMetadata metadata;
    private DeliveryWithSummary summary;


    private PendingIntent createPendingIntent(Intent intent) {
        // With request code 0 and an equal login intent on each call, the system hands back a
        // matching existing PendingIntent rather than a distinct one.
        return (intent != null) ? PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_MUTABLE) : null;
    }

    private Intent createLoginIntent() {
        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK lets a non-activity context start the activity; SINGLE_TOP reuses LoginActivity
        // if it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private NotificationManager getNotificationManager() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android 8.0; creating an existing channel id again does not
        // reset the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Channel definition
            String channelId = context.getString(R.string.default_notification_channel_id);
            String channelName = context.getString(R.string.default_notification_channel_id);
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }


        return notificationManager;
    }

    public DeliveryNotifier init(Context context, NotificationMetadata notificationMetadata, DeliveryWithSummary deliveryWithSummary) {
        this.context = context;
        this.metadata = notificationMetadata;
        this.summary = deliveryWithSummary;
        return this;
    }

    public void show() {

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.default_notification_channel_id));
        builder.setSmallIcon(R.drawable.ic_pedidos_branco);
        // 1 is NotificationCompat.PRIORITY_HIGH, which applies before Android 8.0; later versions
        // use the channel's importance instead.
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


        String title;

        // Stays null without a summary, which makes the switch below fall back to the default
        // message text.
        String message = null;
        if (summary != null) {

            StreetsStartEnd streets = summary.getStreetsStartEnd();

            // A missing streets object or street name becomes an empty string in the formatted
            // line.
            message = String.format(context.getString(R.string.push_notifications_message_streets),
                    (streets != null) ? HtmlTextUtils.nullToEmpty(streets.getStreetStart()) : "",
                    (streets != null) ? HtmlTextUtils.nullToEmpty(streets.getStreetEnd()) : "");
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(message);
            // Distance is divided by 1000, and duration minutes are divided by 60 and rounded:
            // 2500 shows as 2.5, and 90 minutes as Math.round(1.5f) = 2.
            inboxStyle.addLine(String.format(context.getString(R.string.push_notifications_message_distance), (summary.getDistance() / 1000.0f)));
            inboxStyle.addLine(String.format(context.getString(R.string.push_notifications_message_time), Math.round(summary.getEstimatedDurationMins() / 60.0f)));

            List<DeliveryObjectTypeAggregate> list = summary.getObjectTypes();
            if ((list != null) && !list.isEmpty()) {

                inboxStyle.addLine(context.getString(R.string.push_notifications_message_objects));

                for (DeliveryObjectTypeAggregate item : list) {
                    if (item != null) {
                        // Null entries are skipped, and a type id that fromInteger maps to null
                        // prints an empty name beside the quantity.
                        DeliveryObjectType type = DeliveryObjectType.fromInteger(item.getTypeId());
                        inboxStyle.addLine(String.format(context.getString(R.string.push_notifications_message_objects_entry), (type != null) ? type.toString() : "", item.getQuantity()));
                    }
                }

            }
            builder.setStyle(inboxStyle);
        }

        // Types 1, 2 and 3 pick the pending, assigned and hurry titles; any other type leaves
        // title and text unset, though the style above still applies.
        switch (metadata.getNotificationType()) {
            case 1:
                title = context.getString(R.string.push_notifications_title_pending);
                builder.setContentTitle(title);
                builder.setContentText(message != null ? message : context.getString(R.string.push_notifications_message_default));
                break;
            case 2:
                title = context.getString(R.string.push_notifications_title_assigned);
                builder.setContentTitle(title);
                builder.setContentText(message != null ? message : context.getString(R.string.push_notifications_message_default));
                break;
            case 3:
                title = context.getString(R.string.push_notifications_title_hurry);
                builder.setContentTitle(title);
                builder.setContentText(message != null ? message : context.getString(R.string.push_notifications_message_default));
                break;
            default:
                break;
        }

        NotificationManager notificationManager = getNotificationManager();

        // The millisecond clock narrowed to int keeps its low 32 bits, so calls in different
        // milliseconds post separate notifications instead of replacing one.
        int id = (int) System.currentTimeMillis();
        notificationManager.notify(id, builder.build());
    }

}
