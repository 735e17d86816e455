/*
 * Holds an authentication token response: access token, token type, expiry, a second token under
 * accessTokenLegacy, a user id and an account id. Gson reads each field from its key, and for
 * access_token and token_type it also accepts the camelCase alternates.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class Token {

    /**
     * alternate lets either key fill the field when reading; Gson always writes the primary name,
     * access_token.
     */
    @SerializedName(value = "access_token", alternate = "accessToken")
    private String accessToken;


    @SerializedName(value = "token_type", alternate = "tokenType")
    private String tokenType;
    /**
     * Stored as received with no base time, so a caller that needs the moment of expiry must note
     * when the token arrived.
     */
    @SerializedName("expires_in")
    private long expiresIn;
    /**
     * Its key is the same as the field name, so renaming the field alone leaves parsing intact.
     */
    @SerializedName("accessTokenLegacy")
    private String accessTokenLegacy;
    @SerializedName("user_id")
    private int userId;
    @SerializedName("account_id")
    private int accountId;

    public Token() {
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getAccessTokenLegacy() {
        return accessTokenLegacy;
    }

    public int getAccountId() {
        return accountId;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getTokenType() {
        return tokenType;
    }

    public int getUserId() {
        return userId;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAccessTokenLegacy(String accessTokenLegacy) {
        this.accessTokenLegacy = accessTokenLegacy;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Leaves accessTokenLegacy null and accountId 0.
     */
    public Token(String accessToken, String tokenType, long expiresIn, int userId) {
        this.accessToken = accessToken;
        this.tokenType = tokenType;
        this.expiresIn = expiresIn;
        this.userId = userId;
    }
}
