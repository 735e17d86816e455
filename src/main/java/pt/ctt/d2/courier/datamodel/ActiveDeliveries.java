/*
 * Holds the two delivery lists that Gson fills from the pending_deliveries and assigned_deliveries
 * JSON keys. ActiveDeliveriesTask passes an instance of it to its callback after the server
 * accepts the courier's location.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveDeliveries {

    @SerializedName("pending_deliveries")
    private List<Delivery> pendingDeliveries;

    @SerializedName("assigned_deliveries")
    private List<Delivery> assignedDeliveries;

    /**
     * Gson can build through this constructor; a key missing from the JSON leaves its list null
     * rather than empty, so readers of either getter must handle null.
     */
    public ActiveDeliveries() {
    }

    public ActiveDeliveries(List<Delivery> pendingDeliveries, List<Delivery> assignedDeliveries) {
        this.pendingDeliveries = pendingDeliveries;
        this.assignedDeliveries = assignedDeliveries;
    }

    public List<Delivery> getAssignedDeliveries() {
        return assignedDeliveries;
    }

    public List<Delivery> getPendingDeliveries() {
        return pendingDeliveries;
    }

    public void setAssignedDeliveries(List<? extends Delivery> assignedDeliveries) {
        this.assignedDeliveries = (List<Delivery>)assignedDeliveries;
    }

    public void setPendingDeliveries(List<? extends Delivery> pendingDeliveries) {
        this.pendingDeliveries = (List<Delivery>)pendingDeliveries;
    }

}
