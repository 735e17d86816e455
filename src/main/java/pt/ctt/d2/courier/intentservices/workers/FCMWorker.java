/*
 * Handles push messages as WorkManager jobs. enqueue packs the three JSON strings into the input
 * data, and doWork checks them before handleNotification parses them with Gson and dispatches on
 * the metadata's notification type. Depending on the type, it sends the courier's last location
 * and shows a message, logs out, runs the phone diagnostic and may open DialogActivity, or shows a
 * delivery notification. Sending a location may first fetch an FCM token asynchronously. After
 * every dispatch, including one that threw, a logged-in session triggers a delivery refresh.
 */
package pt.ctt.d2.courier.intentservices.workers;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

import pt.ctt.d2.courier.activities.DialogActivity;
import pt.ctt.d2.courier.datamodel.CourierPhoneMinConfig;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.datamodel.NotificationMessage;
import pt.ctt.d2.courier.datamodel.NotificationMetadata;
import pt.ctt.d2.courier.datamodel.PushInfo;
import pt.ctt.d2.courier.fcm.DeliveryNotifier;
import pt.ctt.d2.courier.fcm.MessageNotifier;
import pt.ctt.d2.courier.intentservices.deliveries.GetAllDeliveriesIntentService;
import pt.ctt.d2.courier.location.LocationUtils;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeviceInfo;
import pt.ctt.d2.courier.preferences.GsonProvider;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.tasks2.CourierLocationTask;
import pt.ctt.d2.courier.d.delivery.CourierPhoneConfigTask;
import pt.ctt.d2.courier.utils.HtmlTextUtils;
import timber.log.Timber;

public class FCMWorker extends Worker {

    public FCMWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    /**
     * Synchronized on the class, so concurrent callers queue their work one at a time. Each push
     * gets its own work: one still queued is not cancelled by the next.
     */
    public static void enqueue(String meta, String delivery, String message) {
        synchronized (FCMWorker.class) {
            // Prepare data
            Data.Builder builder = new Data.Builder();
            // These keys must match the ones read in doWork. Delivery or message may be null.
            builder.putString("meta", meta);
            builder.putString("delivery", delivery);
            builder.putString("message", message);
            Data data = builder.build();

            // FCMWorker should always run
            OneTimeWorkRequest request =
                    new OneTimeWorkRequest.Builder(FCMWorker.class)
                            .setInputData(data)
                            .addTag(FCMWorker.class.getSimpleName())
                            .build();

            // Insert the new task in the queue
            WorkManager.getInstance().enqueue(request);
        }
    }

    /**
     * Runs the device diagnostic and, when the returned config flags unmet settings, opens
     * DialogActivity with them under "DEFAULT_CONFIG_REQUIRED"; a null or empty list opens
     * nothing.
     */
    private void showConfigDialog() {
        final Context context = getApplicationContext();
        DeviceInfo phoneInfo = DeviceInfo.getInstance();
        phoneInfo.runDiagnostic(context, new CourierPhoneConfigTask.CourierPhoneConfigListener() {
            @Override
            public void onError(ErrorType error) {
                String errorMessage = "onError => " + error.toString();
            }

            @Override
            public void onCourierPhoneConfig(CourierPhoneMinConfig config) {
                DeviceInfo phoneInfo = DeviceInfo.getInstance();
                List<String> phoneInvalidRequirements = phoneInfo.getOptimizeSettingsErrors(context, config);

                // The empty array only tells toArray the element type; toArray allocates an array
                // of the right size.
                String[] dialogReqs = new String[0];
                if (phoneInvalidRequirements != null) {
                    if (phoneInvalidRequirements.size() > 0) {
                        final Bundle bundle = new Bundle();
                        bundle.putStringArray("DEFAULT_CONFIG_REQUIRED", phoneInvalidRequirements.toArray(dialogReqs));
                        final Intent configIntent = new Intent(context, DialogActivity.class);
                        configIntent.putExtras(bundle);
                        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the
                        // application context; SINGLE_TOP reuses a DialogActivity already on top.
                        configIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        context.startActivity(configIntent);
                    }
                }
            }
        });
    }

    private void handleNotification(final String notificationMetadataAsJson,
                                    final String deliveryAsJson,
                                    final String messageAsJson) {
        try {

            // A null or unparsable meta makes getNotificationType or the parse throw, which lands
            // in the catch below; message may be null, and delivery is parsed only when given.
            NotificationMetadata meta = GsonProvider.getGson().fromJson(notificationMetadataAsJson, NotificationMetadata.class);
            NotificationMessage message = GsonProvider.getGson().fromJson(messageAsJson, NotificationMessage.class);

            DeliveryWithSummary delivery = null;
            if (deliveryAsJson != null) {
                delivery = GsonProvider.getGson().fromJson(deliveryAsJson, DeliveryWithSummary.class);
            }
            int notificationType = meta.getNotificationType();
            MessageNotifier messageNotifier = null;
            DeliveryNotifier deliveryNotifier = null;
            // Type 10 sends a location and maybe a message, 13 logs out, 12 runs the config
            // diagnostic, and every other value, for example 11, shows a delivery notification.
            switch (notificationType) {
                case 10: {
                    // post the last known location of the courier
                    final android.location.Location location = LocationServiceBinder.getInstance().getLastLocation();
                    // The location is sent only for a logged-in session with a known last
                    // location; the message is handled either way.
                    if (SessionManager.getInstance().isLoggedIn()) {
                        if (location != null) {
                            sendLocation(location);
                        }
                    }

                    if (message != null && message.getShow()) {
                        Timber.i("push notification received. type = %d, message = %s", notificationType, (message != null ? message : "NULL"));
                        messageNotifier = new MessageNotifier();
                        messageNotifier.init(getApplicationContext(), meta, message);
                        messageNotifier.show();
                    }
                    break;
                }
                case 13:
                    SessionManager.getInstance().logout();
                    break;
                case 12:
                    showConfigDialog();
                    break;
                default: {
                    if (delivery != null) {
                        // The delivery id is overwritten with the summary's id before the delivery
                        // reaches DeliveryNotifier.
                        delivery.setDeliveryId(delivery.getSummaryDeliveryId());
                    }
                    Timber.i("push notification received. type = %d, delivery = %s", notificationType, (delivery != null ? delivery : "NULL"));

                    deliveryNotifier = new DeliveryNotifier();
                    deliveryNotifier.init(getApplicationContext(), meta, delivery);
                    deliveryNotifier.show();
                    break;
                }
            }
        } catch (Exception cause) {
            // Any exception from parsing or from a notifier stops the dispatch but is only logged,
            // so the refresh below still runs.
            Timber.i("push notification received with errors");
            cause.printStackTrace();
        }

        // Runs after the switch, so with type 13 this check sees the state after logout.
        if (SessionManager.getInstance().isLoggedIn()) {
            GetAllDeliveriesIntentService.refresh();
        }
    }

    /**
     * With no push id yet, the location is sent only after an FCM token arrives and is saved and
     * set on the push info; otherwise it is sent at once.
     */
    private void sendLocation(final Location gpsLocation) {
        Timber.i("LOCDBG LocationSenderWorker sendLocation: %s", LocationUtils.describe(gpsLocation));
        final pt.ctt.d2.courier.datamodel.Location courierLocation = new pt.ctt.d2.courier.datamodel.Location(gpsLocation);
        final PushInfo pushInfo = SessionManager.getInstance().createPushInfo();

        // if mobile device hasn't registered with FCM yet then do it now
        if (HtmlTextUtils.isEmpty(pushInfo.getPushId())) {
            // Fetch the FCM registration token
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new com.google.android.gms.tasks.OnCompleteListener<String>() {
                @Override
                public void onComplete(final com.google.android.gms.tasks.Task<String> task) {
                    // On a failed token fetch nothing is stored and this location is not sent.
                    if (!task.isSuccessful()) {
                        Timber.w("Fetching FCM registration token failed %s", task.getException());
                    } else {
                        // Get FCM registration token
                        final String token = task.getResult();
                        CourierPreferences.setGcmRegistrationId(token);
                        Timber.i("successful registered with FCM - token: %s", token);
                        pushInfo.setPushId(token);
                        // Runs on the AsyncTask thread pool, possibly after doWork has already
                        // returned.
                        final CourierLocationTask locationTask = new CourierLocationTask(FCMWorker.this.getApplicationContext(), courierLocation, pushInfo);
                        locationTask.execute();
                    }
                }
            });
        } else {
            final CourierLocationTask locationTask = new CourierLocationTask(getApplicationContext(), courierLocation, pushInfo);
            locationTask.execute();
        }
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The keys match those written by enqueue; a missing key reads as null.
        final String meta = getInputData().getString("meta");
        final String delivery = getInputData().getString("delivery");
        final String message = getInputData().getString("message");

        // Runs only when meta is present together with delivery or message. For example, meta and
        // message set with delivery empty is handled; meta alone returns ListenableWorker.Result.failure().
        if (!HtmlTextUtils.isEmpty(meta) &&
                (!HtmlTextUtils.isEmpty(delivery) || !HtmlTextUtils.isEmpty(message))) {
            handleNotification(meta, delivery, message);
        } else {
            return ListenableWorker.Result.failure();
        }

        // Success is returned even when handleNotification caught an exception, so WorkManager
        // does not retry a push.
        return ListenableWorker.Result.success();
    }
}
