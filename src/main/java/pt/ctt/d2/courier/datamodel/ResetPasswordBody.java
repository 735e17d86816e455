/*
 * Carries a user id, a username and a redirect URL, written by Gson as user_id, username and
 * redirect_url.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class ResetPasswordBody {
    @SerializedName("redirect_url")
    private String redirectURL;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("username")
    private String username;


    /**
     * Parameters come as userId, username, redirectURL, not in field declaration order, so callers
     * must follow this signature.
     */
    public ResetPasswordBody(int userId, String username, String redirectURL) {

        this.userId = userId;
        this.username = username;
        this.redirectURL = redirectURL;
    }

    public String getRedirectURL() {
        return redirectURL;
    }

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public void setRedirectURL(String redirectURL) {
        this.redirectURL = redirectURL;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }


    /**
     * Leaves userId at 0 and both strings null.
     */
    public ResetPasswordBody() {
    }
}
