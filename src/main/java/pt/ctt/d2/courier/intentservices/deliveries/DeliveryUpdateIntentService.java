/*
 * Runs four synchronous API calls in a chain on the worker thread, behind the base class's login
 * check. It fetches the delivery, sends the rating with that delivery's version, fetches the
 * delivery again, then sends the status with the version returned by the rating call. start()
 * packs the arguments into extras and handleIntent() unpacks them. On success it also calls
 * GetAllDeliveriesIntentService.refresh() before posting.
 */
package pt.ctt.d2.courier.intentservices.deliveries;

import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.d.delivery.DeliveryFetchTask;
import pt.ctt.d2.courier.d.delivery.DeliveryRatingUpdateTask;
import pt.ctt.d2.courier.d.delivery.DeliveryUpdateTask;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryRatingUpdateBody;
import pt.ctt.d2.courier.datamodel.Version;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.intentservices.base.AuthenticatedIntentService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

/**
 * Applies a client rating and then a status change to one delivery. It posts one InfoMessage
 * or TaggedItem under DELIVERY_UPDATE. Each step stops at the first error, so earlier requests
 * may already have reached the server when a later one fails.
 */
public class DeliveryUpdateIntentService extends AuthenticatedIntentService {

    private static final String ACTION_UPDATE_DELIVERY = "DELIVERY_UPDATE";
    private static final String EXTRA_DELIVERY_ID = "deliveryId";
    private static final String EXTRA_DELIVERY_STATUS_ID = "deliveryStatusId";
    private static final String EXTRA_RATING_CLIENT = "ratingClient";
    private static final String EXTRA_RATING_CLIENT_NOTES = "ratingClientNotes";

    public DeliveryUpdateIntentService() {
        super(DeliveryUpdateIntentService.class.getSimpleName());
    }

    private void updateDelivery(int deliveryId, int deliveryStatusId, Integer rating, String ratingClientNotes) {

        // grab the current version of delivery
        ApiTask<Delivery> deliveryApiTask = new DeliveryFetchTask(this, deliveryId);
        final Delivery delivery = deliveryApiTask.execute();
        if (deliveryApiTask.hasError()) {
            reportError(deliveryApiTask.getError());
            return;
        }

        // send data to server
        final DeliveryRatingUpdateBody updateBody = new DeliveryRatingUpdateBody(rating, HtmlTextUtils.emptyToNull(ratingClientNotes), null, null, (int) delivery.getVersion());
        final ApiTask<Version> deliveryRatingUpdateTask = new DeliveryRatingUpdateTask(this, deliveryId, updateBody);
        final Version version = deliveryRatingUpdateTask.execute();
        if (deliveryRatingUpdateTask.hasError()) {
            reportError(deliveryRatingUpdateTask.getError());
            return;
        }

        // refetch delivery
        deliveryApiTask = new DeliveryFetchTask(this, deliveryId);
        // The refetched delivery is not kept and only its error flag is checked, so this fetch can
        // still stop the chain before the status change.
        deliveryApiTask.execute();
        if (deliveryApiTask.hasError()) {
            reportError(deliveryApiTask.getError());
            return;
        }

        // The version comes from the rating update's response, not from either fetch.
        final ApiTask<Void> statusTask = new DeliveryUpdateTask(this, deliveryId, deliveryStatusId, (int) version.getVersion());
        statusTask.execute();

        if (statusTask.hasError()) {
            reportError(statusTask.getError());
        } else {
            // A full delivery-list refresh is queued only when the status change succeeded, and
            // before success is announced.
            GetAllDeliveriesIntentService.refresh();
            EventBus.getDefault().post(new InfoMessage(ACTION_UPDATE_DELIVERY));
        }
    }

    private void reportError(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(ACTION_UPDATE_DELIVERY, errorType));
    }

    public static void start(Context context, int deliveryId, int deliveryStatusId, Integer rating, String ratingClientNotes) {
        final Intent intent = new Intent(context, DeliveryUpdateIntentService.class);
        intent.putExtra(EXTRA_DELIVERY_ID, deliveryId);
        intent.putExtra(EXTRA_DELIVERY_STATUS_ID, deliveryStatusId);
        // The notes extra is always written, even when null, and handleIntent() then reads back
        // null.
        intent.putExtra(EXTRA_RATING_CLIENT_NOTES, ratingClientNotes);
        // A null rating is signalled by leaving the extra out; handleIntent() turns that back into
        // null through the -1 default.
        if (rating != null) {
            intent.putExtra(EXTRA_RATING_CLIENT, rating);
        }

        intent.setAction(ACTION_UPDATE_DELIVERY);
        context.startService(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            // Missing ids fall back to 0, which is passed to the tasks unchanged.
            final int deliveryId = intent.getIntExtra(EXTRA_DELIVERY_ID, 0);
            final int deliveryStatusId = intent.getIntExtra(EXTRA_DELIVERY_STATUS_ID, 0);
            final String ratingClientNotes = intent.getStringExtra(EXTRA_RATING_CLIENT_NOTES);
            Integer rating = intent.getIntExtra(EXTRA_RATING_CLIENT, -1); // default to -1 since it isn't a valid rating, Integer so null can be signalled otherwise
            // Any negative stored value, not only the -1 default, counts as no rating.
            if (rating < 0) {
                rating = null;
            }

            final String action = intent.getAction();
            // Extras are read before the action check, and an intent with any other action does
            // nothing.
            if (ACTION_UPDATE_DELIVERY.equals(action)) {
                updateDelivery(deliveryId, deliveryStatusId, rating, ratingClientNotes);
            }
        }
    }
}
