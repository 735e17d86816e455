package pt.ctt.d2.courier.fcm;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import pt.ctt.d2.courier.datamodel.NotificationMessage;
import pt.ctt.d2.courier.intentservices.workers.FCMWorker;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.GsonProvider;

/**
 * Receives FCM messages. Entries carrying metadata are handed to FCMWorker along with a serialized
 * NotificationMessage.
 */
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

        if (message.F0().size() > 0) {

            m.a.a.g("Message data payload: " + message.F0());

            String metadata = message.F0().get(METADATA);
            String delivery = message.F0().get(DELIVERY);
            String fcmMessage = message.F0().get(MESSAGE);
            String fcmMessageShow = message.F0().get(SHOW);
            Boolean fcmMessageShowValue;

            // Boolean.valueOf gives true only for "true" in any case. A missing or other value
            // gives false.
            fcmMessageShowValue = Boolean.valueOf(fcmMessageShow);

            NotificationMessage notificationMessage = new NotificationMessage(fcmMessage, fcmMessageShowValue);
            String message2 = GsonProvider.getGson().r(notificationMessage);

            // Without metadata nothing is queued. A null delivery or message is passed on as is.
            if (metadata != null) {
                FCMWorker.enqueueWork(metadata, delivery, message2);
            } else {
                m.a.a.g("push notification ignored. metadata is NULL");
            }
        }

        if (message.G0() != null) {
            // The received message contains a notification payload for display
            m.a.a.g("Message Notification Body: " + message.G0().a());
        }
    }

    /**
     * The given token replaces the registration id stored in CourierPreferences.
     */
    @Override
    public void q(String s) {
        m.a.a.d("onTokenRefresh called");

        CourierPreferences.setGcmRegistrationId(s);

        m.a.a.d("successful registered with FCM - token: %s", s);
    }

}
