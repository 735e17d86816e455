/*
 * Builds the delivery history from two list requests, one for successfully closed deliveries and
 * one for canceled ones, and hands their union to DeliveryManager. start() sends the refresh
 * action, and onHandleIntent() runs fetchHistory() synchronously for that action only. There is no
 * login check, since the class extends IntentService. It posts an InfoMessage after storing the
 * list, or a TaggedItem with the first error that aborts the run.
 */
package pt.ctt.d2.courier.intentservices.deliveries;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.d.delivery.DeliveryListTask;
import pt.ctt.d2.courier.datamodel.DeliveryStatus;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.DeliveryManager;

public class GetDeliveryHistoryIntentService extends IntentService {

    private static final String ACTION_REFRESH_DELIVERY_HISTORY = "ACTION_REFRESH_DELIVERY_HITORY";

    public GetDeliveryHistoryIntentService() {
        super("GetDeliveryHistoryIntentService");
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, GetDeliveryHistoryIntentService.class);
        intent.setAction(ACTION_REFRESH_DELIVERY_HISTORY);
        context.startService(intent);
    }

    private void fetchHistory() {
        final List<DeliveryWithSummary> deliveries = new ArrayList<>();

        ApiTask<List<DeliveryWithSummary>> deliveryListTask = new DeliveryListTask(this, DeliveryStatus.CLOSED_SUCCESS.getId());
        List<DeliveryWithSummary> existingDeliveries = deliveryListTask.execute();

        // An ALREADY_ASSIGEND_TO_OTHERS error is let through like success, so whatever list the
        // task returned, possibly null, is still merged. Any other error aborts before
        // DeliveryManager is touched.
        if (deliveryListTask.hasError() && deliveryListTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
            // unknown error, aborting
            reportError(deliveryListTask.getError());
            return;
        }

        if (existingDeliveries != null) {
            deliveries.addAll(existingDeliveries);
        }

        // The same variables are reused for the canceled request. Its results are appended after
        // the closed ones, so the list holds closed deliveries first, then canceled ones, with no
        // deduplication.
        deliveryListTask = new DeliveryListTask(this, DeliveryStatus.CANCELED.getId());
        existingDeliveries = deliveryListTask.execute();

        if (deliveryListTask.hasError() && deliveryListTask.getError() != ErrorType.ALREADY_ASSIGEND_TO_OTHERS) {
            // unknown error, aborting
            reportError(deliveryListTask.getError());
            return;
        }

        if (existingDeliveries != null) {
            deliveries.addAll(existingDeliveries);
        }

        // When both calls return null and neither error aborts, setDeliveries() receives an empty
        // list.
        DeliveryManager.getInstance().setDeliveries(deliveries);
        EventBus.getDefault().post(new InfoMessage(ACTION_REFRESH_DELIVERY_HISTORY));
    }

    private void reportError(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(ACTION_REFRESH_DELIVERY_HISTORY, errorType));
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // null check
        if (intent == null || !ACTION_REFRESH_DELIVERY_HISTORY.equals(intent.getAction())) {
            return;
        }

        fetchHistory();
    }
}
