/*
 * Carries an action id and its text, a status id, an optional rejection motive id and a version
 * number. Gson maps them to JSON through the @SerializedName keys, and version through its field
 * name.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class WaypointObjectActionStatusUpdateBody {

    @SerializedName("action_id") private int actionId;
    @SerializedName("action") private String action;
    @SerializedName("status_id") private int statusId;
    /**
     * Boxed, so a body without a rejection motive reads null.
     */
    @SerializedName("rejection_motive_id") private Integer rejectionMotiveId;
    private int version;

    /**
     * Leaves rejectionMotiveId and action null and the other numbers 0.
     */
    public WaypointObjectActionStatusUpdateBody() {
    }

    public String getAction() {
        return action;
    }

    public int getActionId() {
        return actionId;
    }

    public Integer getRejectionMotiveId() {
        return rejectionMotiveId;
    }

    public int getStatusId() {
        return statusId;
    }

    public int getVersion() {
        return version;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setActionId(int actionId) {
        this.actionId = actionId;
    }

    public void setRejectionMotiveId(Integer rejectionMotiveId) {
        this.rejectionMotiveId = rejectionMotiveId;
    }

    public void setStatusId(int statusId) {
        this.statusId = statusId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * statusId arrives as an Integer and is unboxed into the int field.
     * WaypointObjectActionStatusUpdateBody$$Parcelable.read passes its primitive value through
     * this path.
     */
    public WaypointObjectActionStatusUpdateBody(int actionId, String action, Integer statusId, Integer rejectionMotiveId, int version) {
        this.actionId = actionId;
        this.action = action;
        this.statusId = statusId;
        this.rejectionMotiveId = rejectionMotiveId;
        this.version = version;
    }
}
