/*
 * Holds one user account as Gson reads it from JSON or writes it out. @SerializedName maps
 * snake_case keys such as user_id and first_name onto camelCase fields. username, email and
 * version have no annotation, so their field names serve as keys. Type and status stay raw ints,
 * and neither getters nor setters validate or convert anything.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class User{
    @SerializedName("user_id")
    private int userId;
    /**
     * This is a plain int code. UserType declares ids 1 to 6, but this class never converts to it.
     */
    @SerializedName("user_type_id")
    private int userTypeId;
    private String username;
    @SerializedName("user_status_id")
    private int userStatusId;
    /**
     * creationDate and statusDate are stored as longs exactly as received, with no unit conversion
     * here.
     */
    @SerializedName("creation_date")
    private long creationDate;
    @SerializedName("status_date")
    private long statusDate;
    private String email;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("telephone_nr")
    private String telephoneNumber;
    @SerializedName("fiscal_id")
    private String fiscalId;
    /**
     * This field has no annotation, so its JSON key is version itself.
     */
    private int version;

    public long getCreationDate() {
        return creationDate;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFiscalId() {
        return fiscalId;
    }

    public String getLastName() {
        return lastName;
    }

    public long getStatusDate() {
        return statusDate;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public int getUserId() {
        return userId;
    }

    public int getUserStatusId() {
        return userStatusId;
    }

    public int getUserTypeId() {
        return userTypeId;
    }

    public String getUsername() {
        return username;
    }

    public int getVersion() {
        return version;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFiscalId(String fiscalId) {
        this.fiscalId = fiscalId;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setStatusDate(long statusDate) {
        this.statusDate = statusDate;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserStatusId(int userStatusId) {
        this.userStatusId = userStatusId;
    }

    public void setUserTypeId(int userTypeId) {
        this.userTypeId = userTypeId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Takes all twelve fields in declaration order. Adjacent parameters share types, such as the
     * two longs and the run of Strings from email to fiscalId, so swapped arguments like firstName
     * and lastName still compile.
     */
    public User(int userId, int userTypeId, String username, int userStatusId, long creationDate, long statusDate, String email, String firstName, String lastName, String telephoneNumber, String fiscalId, int version) {
        this.userId = userId;
        this.userTypeId = userTypeId;
        this.username = username;
        this.userStatusId = userStatusId;
        this.creationDate = creationDate;
        this.statusDate = statusDate;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.telephoneNumber = telephoneNumber;
        this.fiscalId = fiscalId;
        this.version = version;
    }

    /**
     * The no-argument constructor leaves ints and longs at 0 and Strings at null. Gson can build
     * an instance through it and then fill the fields from JSON.
     */
    public User() {

    }
}
