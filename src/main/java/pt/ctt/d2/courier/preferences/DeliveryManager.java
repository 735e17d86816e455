/*
 * Process-wide singleton that holds the courier's active deliveries, split into pending and
 * assigned lists. It loads them lazily from CourierPreferences and writes every change back there.
 * Status updates move a delivery between the two lists, matching by delivery id. Selection changes
 * are stored in preferences, and a change of selected delivery is also posted on the EventBus. It
 * stores verified transport auths per delivery and object, and validates a transport auth by
 * format, by uniqueness within the delivery and against the verified value. It also has helpers
 * for waypoint order and for object totals.
 */
package pt.ctt.d2.courier.preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.greenrobot.event.EventBus;
import pt.ctt.d2.courier.CttCourierApp;
import pt.ctt.d2.courier.datamodel.ActiveDeliveries;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.DeliveryObject;
import pt.ctt.d2.courier.datamodel.DeliveryStatus;
import pt.ctt.d2.courier.datamodel.DeliveryWithSummary;
import pt.ctt.d2.courier.datamodel.Location;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.datamodel.WaypointObjectAction;
import pt.ctt.d2.courier.datamodel.WaypointObjectActionType;
import pt.ctt.d2.courier.datamodel.WaypointStatus;
import pt.ctt.d2.courier.messages.Message;
import pt.ctt.d2.courier.utils.AppConfig;
import pt.ctt.d2.courier.utils.HtmlTextUtils;

public class DeliveryManager {
    /**
     * getValidationMessage maps each value other than VALID to a message for the user.
     */
    public enum ValidationResult {
        VALID,
        INVALID_REJECTED,
        INVALID_EMPTY,
        INVALID_FORMAT,
        INVALID_UNIQUENESS,
        INVALID_VERIFICATION_EMPTY,
        INVALID_VERIFICATION_UNIQUENESS,
        INVALID_VERIFICATION_DELIVERY_UNIQUENESS;
    }

    /**
     * Cached copy of the stored active deliveries. It is null until the first read and again after
     * reset.
     */
    private ActiveDeliveries activeDeliveries;
    /**
     * Set only through setDeliveries. It is kept in memory and is separate from the active pending
     * and assigned lists.
     */
    private List<Delivery> deliveries;
    /**
     * Kept in memory only and never written to preferences.
     */
    private boolean directionsRequested;

    /**
     * Removes only the first entry with the same delivery id. Nothing happens if there is no match
     * or the list is null.
     */
    private static void removeDelivery(Delivery delivery, List<Delivery> deliveries) {
        Integer index = indexOfDelivery(delivery, deliveries);
        if (index != null) {
            // The cast picks List.remove(int index), not remove(Object), which would not match the
            // Integer position.
            deliveries.remove((int) index);
        }
    }

    /**
     * A delivery with a known id replaces the old entry at the same position; otherwise it is
     * added at the end.
     */
    private static void upsertDelivery(Delivery newDelivery, List<Delivery> deliveries) {
        Integer index = indexOfDelivery(newDelivery, deliveries);
        if (index != null) {
            deliveries.set(index, newDelivery);
        } else {
            deliveries.add(newDelivery);
        }
    }

    /**
     * A null transportAuth means the object's stored value is checked; a non-null one is a new
     * value to check. The checks run in order and the first failure is returned.
     */
    private ValidationResult validateTransportAuth(String transportAuth,
                                                   Delivery delivery,
                                                   int waypointId,
                                                   DeliveryObject deliveryObject) {
        // The object's action at this waypoint tells whether it is a drop and whether it was
        // rejected.
        WaypointObjectAction objectAction = delivery.getActionForObjectInWaypoint(deliveryObject.getObjectId(), waypointId);
        boolean isDropAction = objectAction.getObjectActionId() == WaypointObjectActionType.DROP.getId();

        // When the delivery needs no transportation guide, any value passes, even an empty one.
        if (!delivery.getRequireTransportationGuide()) {
            return ValidationResult.VALID;
        }

        // Any non-zero rejection motive id marks the object as rejected.
        boolean isRejected = objectAction.getRejectionMotiveId() != 0;
        if (isRejected) {
            if (transportAuth == null) {
                // No new value is being set for a rejected object
                return ValidationResult.VALID;
            }
            // A new value for a rejected drop fails when no value is stored. A rejected pickup or
            // a drop that already has a value goes on to the normal checks.
            if (isDropAction && HtmlTextUtils.isEmpty(deliveryObject.getTransportAuth())) {
                // Rejected drop without a stored transport auth
                return ValidationResult.INVALID_REJECTED;
            }
        }

        // Not empty
        String validate = transportAuth == null ? deliveryObject.getTransportAuth() : transportAuth;
        if (HtmlTextUtils.isEmpty(validate)) {
            return ValidationResult.INVALID_EMPTY;
        }

        // Valid format
        if (!DocumentNumberValidator.getInstance().isValid(validate)) {
            return ValidationResult.INVALID_FORMAT;
        }
        List<DeliveryObject> objects = delivery.getObjects();

        // No other object has the same transport auth
        if (objects != null) {
            for (DeliveryObject o : objects) {
                // Only other objects are compared, by id, so entering an object's own stored value
                // again passes this check.
                if (deliveryObject.getObjectId() != o.getObjectId() && validate.equals((o.getTransportAuth()))) {
                    return ValidationResult.INVALID_UNIQUENESS;
                }
            }
        }

        // Verified transport auths are set and consistent
        String verifiedTransportAuth = transportAuth == null ?
            getTransportAuth(delivery.getDeliveryId(), deliveryObject.getObjectId()) : transportAuth;
        // With a new value, the verified value is that value itself, which is already known to be
        // non-empty. So this check can fail only when the stored value is checked and preferences
        // hold no verified value for the object.
        if (HtmlTextUtils.isEmpty(verifiedTransportAuth)) {
            return ValidationResult.INVALID_VERIFICATION_EMPTY;
        }
        // Example: stored "A" with new value "B" fails here. When the stored value is checked, it
        // fails if the verified value in preferences differs from it.
        if (!verifiedTransportAuth.equals(deliveryObject.getTransportAuth()) &&
            !HtmlTextUtils.isEmpty(deliveryObject.getTransportAuth())) {
            // The object already has a different transport auth
            return ValidationResult.INVALID_VERIFICATION_DELIVERY_UNIQUENESS;
        }
        if (!validate.equals(verifiedTransportAuth)) {
            return ValidationResult.INVALID_VERIFICATION_UNIQUENESS;
        }
        return ValidationResult.VALID;
    }

    /**
     * Never returns null. When preferences hold nothing, it returns new empty lists without
     * caching or storing them, so each call gives a new object until setActiveDeliveries stores
     * one. The methods that change the lists call setActiveDeliveries for this reason.
     */
    private ActiveDeliveries getActiveDeliveries() {
        if (activeDeliveries == null) {
            activeDeliveries = CourierPreferences.getActiveDeliveries();
        }
        if (activeDeliveries != null) {
            return activeDeliveries;
        }
        ActiveDeliveries activeDeliveries = new ActiveDeliveries();
        activeDeliveries.setAssignedDeliveries(new ArrayList<Delivery>());
        activeDeliveries.setPendingDeliveries(new ArrayList<Delivery>());
        return activeDeliveries;
    }

    /**
     * Linear search by delivery id that skips null entries. It returns null for a null delivery, a
     * null list or no match.
     */
    private static Integer indexOfDelivery(Delivery searchedValue, List<Delivery> deliveries) {
        if (searchedValue == null || deliveries == null) {
            return null;
        }
        for (int i = 0; i < deliveries.size(); i++) {
            Delivery value = deliveries.get(i);
            if (value != null &&
                value.getDeliveryId() == searchedValue.getDeliveryId()) {
                return i;
            }
        }
        return null;
    }

    /**
     * The holder class is loaded only on the first call, so the instance is created lazily, and
     * the JVM's class initialization makes this thread-safe.
     */
    public static DeliveryManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Checks only the object's stored value, because validate passes a null new value.
     */
    public boolean isTransportAuthValid(Delivery delivery, int waypointId, DeliveryObject deliveryObject) {
        return validate(delivery, waypointId, deliveryObject) == ValidationResult.VALID;
    }

    public boolean hasAssignedDeliveries() {
        List<Delivery> assignedDeliveries = getAssignedDeliveries();
        return (assignedDeliveries != null && !assignedDeliveries.isEmpty());
    }

    public boolean isDirectionsRequested() {
        return directionsRequested;
    }

    /**
     * The next read goes back to preferences. The selection, the transport auths and the
     * deliveries list are left as they are.
     */
    public void reset() {
        CourierPreferences.clearActiveDeliveries();
        activeDeliveries = null;
    }

    public void removeAssignedDelivery(Delivery delivery) {
        ActiveDeliveries activeDeliveries = getActiveDeliveries();
        removeDelivery(delivery, activeDeliveries.getAssignedDeliveries());
        setActiveDeliveries(activeDeliveries);
    }

    /**
     * Reads the whole map for the delivery, changes it and writes it all back.
     */
    public void removeTransportAuth(int deliveryId, int objectId) {
        Map<Integer, String> transportAuths = getTransportAuthMap(deliveryId);
        transportAuths.remove(objectId);
        CourierPreferences.setVerifiedTransportAuths(deliveryId, transportAuths);
    }

    /**
     * A null argument is ignored, so both the cache and the stored value stay as they were.
     */
    public void setActiveDeliveries(ActiveDeliveries activeDeliveries) {
        if (activeDeliveries != null) {
            this.activeDeliveries = activeDeliveries;
            CourierPreferences.setActiveDeliveries(activeDeliveries);
        }
    }

    public void setDeliveries(List<? extends Delivery> deliveries) {
        if (deliveries != null) {
            // The caller's list itself is kept, through an unchecked cast, so later changes to
            // that list show up in getDeliveries.
            this.deliveries = (List<Delivery>) deliveries;
        }
    }

    public void setDirectionsRequested(boolean directionsRequested) {
        this.directionsRequested = directionsRequested;
    }

    public void setSelectedDelivery(Integer deliveryId) {
        CourierPreferences.setSelectedDeliveryId(deliveryId);
        // The event is posted after storing, so subscribers that read preferences see the new id.
        EventBus.getDefault().post(new Message("ACTION_SELECTED_DELIVERY_CHANGED"));
    }

    public void setSelectedWaypoint(Integer waypointId) {
        // No event is posted here, unlike setSelectedDelivery.
        CourierPreferences.setSelectedWaypointId(waypointId);
    }

    /**
     * PAID moves the delivery to pending and ACCEPTED, IN_PROGRESS or SIGNATURE_NEEDED to
     * assigned. Each of these also removes it from the other list. Any other status removes it from
     * both. The result is then stored.
     */
    public void updateDeliveryStatus(Delivery delivery) {
        int statusId = delivery.getDeliveryStatusId();
        boolean isPending = statusId == DeliveryStatus.PAID.getId();
        boolean isAssigned = statusId == DeliveryStatus.ACCEPTED.getId()
            || statusId == DeliveryStatus.IN_PROGRESS.getId()
            || statusId == DeliveryStatus.SIGNATURE_NEEDED.getId();
        // The lists are stored at the end even when nothing changed, for example when a delivery
        // with a closed status was in neither list.
        ActiveDeliveries activeDeliveries = getActiveDeliveries();
        if (isPending) {
            upsertDelivery(delivery, activeDeliveries.getPendingDeliveries());
            removeDelivery(delivery, activeDeliveries.getAssignedDeliveries());
        } else if (isAssigned) {
            upsertDelivery(delivery, activeDeliveries.getAssignedDeliveries());
            removeDelivery(delivery, activeDeliveries.getPendingDeliveries());
        } else {
            removeDelivery(delivery, activeDeliveries.getPendingDeliveries());
            removeDelivery(delivery, activeDeliveries.getAssignedDeliveries());
        }
        setActiveDeliveries(activeDeliveries);
    }

    public ValidationResult validate(Delivery delivery,
                                     int waypointId,
                                     DeliveryObject deliveryObject) {
        // A null new value makes validateTransportAuth check the value already stored on the
        // object.
        return validateTransportAuth(null, delivery, waypointId, deliveryObject);
    }

    /**
     * The delivery is added to the pending list and stored, and a refresh is posted only when
     * something was added.
     */
    public void addPendingDelivery(Delivery delivery) {
        ActiveDeliveries activeDeliveries = getActiveDeliveries();
        List<Delivery> pendingDeliveries = activeDeliveries.getPendingDeliveries();
        // The delivery is added as it is, while updateDeliveryStatus replaces an entry that has
        // the same id.
        if (pendingDeliveries != null && delivery != null) {
            pendingDeliveries.add(delivery);
            setActiveDeliveries(activeDeliveries);
            EventBus.getDefault().post(new Message("REFRESH_DELIVERIES"));
        }
    }

    public void putTransportAuth(int deliveryId, int objectId, String transportAuth) {
        // Replaces any earlier value for this object and writes the whole map for the delivery
        // back.
        Map<Integer, String> verifiedTransportAuths = getTransportAuthMap(deliveryId);
        verifiedTransportAuths.put(objectId, transportAuth);
        CourierPreferences.setVerifiedTransportAuths(deliveryId, verifiedTransportAuths);
    }

    public boolean isWaypointInProgress(Waypoint waypoint) {
        return waypoint.getWaypointStatusId() == WaypointStatus.IN_PROGRESS.getId();
    }

    /**
     * Returns false when any assigned delivery has a waypoint in progress. Otherwise it returns
     * true only when the given waypoint is this delivery's current waypoint and is WAITING.
     * Example: stops closed, WAITING and WAITING in order give true only for the second one.
     */
    public boolean isNextWaypoint(Delivery delivery, Waypoint waypoint) {
        List<Delivery> assignedDeliveries = getAssignedDeliveries();
        for (Delivery assignedDelivery : assignedDeliveries) {
            List<Waypoint> waypoints = getWaypoints(assignedDelivery);
            for (Waypoint assignedWaypoint : waypoints) {
                if (assignedWaypoint.getWaypointStatusId() == WaypointStatus.IN_PROGRESS.getId()) {
                    return false;
                }
            }
        }
        // getInstance returns this same singleton.
        Waypoint currentWaypoint = DeliveryManager.getInstance().getCurrentWaypoint(delivery);
        return (waypoint != null && currentWaypoint != null &&
            currentWaypoint.getWaypointId() == waypoint.getWaypointId() &&
            currentWaypoint.getWaypointStatusId() == WaypointStatus.WAITING.getId());
    }

    public void clearTransportAuths(int deliveryId) {
        // Stores null as the whole map for the delivery, so every object's verified value is
        // dropped.
        CourierPreferences.setVerifiedTransportAuths(deliveryId, null);
    }

    public List<Delivery> getAssignedDeliveries() {
        ActiveDeliveries activeDeliveries = getActiveDeliveries();
        return activeDeliveries != null ? activeDeliveries.getAssignedDeliveries() : null;
    }

    /**
     * Linear search of the assigned list that returns the first delivery with the id, or null.
     */
    public Delivery findAssignedDelivery(int deliveryId) {
        List<Delivery> assignedDeliveries = getAssignedDeliveries();
        if (assignedDeliveries != null) {
            for (Delivery delivery : assignedDeliveries) {
                if (delivery.getDeliveryId() == deliveryId) {
                    return delivery;
                }
            }
        }
        return null;
    }

    /**
     * Goes in getWaypoints order and returns the first waypoint that is not CLOSED. If all are
     * closed it returns the last one; it returns null only when there are no waypoints. Example:
     * origin CLOSED and destination WAITING give the destination.
     */
    public Waypoint getCurrentWaypoint(Delivery delivery) {
        List<Waypoint> waypoints = getWaypoints(delivery);
        for (Waypoint waypoint : waypoints) {
            if (waypoint.getWaypointStatusId() != WaypointStatus.CLOSED.getId()) {
                return waypoint;
            }
        }
        if (!waypoints.isEmpty()) {
            return waypoints.get(waypoints.size() - 1);
        }
        return null;
    }

    /**
     * Returns a new list without the null entries, so changing it does not touch the stored list.
     */
    public List<Delivery> getDeliveries() {
        List<Delivery> deliveries = new ArrayList<>();
        if (this.deliveries != null) {
            for (Delivery delivery : this.deliveries) {
                if (delivery != null) {
                    deliveries.add(delivery);
                }
            }
        }
        return deliveries;
    }

    /**
     * Example: for the order [origin, stop, destination], stop gives destination, and destination
     * gives itself because of the limit below. A null or unknown waypoint gives null.
     */
    public Waypoint getNextWaypoint(Delivery delivery, Waypoint waypoint) {
        List<Waypoint> waypoints = getWaypoints(delivery);
        if (waypoint == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < waypoints.size(); i++) {
            Waypoint candidate = waypoints.get(i);
            if (waypoint.getWaypointId() == candidate.getWaypointId()) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return null;
        }
        index++;
        // Keeps the index inside the list, so the last waypoint is its own next waypoint.
        index = Math.min(index, waypoints.size() - 1);
        return waypoints.get(index);
    }

    /**
     * Collects the objects named by the waypoint's actions and skips ids the delivery does not
     * know. They are sorted by ascending object id. A missing waypoint or an action list that is
     * null gives an empty list.
     */
    public List<DeliveryObject> getObjectsForWaypoint(Delivery delivery, int waypointId) {
        List<DeliveryObject> objects = new ArrayList<>();
        Waypoint waypoint = delivery.getWaypointWithId(waypointId);
        if (waypoint == null) {
            return objects;
        }
        List<WaypointObjectAction> actions = waypoint.getObjectActions();
        if (actions == null) {
            return objects;
        }
        for (WaypointObjectAction action : actions) {
            DeliveryObject object = delivery.getObjectWithId(action.getObjectId());
            if (object != null) {
                objects.add(object);
            }
        }
        Collections.sort(objects, new Comparator<DeliveryObject>() {
            @Override
            public int compare(DeliveryObject lhs, DeliveryObject rhs) {
                return lhs.getObjectId() - rhs.getObjectId();
            }
        });
        return objects;
    }

    /**
     * Returns null when the config hides prices or when no object has a price, so "no price" is
     * never shown as 0. Objects without a price are skipped. Example: prices 2.5, none and 1.0
     * give 3.5.
     */
    public Double getTotalPrice(List<DeliveryObject> deliveryObjects) {
        if (!AppConfig.showPriceValues(CttCourierApp.getAppContext())) {
            return null;
        }

        double total = 0;
        boolean hasValues = false;
        if (deliveryObjects != null) {
            for (DeliveryObject object : deliveryObjects) {
                Double objectPrice = object.getObjectPrice();
                if (objectPrice != null) {
                    total += objectPrice;
                    hasValues = true;
                }
            }
        }
        return hasValues ? total : null;
    }

    /**
     * Sums the quantities; a null or empty list gives 0.
     */
    public int getTotalQuantity(List<DeliveryObject> deliveryObjects) {
        int total = 0;
        if (deliveryObjects != null) {
            for (DeliveryObject object : deliveryObjects) {
                total += object.getObjectQuantity();
            }
        }
        return total;
    }

    /**
     * Uses the origin's position when there is one; otherwise a summary delivery's coordinates are
     * put into a new Location. Any other case gives null.
     */
    public Location getDeliveryLocation(Delivery delivery) {
        Waypoint origin = delivery.getOrigin();
        if (origin != null) {
            return origin.getPosition();
        } else if (delivery instanceof DeliveryWithSummary) {
            Location location = new Location();
            location.setLatitude(((DeliveryWithSummary) delivery).getSummaryLatitude());
            location.setLongitude(((DeliveryWithSummary) delivery).getSummaryLongitude());
            return location;
        }
        return null;
    }

    public List<Delivery> getPendingDeliveries() {
        ActiveDeliveries activeDeliveries = getActiveDeliveries();
        return activeDeliveries != null ? activeDeliveries.getPendingDeliveries() : null;
    }

    public Delivery findPendingDelivery(int deliveryId) {
        List<Delivery> pendingDeliveries = getPendingDeliveries();
        if (pendingDeliveries != null) {
            for (Delivery delivery : pendingDeliveries) {
                if (delivery.getDeliveryId() == deliveryId) {
                    return delivery;
                }
            }
        }
        return null;
    }

    public Delivery getSelectedDelivery() {
        Integer deliveryId = getSelectedDeliveryId();
        // Only the assigned list is searched, so a selected delivery that is pending gives null.
        return deliveryId != null ? findAssignedDelivery(deliveryId) : null;
    }

    public Integer getSelectedDeliveryId() {
        return CourierPreferences.getSelectedDeliveryId();
    }

    public int getCurrentWaypointId() {
        // Returns 0 when no waypoint is selected.
        return CourierPreferences.getSelectedWaypointId() != null ? CourierPreferences.getSelectedWaypointId() : 0;
    }

    /**
     * Returns null when the value is valid; a null transportAuth checks the stored value. Both
     * empty results share the same message.
     */
    public String getValidationMessage(String transportAuth,
                                       Delivery delivery,
                                       int waypointId,
                                       DeliveryObject deliveryObject) {
        switch (validateTransportAuth(transportAuth, delivery, waypointId, deliveryObject)) {
            case VALID:
                return null;
            case INVALID_REJECTED:
                return "Não pode ser atribuída uma guia a um objeto rejeitado na recolha";
            case INVALID_EMPTY:
                return "A guia fornecida não pode ser vazia";
            case INVALID_FORMAT:
                return "A guia fornecida não tem um formato válido";
            case INVALID_UNIQUENESS:
                return "Já existe um objeto com essa guia";
            case INVALID_VERIFICATION_EMPTY:
                return "A guia fornecida não pode ser vazia";
            case INVALID_VERIFICATION_DELIVERY_UNIQUENESS:
                return "A guia fornecida não coincide com a do pedido";
            case INVALID_VERIFICATION_UNIQUENESS:
                return "A guia fornecida não coincide com a que foi fornecida na recolha";
        }
        return null;
    }

    public String getTransportAuth(int deliveryId, int objectId) {
        // Returns null when the object has no verified value.
        return getTransportAuthMap(deliveryId).get(objectId);
    }

    public Map<Integer, String> getTransportAuthMap(int deliveryId) {
        Map<Integer, String> verifiedTransportAuths = CourierPreferences.getVerifiedTransportAuths(deliveryId);
        // A new map is returned without being stored, so a caller that changes it must write it
        // back, as putTransportAuth and removeTransportAuth do.
        return verifiedTransportAuths == null ? new HashMap<Integer, String>() : verifiedTransportAuths;
    }

    /**
     * Builds a new list each call in the order origin, route waypoints, destination, leaving out
     * the parts that are missing. A delivery with none of them gives an empty list.
     */
    public List<Waypoint> getWaypoints(Delivery delivery) {
        List<Waypoint> waypoints = new ArrayList<>();
        Waypoint origin = delivery.getOrigin();
        if (origin != null) {
            waypoints.add(origin);
        }
        List<Waypoint> routePoints = delivery.getWaypoints();
        if (routePoints != null) {
            waypoints.addAll(routePoints);
        }
        Waypoint destination = delivery.getDestination();
        if (destination != null) {
            waypoints.add(destination);
        }
        return waypoints;
    }

    private DeliveryManager() {
    }

    private static class InstanceHolder {
        public static final DeliveryManager INSTANCE = new DeliveryManager();
    }
}
