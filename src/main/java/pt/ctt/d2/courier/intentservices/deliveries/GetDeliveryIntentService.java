/*
 * Fetches one delivery by id through a callback-based DeliveryTask and adds it to
 * DeliveryManager's pending deliveries. onHandleIntent() reads the id extra, which defaults to 0,
 * and calls fetchDelivery() only for the get-delivery action. No login check applies.
 */
package pt.ctt.d2.courier.intentservices.deliveries;

import android.app.IntentService;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.d.delivery.DeliveryTask;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.DeliveryManager;

public class GetDeliveryIntentService extends IntentService {

    private static final String ACTION_GET_DELIVERY = "GET_DELIVERY";
    private static final String EXTRA_DELIVERY_ID = "deliveryId";

    public GetDeliveryIntentService() {
        super("GetDeliveryIntentService");
    }

    private void fetchDelivery(int deliveryId) {

        // The listener posts the outcome itself. An error becomes a TaggedItem. On success a
        // non-null delivery is added, and an InfoMessage follows whether or not the delivery was
        // null.
        DeliveryTask task = new DeliveryTask(this, deliveryId, new DeliveryTask.DeliveryListener() {
            @Override
            public void onError(ErrorType errorType) {
                EventBus.getDefault().post(new TaggedItem(ACTION_GET_DELIVERY, errorType));
            }

            @Override
            public void onDelivery(Delivery delivery) {
                if (delivery != null) {
                    DeliveryManager.getInstance().addPendingDelivery(delivery);
                }

                EventBus.getDefault().post(new InfoMessage(ACTION_GET_DELIVERY));
            }
        });
        // The argument to execute() is null, and the outcome is handled in the listener above.
        task.execute(null);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // null check
        if (intent == null) {
            return;
        }

        final int deliveryId = intent.getIntExtra(EXTRA_DELIVERY_ID, 0);

        final String action = intent.getAction();
        if (ACTION_GET_DELIVERY.equals(action)) {
            fetchDelivery(deliveryId);
        }
    }
}
