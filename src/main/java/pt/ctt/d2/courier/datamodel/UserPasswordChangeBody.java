/*
 * Carries a password-change request. Gson writes the old and new passwords under old_password and
 * new_password, along with an unannotated version, and the Parcelable wrapper moves the same three
 * fields through a Parcel.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class UserPasswordChangeBody {
    @SerializedName("old_password")
    private String oldPassword;
    @SerializedName("new_password")
    private String newPassword;
    private int version;

    /**
     * The Parcelable wrapper's read rebuilds instances through this constructor.
     */
    public UserPasswordChangeBody(String oldPassword, String newPassword, int version) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.version = version;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public String getOldPassword() {
        return oldPassword;
    }

    public int getVersion() {
        return version;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
