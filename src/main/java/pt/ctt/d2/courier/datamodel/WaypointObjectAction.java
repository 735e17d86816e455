/*
 * Holds one action on an object at a waypoint: an object id and reference, an action id with its
 * text, a status id and a rejection motive id. Gson reads all six from JSON through the
 * @SerializedName keys.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class WaypointObjectAction {

    @SerializedName("object_id") private int objectId;
    @SerializedName("object_reference") private String objectReference;

    @SerializedName("object_action_id") private int objectActionId;
    @SerializedName("object_action") private String objectAction;

    @SerializedName("object_status_id") private int objectStatusId;

    /**
     * A primitive int, so an absent rejection_motive_id reads 0 and cannot be told apart from an
     * explicit 0. WaypointObjectActionStatusUpdateBody keeps its counterpart boxed.
     */
    @SerializedName("rejection_motive_id") private int rejectionMotiveId;

    /**
     * Leaves the ints at 0 and the strings null until they are set.
     */
    public WaypointObjectAction() {
    }

    public String getObjectAction() {
        return objectAction;
    }

    public int getObjectActionId() {
        return objectActionId;
    }

    public int getObjectId() {
        return objectId;
    }

    public String getObjectReference() {
        return objectReference;
    }

    public int getObjectStatusId() {
        return objectStatusId;
    }

    public int getRejectionMotiveId() {
        return rejectionMotiveId;
    }

    public void setObjectAction(String objectAction) {
        this.objectAction = objectAction;
    }

    public void setObjectActionId(int objectActionId) {
        this.objectActionId = objectActionId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public void setObjectReference(String objectReference) {
        this.objectReference = objectReference;
    }

    public void setObjectStatusId(int objectStatusId) {
        this.objectStatusId = objectStatusId;
    }

    public void setRejectionMotiveId(int rejectionMotiveId) {
        this.rejectionMotiveId = rejectionMotiveId;
    }

    /**
     * The parameter order is the parcel's field order, and WaypointObjectAction$$Parcelable.read
     * relies on it. objectId, objectActionId, objectStatusId and rejectionMotiveId are all int, so
     * a swap still compiles.
     */
    public WaypointObjectAction(int objectId, String objectReference, int objectActionId, String objectAction, int objectStatusId, int rejectionMotiveId) {
        this.objectId = objectId;
        this.objectReference = objectReference;
        this.objectActionId = objectActionId;
        this.objectAction = objectAction;
        this.objectStatusId = objectStatusId;
        this.rejectionMotiveId = rejectionMotiveId;
    }
}
