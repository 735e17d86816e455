/*
 * Holds a push id string and an integer push type, read from push_id and push_type.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * With no explicit constructor, Java supplies the public no-argument one.
 */
public class PushInfo {
    @SerializedName("push_id")
    private String pushId;
    @SerializedName("push_type")
    private int pushType;


    public String getPushId() {
        return pushId;
    }

    public int getPushType() {
        return pushType;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setPushType(int pushType) {
        this.pushType = pushType;
    }
}
