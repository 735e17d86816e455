/*
 * Receives Firebase Cloud Messaging pushes and token updates. A data payload is reduced to its
 * metadata, delivery and message fields. The message text and show flag are serialized to JSON,
 * and all three values go to FCMWorker for later processing. New registration tokens are saved in
 * CourierPreferences.
 */
package pt.ctt.d2.courier.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pt.ctt.d2.courier.datamodel.NotificationMessage;
import pt.ctt.d2.courier.intentservices.workers.FCMWorker;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.GsonProvider;
import timber.log.Timber;

public class CttFcmListenerService extends FirebaseMessagingService {

    private static final String METADATA = "metadata";
    private static final String DELIVERY = "delivery";
    private static final String MESSAGE = "message";
    private static final String SHOW = "show";

    /**
     * Called when a notification (or message) is received from the FCM server.
     *
     * @param message The <code>RemoteMessage</code> that was received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        if (message.getData().size() > 0) {

            Timber.w("Message data payload: " + message.getData());

            String metadata = message.getData().get(METADATA);
            String delivery = message.getData().get(DELIVERY);
            String fcmMessage = message.getData().get(MESSAGE);
            String fcmMessageShow = message.getData().get(SHOW);
            Boolean fcmMessageShowValue;

            // Boolean.valueOf yields true only for "true" in any letter case, so a missing or
            // different show value becomes false.
            fcmMessageShowValue = Boolean.valueOf(fcmMessageShow);

            NotificationMessage notificationMessage = new NotificationMessage(fcmMessage, fcmMessageShowValue);
            String messageJson = GsonProvider.getGson().toJson(notificationMessage);

            // Metadata is required; the delivery field may be null and is passed on as it is.
            if (metadata != null) {
                FCMWorker.enqueue(metadata, delivery, messageJson);
            } else {
                Timber.w("push notification ignored. metadata is NULL");
            }
        }

        // A notification payload is only logged here, not shown.
        if (message.getNotification() != null) {
            // The received message contains a notification payload for display
            Timber.w("Message Notification Body: " + message.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String s) {
        Timber.i("onTokenRefresh called");

        // Stored through the registration-id preference setter; nothing in this method sends it
        // anywhere else.
        CourierPreferences.setGcmRegistrationId(s);

        Timber.i("successful registered with FCM - token: %s", s);
    }

}
