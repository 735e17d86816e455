/*
 * Sends a waypoint status update for one delivery, behind the base class's login check, after
 * adding the device's last known position and the delivery's current version to the body. start()
 * wraps the body with Parceler into an extra. handleIntent() unwraps it, fills in the position
 * and, for the waypoint action, calls updateStatus(). That method fetches the delivery, stamps its
 * version on the body and runs the update task. A failure at either step posts a TaggedItem and
 * stops, and success posts an InfoMessage with the same tag.
 */
package pt.ctt.d2.courier.intentservices.deliveries;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcelable;

import de.greenrobot.event.EventBus;

import org.parceler.Parcels;

import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.d.delivery.DeliveryFetchTask;
import pt.ctt.d2.courier.d.delivery.WaypointStatusUpdateTask;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.WaypointStatusUpdateBody;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.intentservices.base.AuthenticatedIntentService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;

public class WaypointStatusUpdateIntentService extends AuthenticatedIntentService {

    private static final String EXTRA_DELIVERY_ID = "deliveryId";
    private static final String EXTRA_WAYPOINT_ID = "waypointId";
    private static final String EXTRA_WRAPPED_WAYPOINT_STATUS_UPDATE_BODY = "waypointStatusUpdateBody";

    private static final String ACTION_WAYPOINT_STATUS_UPDATE = "WAYPOINT_STATUS_UPDATE";
    /**
     * Also passed to the base constructor, where IntentService uses it as the worker thread name.
     */
    private static final String TAG = WaypointStatusUpdateIntentService.class.getSimpleName();

    public WaypointStatusUpdateIntentService() {
        super(TAG);
    }

    private void updateStatus(int deliveryId, int waypointId, WaypointStatusUpdateBody body) {

        // the posted body has no version, so fetch the delivery first and then update the status
        ApiTask<Delivery> deliveryTask = new DeliveryFetchTask(this, deliveryId);
        Delivery delivery = deliveryTask.execute();
        if (deliveryTask.hasError()) {
            reportError(deliveryTask.getError());
            return;
        }
        // Overwrites any version the caller put in the body with the one just fetched.
        body.setVersion((int) delivery.getVersion());

        // now for the real deal
        ApiTask<Void> waypointTask = new WaypointStatusUpdateTask(this, deliveryId, waypointId, body);
        // Runs only once the version is set, since the fetch step returns early on error.
        waypointTask.execute();

        if (waypointTask.hasError()) {
            reportError(waypointTask.getError());
        } else {
            EventBus.getDefault().post(new InfoMessage(ACTION_WAYPOINT_STATUS_UPDATE));
        }
    }

    private void reportError(ErrorType errorType) {
        EventBus.getDefault().post(new TaggedItem(ACTION_WAYPOINT_STATUS_UPDATE, errorType));
    }

    public static void start(Context context, int deliveryId, int waypointId, WaypointStatusUpdateBody waypointStatusUpdateBody) {
        final Intent intent = new Intent(context, WaypointStatusUpdateIntentService.class);
        final Parcelable wrappedData = Parcels.wrap(waypointStatusUpdateBody);
        intent.putExtra(EXTRA_DELIVERY_ID, deliveryId);
        intent.putExtra(EXTRA_WAYPOINT_ID, waypointId);
        intent.putExtra(EXTRA_WRAPPED_WAYPOINT_STATUS_UPDATE_BODY, wrappedData);
        intent.setAction(ACTION_WAYPOINT_STATUS_UPDATE);
        context.startService(intent);
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {

            // grab client position
            Location location = LocationServiceBinder.getInstance().getLastLocation();

            // Missing ids default to 0.
            final int deliveryId = intent.getIntExtra(EXTRA_DELIVERY_ID, 0);
            final int waypointId = intent.getIntExtra(EXTRA_WAYPOINT_ID, 0);
            final WaypointStatusUpdateBody updateBody = Parcels.unwrap(intent.getParcelableExtra(EXTRA_WRAPPED_WAYPOINT_STATUS_UPDATE_BODY));

            // fill position if available
            if (location != null) {
                // The model's constructor takes longitude first. With no known location, the body
                // keeps whatever position the caller set.
                updateBody.setPosition(new pt.ctt.d2.courier.datamodel.Location(location.getLongitude(), location.getLatitude()));
            }

            final String action = intent.getAction();
            if (ACTION_WAYPOINT_STATUS_UPDATE.equals(action)) {
                updateStatus(deliveryId, waypointId, updateBody);
            }
        }
    }
}
