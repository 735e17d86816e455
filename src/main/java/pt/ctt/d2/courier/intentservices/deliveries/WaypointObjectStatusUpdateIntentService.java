/*
 * Sends status changes for the objects of one waypoint, plus optional object actions, to the
 * server, behind the base class's login check. startForObject() wraps one object and one action in
 * lists, startForObjects() picks the commit or non-commit action, and both go through enqueue(),
 * which parcels the lists with Parceler. handleIntent() unwraps the lists and calls
 * updateObjects(). That method fetches the delivery once and reuses its version for the object
 * status updates, the committed waypoint updates, the action updates and the optional cancel. The
 * first failure posts a TaggedItem and stops, and requests already sent are not undone.
 */
package pt.ctt.d2.courier.intentservices.deliveries;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import de.greenrobot.event.EventBus;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pt.ctt.d2.courier.d.base.ApiTask;
import pt.ctt.d2.courier.d.delivery.DeliveryFetchTask;
import pt.ctt.d2.courier.d.delivery.DeliveryObjectStatusUpdateTask;
import pt.ctt.d2.courier.d.delivery.DeliveryUpdateTask;
import pt.ctt.d2.courier.d.delivery.WaypointObjectActionUpdateTask;
import pt.ctt.d2.courier.d.delivery.WaypointObjectStatusUpdateTask;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryObject;
import pt.ctt.d2.courier.datamodel.DeliveryObjectStatusUpdateBody;
import pt.ctt.d2.courier.datamodel.DeliveryStatus;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.WaypointObjectAction;
import pt.ctt.d2.courier.datamodel.WaypointObjectActionStatusUpdateBody;
import pt.ctt.d2.courier.datamodel.WaypointObjectStatusUpdateBody;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.intentservices.base.AuthenticatedIntentService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class WaypointObjectStatusUpdateIntentService extends AuthenticatedIntentService {

    /**
     * This is the single-object action, and it is also the tag posted back for startForObject()
     * calls.
     */
    private static final String ACTION_WAYPOINT_OBJECT_STATUS_UPDATE = "WAYPOINT_OBJECT_STATUS_UPDATE";
    private static final String ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE = "WAYPOINT_OBJECTS_STATUS_UPDATE";
    private static final String ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT = "WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT";
    /**
     * Never set on an intent: it only replaces the success tag when the delivery was canceled, so
     * errors keep the incoming action tag.
     */
    private static final String ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE_CANCELED = "WAYPOINT_OBJECTS_STATUS_UPDATE_CANCELED";
    private static final String EXTRA_DELIVERY_ID = "deliveryId";
    private static final String EXTRA_WAYPOINT_ID = "waypointId";
    private static final String EXTRA_COMMIT = "commit";
    private static final String EXTRA_WRAPPED_DELIVERY_OBJECT = "wrappedObjects";
    private static final String EXTRA_WRAPPED_WAYPOINT_OBJECT_ACTION = "wrappedActions";

    public WaypointObjectStatusUpdateIntentService() {
        super("WaypointObjectStatusUpdateIntentService");
    }

    /**
     * Each error is tagged with the action the intent arrived with, so callers of single and batch
     * updates can tell their results apart.
     */
    private void postError(ErrorType errorType, String action) {
        EventBus.getDefault().post(new TaggedItem(action, errorType));
    }

    /**
     * Both lists are iterated without null checks, so the intent must carry both wrapped lists. An
     * empty list just skips its loop.
     */
    private void updateObjects(int deliveryId, int waypointId, List<DeliveryObject> objects, List<WaypointObjectAction> objectActions, boolean commit, String action) {

        // grab current delivery version
        ApiTask<Delivery> deliveryApiTask = new DeliveryFetchTask(this, deliveryId);
        final Delivery delivery = deliveryApiTask.execute();
        // This is the only fetch: the same version goes into every request below, even after
        // earlier updates in this run.
        if (deliveryApiTask.hasError()) {
            postError(deliveryApiTask.getError(), action);
            return;
        }

        for (DeliveryObject object : objects) {

            // update deliveryobjectstatus
            final DeliveryObjectStatusUpdateBody objectStatusUpdateBody = new DeliveryObjectStatusUpdateBody(object.getObjectReference(), object.getTransportAuth(), object.getObjectTypeId(), (int) delivery.getVersion());
            final ApiTask<Void> objectStatusUpdateTask = new DeliveryObjectStatusUpdateTask(this, deliveryId, object.getObjectId(), objectStatusUpdateBody);
            objectStatusUpdateTask.execute();

            // A failure here ends the whole run, so later objects, all actions and any cancel are
            // never sent.
            if (objectStatusUpdateTask.hasError()) {
                postError(objectStatusUpdateTask.getError(), action);
                return;
            }

            // must commit?
            if (commit) {
                // Photos are read from CourierPreferences by delivery, waypoint and object id. A
                // missing photo becomes a null Signature rather than skipping the request.
                final String photoOrSignature = CourierPreferences.getDeliveryObjectPhoto(deliveryId, waypointId, object.getObjectId());
                final String transportAuthPhotoOrSignature = CourierPreferences.getDeliveryTransportAuthPhoto(deliveryId, waypointId, object.getObjectId());

                // File names embed the three ids; e.g. delivery 12, waypoint 3 and object 7 give
                // photo-object-12-3-7.png and photo-transport-12-3-7.png. Locale.US keeps the
                // digits ASCII whatever the device locale.
                final WaypointObjectStatusUpdateBody waypointObjectStatusUpdateBody = new WaypointObjectStatusUpdateBody(
                        (photoOrSignature != null ? new Signature(String.format(Locale.US, "photo-object-%d-%d-%d.png", deliveryId, waypointId, object.getObjectId()), "image/png", photoOrSignature) : null),
                        (transportAuthPhotoOrSignature != null ? new Signature(String.format(Locale.US, "photo-transport-%d-%d-%d.png", deliveryId, waypointId, object.getObjectId()), "image/png", transportAuthPhotoOrSignature) : null),
                        (int) delivery.getVersion()
                );

                // update waypointobjectstatus
                final ApiTask<Void> waypointObjectStatusUpdateTask = new WaypointObjectStatusUpdateTask(this, deliveryId, waypointId, object.getObjectId(), waypointObjectStatusUpdateBody);
                waypointObjectStatusUpdateTask.execute();
                if (waypointObjectStatusUpdateTask.hasError()) {
                    postError(waypointObjectStatusUpdateTask.getError(), action);
                    return;
                }
            }
        }

        // if there are object actions, update
        boolean cancelDelivery = false;
        for (WaypointObjectAction objectAction : objectActions) {
            int rejectionMotiveId = objectAction.getRejectionMotiveId();
            // this motive cancels the whole delivery
            if (rejectionMotiveId == 98) {
                cancelDelivery = true;
            }
            // A motive id of 0 means none and is sent as null, and empty action text is sent as
            // null too.
            final WaypointObjectActionStatusUpdateBody objectActionStatusUpdateBody = new WaypointObjectActionStatusUpdateBody(
                    objectAction.getObjectActionId(),
                    HtmlTextUtils.emptyToNull(objectAction.getObjectAction()),
                    commit ? (rejectionMotiveId == 0 ? 2 : 3) : objectAction.getObjectStatusId(), // on commit: 3 when rejected, else 2; otherwise keep the current status
                    rejectionMotiveId == 0 ? null : rejectionMotiveId,
                    (int) delivery.getVersion()
            );
            final ApiTask<Void> objectActionUpdateTask = new WaypointObjectActionUpdateTask(this, deliveryId, waypointId, objectAction.getObjectId(), objectActionStatusUpdateBody);
            objectActionUpdateTask.execute();
            if (objectActionUpdateTask.hasError()) {
                postError(objectActionUpdateTask.getError(), action);
                return;
            }
        }

        // Reached only when every object and action update succeeded, and it uses the version
        // fetched at the start.
        if (cancelDelivery) {
            // send delivery status update
            final ApiTask<Void> deliveryStatusUpdateTask = new DeliveryUpdateTask(this, deliveryId, DeliveryStatus.CANCELED.getId(), (int) delivery.getVersion());
            deliveryStatusUpdateTask.execute();
            if (deliveryStatusUpdateTask.hasError()) {
                postError(deliveryStatusUpdateTask.getError(), action);
                return;
            } else {
                // Reassigns the parameter so the success message below carries the canceled tag
                // instead of the incoming action.
                action = ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE_CANCELED;
            }
        }

        EventBus.getDefault().post(new InfoMessage(action));
    }

    /**
     * commit=true sends the COMMIT action and false sends the batch action. The flag also travels
     * as its own extra, and that extra is what updateObjects() reads.
     */
    public static void startForObjects(Context context, int deliveryId, int waypointId, List<DeliveryObject> objects, List<WaypointObjectAction> actions, boolean commit) {
        enqueue(context, deliveryId, waypointId, objects, actions, commit, commit ? ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT : ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE);
    }

    /**
     * Packs the ids, the commit flag and both lists into extras. The action chosen by the caller
     * is the one echoed back in posted events.
     */
    private static void enqueue(Context context, int deliveryId, int waypointId, List<DeliveryObject> objects, List<WaypointObjectAction> objectActions, boolean commit, String action) {
        final Intent intent = new Intent(context, WaypointObjectStatusUpdateIntentService.class);
        final Parcelable wrappedObjects = Parcels.wrap(objects);
        final Parcelable wrappedObjectActions = Parcels.wrap(objectActions);
        intent.putExtra(EXTRA_DELIVERY_ID, deliveryId);
        intent.putExtra(EXTRA_WAYPOINT_ID, waypointId);
        intent.putExtra(EXTRA_COMMIT, commit);
        intent.putExtra(EXTRA_WRAPPED_DELIVERY_OBJECT, wrappedObjects);
        intent.putExtra(EXTRA_WRAPPED_WAYPOINT_OBJECT_ACTION, wrappedObjectActions);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * A null object or null action gives an empty list, so that loop is skipped. The single-object
     * action is used whether or not commit is set.
     */
    public static void startForObject(Context context, int deliveryId, int waypointId, DeliveryObject object, WaypointObjectAction objectAction, boolean commit) {
        final List<DeliveryObject> objectList = new ArrayList<>();
        if (object != null) {
            objectList.add(object);
        }
        final List<WaypointObjectAction> objectActionList = new ArrayList<>();
        if (objectAction != null) {
            objectActionList.add(objectAction);
        }

        enqueue(context, deliveryId, waypointId, objectList, objectActionList, commit, ACTION_WAYPOINT_OBJECT_STATUS_UPDATE);
    }

    @Override
    public void handleIntent(Intent intent) {

        // null check
        if (intent == null) {
            return;
        }

        // Missing ids default to 0 and a missing commit flag to false.
        final int deliveryId = intent.getIntExtra(EXTRA_DELIVERY_ID, 0);
        final int waypointId = intent.getIntExtra(EXTRA_WAYPOINT_ID, 0);
        final boolean commit = intent.getBooleanExtra(EXTRA_COMMIT, false);
        final List<DeliveryObject> objects = Parcels.unwrap(intent.getParcelableExtra(EXTRA_WRAPPED_DELIVERY_OBJECT));
        final List<WaypointObjectAction> objectActions = Parcels.unwrap(intent.getParcelableExtra(EXTRA_WRAPPED_WAYPOINT_OBJECT_ACTION));

        final String action = intent.getAction();
        // The canceled action is not accepted here, and any other action is ignored.
        if (ACTION_WAYPOINT_OBJECT_STATUS_UPDATE.equals(action) || ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE.equals(action) || ACTION_WAYPOINT_OBJECTS_STATUS_UPDATE_COMMIT.equals(action)) {
            updateObjects(deliveryId, waypointId, objects, objectActions, commit, action);
        }
    }
}
