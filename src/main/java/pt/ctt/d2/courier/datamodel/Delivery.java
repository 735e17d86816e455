/*
 * Models one delivery as Gson reads it: ids for type, transport, user, status and courier, an
 * origin, intermediate waypoints and a destination, the objects carried, price, route data,
 * ratings and dates. Besides plain accessors it offers lookups that walk this graph.
 * getWaypointWithId checks origin, then destination, then the waypoints list.
 * getActionForObjectInWaypoint builds on it to scan that waypoint's object actions, and
 * getRejectionMotiveForObjectInWaypoint builds on that to read the action's rejection motive.
 * getObjectWithId scans the objects list separately. Primitive fields read 0 or false when their
 * JSON key is absent, while boxed fields such as price and the ratings read null.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Delivery
{
    @SerializedName("delivery_id") private int deliveryId;
    @SerializedName("delivery_type_id") private int deliveryTypeId;
    @SerializedName("transport_type_id") private int transportTypeId;
    @SerializedName("user_id") private int userId;
    @SerializedName("delivery_status_id") private int deliveryStatusId;
    @SerializedName("delivery_reference") private String deliveryReference;
    private Waypoint origin;
    private List<Waypoint> waypoints;
    private Waypoint destination;
    private List<DeliveryObject> objects;
    @SerializedName("courier_id") private int courierId;
    /**
     * The Java name price differs from its JSON key delivery_price; Gson maps it by the
     * annotation.
     */
    @SerializedName("delivery_price") private Double price;
    private int distance;
    private int duration;
    private String route;
    @SerializedName("rating_client") private Integer ratingClient;
    @SerializedName("rating_notes_client") private String ratingNotesClient;
    @SerializedName("rating_courier") private Integer ratingCourier;
    @SerializedName("rating_notes_courier") private String ratingNotesCourier;
    @SerializedName("distribution_center") private String distributionCenter;
    /**
     * Stored as raw long values; nothing in this class converts them to dates or compares them.
     */
    @SerializedName("creation_date") private long creationDate;
    @SerializedName("status_date") private long statusDate;
    private long version;
    @SerializedName("require_transportation_guide") private boolean requireTransportationGuide;

    public Delivery()
    {

    }

    /**
     * Scans the actions in list order and returns the first whose object id matches, so a later
     * duplicate entry for the same object is never reached. It returns null both when no waypoint
     * has that id and when the waypoint has no action for the object, so callers cannot tell the
     * two cases apart. For example, objectId 7 at waypointId 3 finds waypoint 3, then returns its
     * first action whose getObjectId() is 7.
     */
    public WaypointObjectAction getActionForObjectInWaypoint(int objectId, int waypointId)
    {
        Waypoint waypoint = getWaypointWithId(waypointId);

        if (waypoint != null)
        {
            // The waypoint's action list must be non-null here, since the loop iterates it
            // directly.
            for (WaypointObjectAction action : waypoint.getObjectActions())
            {
                if (action.getObjectId() == objectId)
                {
                    return action;
                }
            }
            return null;
        }
        return null;
    }

    public int getCourierId()
    {
        return courierId;
    }

    public long getCreationDate()
    {
        return creationDate;
    }

    public int getDeliveryId()
    {
        return deliveryId;
    }

    public String getDeliveryReference()
    {
        return deliveryReference;
    }

    public int getDeliveryStatusId()
    {
        return deliveryStatusId;
    }

    public int getDeliveryTypeId()
    {
        return deliveryTypeId;
    }

    public Waypoint getDestination()
    {
        return destination;
    }

    public int getDistance()
    {
        return distance;
    }

    public String getDistributionCenter()
    {
        return distributionCenter;
    }

    public int getDuration()
    {
        return duration;
    }

    /**
     * Scans the list in order and returns the first object with that id, or null if there is none.
     * objects must be set, because the loop reads it directly.
     */
    public DeliveryObject getObjectWithId(int objectId)
    {
        for (DeliveryObject obj : objects)
        {
            if (obj.getObjectId() == objectId)
            {
                return obj;
            }
        }
        return null;
    }

    public List<DeliveryObject> getObjects()
    {
        return objects;
    }

    public Waypoint getOrigin()
    {
        return origin;
    }

    public Double getPrice()
    {
        return price;
    }

    public Integer getRatingClient()
    {
        return ratingClient;
    }

    public Integer getRatingCourier()
    {
        return ratingCourier;
    }

    public String getRatingNotesClient()
    {
        return ratingNotesClient;
    }

    public String getRatingNotesCourier()
    {
        return ratingNotesCourier;
    }

    // Returns 0 when the object has no action at that waypoint
    public int getRejectionMotiveForObjectInWaypoint(int objectId, int waypointId)
    {
        // The lookup goes through getWaypointWithId and then the action list, so the same non-null
        // requirements on origin, destination and waypoints apply here.
        WaypointObjectAction action = getActionForObjectInWaypoint(objectId, waypointId);
        if(action != null)
        {
            // Returns whatever value the action holds, so a stored motive of 0 looks the same as
            // the no-action case.
            return action.getRejectionMotiveId();
        }
        return 0;
    }

    public boolean getRequireTransportationGuide()
    {
        return requireTransportationGuide;
    }

    public String getRoute()
    {
        return route;
    }

    public long getStatusDate()
    {
        return statusDate;
    }

    public int getTransportTypeId()
    {
        return transportTypeId;
    }

    public int getUserId()
    {
        return userId;
    }

    public long getVersion()
    {
        return version;
    }

    /**
     * Origin and destination are checked before the intermediate list, so an id shared by origin
     * and a waypoint resolves to origin. Both must be non-null because their ids are read
     * unconditionally. waypoints is read only when neither matches, and must then be non-null.
     * Example: with origin id 1, destination id 9 and waypoints 4 and 5, asking for 5 skips both
     * ends and returns the second list entry, while asking for 6 returns null.
     */
    public Waypoint getWaypointWithId(int waypointId)
    {
        if (waypointId == origin.getWaypointId())
        {
            return origin;
        }
        if (waypointId == destination.getWaypointId())
        {
            return destination;
        }

        for (Waypoint waypoint : waypoints)
        {
            if (waypoint.getWaypointId() == waypointId)
            {
                return waypoint;
            }
        }
        return null;
    }

    public List<Waypoint> getWaypoints()
    {
        return waypoints;
    }

    public void setCourierId(int courierId)
    {
        this.courierId = courierId;
    }

    public void setCreationDate(long creationDate)
    {
        this.creationDate = creationDate;
    }

    public void setDeliveryId(int deliveryId)
    {
        this.deliveryId = deliveryId;
    }

    public void setDeliveryReference(String deliveryReference)
    {
        this.deliveryReference = deliveryReference;
    }

    public void setDeliveryStatusId(int deliveryStatusId)
    {
        this.deliveryStatusId = deliveryStatusId;
    }

    public void setDeliveryTypeId(int deliveryTypeId)
    {
        this.deliveryTypeId = deliveryTypeId;
    }

    public void setDestination(Waypoint destination)
    {
        this.destination = destination;
    }

    public void setDistance(int distance)
    {
        this.distance = distance;
    }

    public void setDistributionCenter(String distributionCenter)
    {
        this.distributionCenter = distributionCenter;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }

    /**
     * Stores the list reference itself, so getObjectWithId and getObjects see any later changes
     * made through it.
     */
    public void setObjects(List<DeliveryObject> objects)
    {

        this.objects = objects;
    }

    public void setOrigin(Waypoint origin)
    {
        this.origin = origin;
    }

    public void setPrice(Double price)
    {
        this.price = price;
    }

    public void setRatingClient(Integer ratingClient)
    {
        this.ratingClient = ratingClient;
    }

    public void setRatingCourier(Integer ratingCourier)
    {
        this.ratingCourier = ratingCourier;
    }

    public void setRatingNotesClient(String ratingNotesClient)
    {
        this.ratingNotesClient = ratingNotesClient;
    }

    public void setRatingNotesCourier(String ratingNotesCourier)
    {
        this.ratingNotesCourier = ratingNotesCourier;
    }

    public void setRequireTransportationGuide(boolean requireTransportationGuide)
    {
        this.requireTransportationGuide = requireTransportationGuide;
    }

    public void setRoute(String route)
    {
        this.route = route;
    }

    public void setStatusDate(long statusDate)
    {
        this.statusDate = statusDate;
    }

    public void setTransportTypeId(int transportTypeId)
    {
        this.transportTypeId = transportTypeId;
    }

    public void setUserId(int userId)
    {
        this.userId = userId;
    }

    public void setVersion(long version)
    {
        this.version = version;
    }

    public void setWaypoints(List<Waypoint> waypoints)
    {
        this.waypoints = waypoints;
    }

    /**
     * Arguments are positional and follow field order. Several adjacent ints (ids, distance,
     * duration) and longs (dates, version) share a type, so a swapped pair still compiles and
     * lands in the wrong fields.
     */
    public Delivery(int deliveryId, int deliveryTypeId, int transportTypeId, int userId, int deliveryStatusId, String deliveryReference, Waypoint origin, List<Waypoint> waypoints, Waypoint destination, List<DeliveryObject> objects, int courierId, Double price, int distance, int duration, String route, Integer ratingClient, String ratingNotesClient, Integer ratingCourier, String ratingNotesCourier, String distributionCenter, long creationDate, long statusDate, long version, boolean requireTransportationGuide)
    {
        this.deliveryId = deliveryId;
        this.deliveryTypeId = deliveryTypeId;
        this.transportTypeId = transportTypeId;
        this.userId = userId;
        this.deliveryStatusId = deliveryStatusId;
        this.deliveryReference = deliveryReference;
        this.origin = origin;
        this.waypoints = waypoints;
        this.destination = destination;
        this.objects = objects;
        this.courierId = courierId;
        this.price = price;
        this.distance = distance;
        this.duration = duration;
        this.route = route;
        this.ratingClient = ratingClient;
        this.ratingNotesClient = ratingNotesClient;
        this.ratingCourier = ratingCourier;
        this.ratingNotesCourier = ratingNotesCourier;
        this.distributionCenter = distributionCenter;
        this.creationDate = creationDate;
        this.statusDate = statusDate;
        this.version = version;
        this.requireTransportationGuide = requireTransportationGuide;
    }
}
