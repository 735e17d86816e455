package pt.ctt.d2.courier.datamodel;

import com.google.gson.u.c_2;

public class WaypointObjectActionStatusUpdateBody {

    @c_2("action_id") private int actionId;
    @c_2("action") private String action;
    @c_2("status_id") private int statusId;
    /**
     * Boxed, but getRejectionMotiveId returns int, so calling it while this is null throws
     * NullPointerException.
     */
    @c_2("rejection_motive_id") private Integer rejectionMotiveId;
    private int version;

    public WaypointObjectActionStatusUpdateBody() {
    }

    public String getAction() {
        return action;
    }

    public int getActionId() {
        return actionId;
    }

    public int getRejectionMotiveId() {
        return rejectionMotiveId;
    }

    /**
     * Boxes an int field, so this never returns null.
     */
    public Integer getStatusId() {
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

    public void setRejectionMotiveId(int rejectionMotiveId) {
        this.rejectionMotiveId = rejectionMotiveId;
    }

    /**
     * Unboxed into an int field, so a null argument throws NullPointerException.
     */
    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * statusId must not be null, since it is unboxed into an int. rejectionMotiveId may be null
     * here.
     */
    public WaypointObjectActionStatusUpdateBody(int actionId, String action, Integer statusId, Integer rejectionMotiveId, int version) {
        this.actionId = actionId;
        this.action = action;
        this.statusId = statusId;
        this.rejectionMotiveId = rejectionMotiveId;
        this.version = version;
    }
}
