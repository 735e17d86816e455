/*
 * Request body that Gson writes as a single callcenter field holding the given contact string.
 * There is no no-argument constructor, so in code the object can only be created through the
 * one-argument constructor.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class ContactCenterContactBody {

    @SerializedName("callcenter")
    private String callCenterContact;

    public ContactCenterContactBody(String callCenterContact) {
        this.callCenterContact = callCenterContact;
    }

    public String getCallCenterContact() {
        return callCenterContact;
    }

    public void setCallCenterContact(String callCenterContact) {
        this.callCenterContact = callCenterContact;
    }

}
