/*
 * Describes a rejection reason with an id, description text, an action id and an active flag; Gson
 * maps id, description and active by their field names and actionId from id_action.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class RejectionMotive {

    /**
     * Fields without SerializedName use their Java names as JSON keys, so renaming them changes
     * the wire format.
     */
    private int id;
    private String description;
    @SerializedName("id_action")
    private int actionId;
    private boolean active;

    public RejectionMotive() {
    }

    public int getActionId() {
        return actionId;
    }

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * RejectionMotive$$Parcelable.read calls this with its arguments in this order.
     */
    public RejectionMotive(int id, String description, int actionId, boolean active) {
        this.id = id;
        this.description = description;
        this.actionId = actionId;
        this.active = active;
    }
}
