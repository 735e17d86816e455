/*
 * Extends Delivery with summary data read from JSON by Gson: a separate delivery id and coordinate
 * pair, a waypoint count, an estimated duration in minutes, per-object-type aggregates and the
 * start and end street names. Each SerializedName fixes the JSON key a field maps to, so renaming
 * a Java field keeps the wire format, while changing a SerializedName value breaks parsing.
 * Instances are either filled by Gson through the no-argument constructor, or built whole by the
 * long constructor, which hands its first 24 arguments to Delivery and keeps the remaining seven.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeliveryWithSummary extends Delivery {
    /**
     * Stored apart from the deliveryId handed to Delivery, so both values are kept even when they
     * differ.
     */
    @SerializedName("id_delivery")
    private int summaryDeliveryId;
    @SerializedName("latitude")
    private double summaryLatitude;
    @SerializedName("longitude")
    private double summaryLongitude;
    /**
     * A count taken as supplied by the JSON, not computed from Delivery's waypoint list; nothing
     * here keeps the two in step.
     */
    @SerializedName("waypoints_count")
    private int waypointsCount;
    /**
     * Whole minutes, held separately from the duration argument passed to Delivery.
     */
    @SerializedName("estimated_duration_mins")
    private int estimatedDurationMins;
    /**
     * Stays null when the JSON omits object_types, since absent keys leave fields at their
     * defaults.
     */
    @SerializedName("object_types")
    private List<DeliveryObjectTypeAggregate> objectTypes;
    @SerializedName("streets_start_end")
    private StreetsStartEnd streetsStartEnd;

    /**
     * Lets Gson create an empty instance before filling fields; all numbers then start at 0 and
     * the references at null.
     */
    public DeliveryWithSummary() {
    }

    public int getEstimatedDurationMins() {
        return estimatedDurationMins;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object.
     */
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
     * Takes Delivery's parameters in Delivery's order, then the summary fields.
     */
    public DeliveryWithSummary(int deliveryId, int deliveryTypeId, int transportTypeId, int userId, int deliveryStatusId, String deliveryReference, Waypoint origin, List<Waypoint> waypoints, Waypoint destination, List<DeliveryObject> objects, int courierId, Double price, int distance, int duration, String route, Integer ratingClient, String ratingNotesClient, Integer ratingCourier, String ratingNotesCourier, String distributionCenter, long creationDate, long statusDate, long version, boolean requireTransportationGuide, int summaryDeliveryId, double summaryLatitude, double summaryLongitude, int waypointsCount, int estimatedDurationMins, List<DeliveryObjectTypeAggregate> objectTypes, StreetsStartEnd streetsStartEnd) {
        // Java requires super to run first, and the argument order must match Delivery's
        // constructor exactly: several neighbours share a type, for example int distance and int
        // duration, so a swap would compile silently.
        super(deliveryId, deliveryTypeId, transportTypeId, userId, deliveryStatusId, deliveryReference, origin, waypoints, destination, objects, courierId, price, distance, duration, route, ratingClient, ratingNotesClient, ratingCourier, ratingNotesCourier, distributionCenter, creationDate, statusDate, version, requireTransportationGuide);
        this.summaryDeliveryId = summaryDeliveryId;
        this.summaryLatitude = summaryLatitude;
        this.summaryLongitude = summaryLongitude;
        this.waypointsCount = waypointsCount;
        this.estimatedDurationMins = estimatedDurationMins;
        this.objectTypes = objectTypes;
        this.streetsStartEnd = streetsStartEnd;
    }
}
