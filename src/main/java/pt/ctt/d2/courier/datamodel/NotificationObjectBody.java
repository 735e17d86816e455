/*
 * Describes a notification about a delivery and one of its waypoints: a type id, free message text
 * and a position, serialised by Gson under snake_case keys. It is built either whole through the
 * five-argument constructor, or empty and then filled through its setters.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class NotificationObjectBody {
    @SerializedName("delivery_id")
    private int deliveryId;
    @SerializedName("waypoint_id")
    private int waypointId;
    /**
     * A plain int with no range check, sent as given.
     */
    @SerializedName("notification_type_id")
    private int notificationTypeId;
    @SerializedName("notification_message")
    private String notificationMessage;
    /**
     * Resolves to the Location type in this package, not android.location.Location, because
     * nothing imports the latter.
     */
    @SerializedName("position")
    private Location position;


    /**
     * deliveryId comes before waypointId and both are int, so passing them swapped compiles
     * without warning.
     */
    public NotificationObjectBody(int deliveryId, int waypointId, int notificationTypeId, String notificationMessage, Location position) {
        this.deliveryId = deliveryId;
        this.waypointId = waypointId;
        this.notificationTypeId = notificationTypeId;
        this.notificationMessage = notificationMessage;
        this.position = position;
    }

    public int getDeliveryId() {
        return deliveryId;
    }

    public String getNotificationMessage() {
        return notificationMessage;
    }

    public int getNotificationTypeId() {
        return notificationTypeId;
    }

    public Location getPosition() {
        return position;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setDeliveryId(int deliveryId) {
        this.deliveryId = deliveryId;
    }

    public void setNotificationMessage(String notificationMessage) {
        this.notificationMessage = notificationMessage;
    }

    public void setNotificationTypeId(int notificationTypeId) {
        this.notificationTypeId = notificationTypeId;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    /**
     * Starts empty for Gson or for setters; the ints then read 0 and the message and position are
     * null.
     */
    public NotificationObjectBody() {
    }
}
