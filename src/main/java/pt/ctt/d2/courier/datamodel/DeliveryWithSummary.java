package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A Delivery plus the summary values the server sends with it. When Gson fills it through the
 * no-argument constructor, any absent key leaves its field at 0, 0.0 or null.
 */
public class DeliveryWithSummary extends Delivery {
    /**
     * This is set separately from the id passed to Delivery, so the two values can differ.
     */
    @SerializedName("id_delivery")
    private int summaryDeliveryId;
    @SerializedName("latitude")
    private double summaryLatitude;
    @SerializedName("longitude")
    private double summaryLongitude;
    @SerializedName("waypoints_count")
    private int waypointsCount;
    @SerializedName("estimated_duration_mins")
    private int estimatedDurationMins;
    /**
     * This is null when the key is missing, so callers must check before iterating.
     */
    @SerializedName("object_types")
    private List<DeliveryObjectTypeAggregate> objectTypes;
    @SerializedName("streets_start_end")
    private StreetsStartEnd streetsStartEnd;

    public DeliveryWithSummary() {
    }

    public int getEstimatedDurationMins() {
        return estimatedDurationMins;
    }

    public List<DeliveryObjectTypeAggregate> getObjectTypes() {
        return objectTypes;
    }

    public StreetsStartEnd getStreetsStartEnd() {
        return streetsStartEnd;
    }

    public int getSummaryDeliveryId() {
        return summaryDeliveryId;
    }

    public double getSummaryLatitude() {
        return summaryLatitude;
    }

    public double getSummaryLongitude() {
        return summaryLongitude;
    }

    public int getWaypointsCount() {
        return waypointsCount;
    }

    public void setEstimatedDurationMins(int estimatedDurationMins) {
        this.estimatedDurationMins = estimatedDurationMins;
    }

    public void setObjectTypes(List<DeliveryObjectTypeAggregate> objectTypes) {
        this.objectTypes = objectTypes;
    }

    public void setStreetsStartEnd(StreetsStartEnd streetsStartEnd) {
        this.streetsStartEnd = streetsStartEnd;
    }

    public void setSummaryDeliveryId(int summaryDeliveryId) {
        this.summaryDeliveryId = summaryDeliveryId;
    }

    public void setSummaryLatitude(double summaryLatitude) {
        this.summaryLatitude = summaryLatitude;
    }

    public void setSummaryLongitude(double summaryLongitude) {
        this.summaryLongitude = summaryLongitude;
    }

    public void setWaypointsCount(int waypointsCount) {
        this.waypointsCount = waypointsCount;
    }

    /**
     * canRefuseDelivery is the last parameter here but is passed to super right after expire_on.
     * Keep this mapping when reordering either signature.
     */
    public DeliveryWithSummary(int id, int type, int code_type, int priority, int counter, String clientInfo, Waypoint origin, List<Waypoint> stops, Waypoint destination, List<DeliveryObject> objects, int status, double welfare, int shipment_type, int status_objects, String pin, Integer deliveryOrder, String settlement_code, Integer waitingTime, String station_code, long created_on, long planed_on, long expire_on, int summaryDeliveryId, double summaryLatitude, double summaryLongitude, int waypointsCount, int estimatedDurationMins, List<DeliveryObjectTypeAggregate> objectTypes, StreetsStartEnd streetsStartEnd, boolean canRefuseDelivery) {
        super(id, type, code_type, priority, counter, clientInfo, origin, stops, destination, objects, status, welfare, shipment_type, status_objects, pin, deliveryOrder, settlement_code, waitingTime, station_code, created_on, planed_on, expire_on, canRefuseDelivery);
        this.summaryDeliveryId = summaryDeliveryId;
        this.summaryLatitude = summaryLatitude;
        this.summaryLongitude = summaryLongitude;
        this.waypointsCount = waypointsCount;
        this.estimatedDurationMins = estimatedDurationMins;
        // The caller's list is stored by reference, so later changes to it show through
        // getObjectTypes.
        this.objectTypes = objectTypes;
        this.streetsStartEnd = streetsStartEnd;
    }
}
