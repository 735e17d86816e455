package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * Request body for a profile update, with the keys User uses. A null value is left out of the
 * JSON, so a null email is not sent.
 */
public class UserInfoUpdateBody {
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("telephone_nr")
    private String telephoneNumber;
    private int version;

    public UserInfoUpdateBody(String email, String firstName, String lastName, String telephoneNumber, int version) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephoneNumber = telephoneNumber;
        this.version = version;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }
}
