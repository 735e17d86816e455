package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The person to meet at a waypoint.
 */
public class ContactInformation {
    private String name;
    @SerializedName("phone_number")
    private String phoneNumber;

    public ContactInformation() {
    }

    /**
     * ContactInformation$$Parcelable.read passes its values in this order.
     */
    public ContactInformation(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
