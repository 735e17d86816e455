/*
 * Pairs push info with a location, which Gson writes under the JSON keys push_info and position.
 * ActiveDeliveriesTask sends it as the JSON body of its setCourierAvailable request.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class CourierLocationInfo {

    @SerializedName("push_info")
    private PushInfo pushInfo;

    /**
     * The Java name location maps to the JSON key position, so renaming the field does not change
     * the wire format.
     */
    @SerializedName("position")
    private Location location;

    public CourierLocationInfo(PushInfo pushInfo, Location location) {
        this.pushInfo = pushInfo;
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }

    public PushInfo getPushInfo() {
        return pushInfo;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setPushInfo(PushInfo pushInfo) {
        this.pushInfo = pushInfo;
    }

}
