/*
 * Describes one transport registered to a user, mapped by Gson from JSON keys such as
 * registration_id and transport_type_id. Both the type and its status are stored as raw int ids.
 * TransportType.fromInteger and TransportTypeStatus.fromInteger can decode them and return null
 * for unknown values, but this class does no conversion itself.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class UserTransportType {

    @SerializedName("registration_id")
    private String registrationId;
    private String description;
    /**
     * Only the values 1 to 4 map to a TransportType constant.
     */
    @SerializedName("transport_type_id")
    private int transportTypeId;
    /**
     * This field has no annotation, so its JSON key is current. When the key is absent, it stays
     * at the false set by the no-argument constructor.
     */
    private boolean current;
    /**
     * Only the values 1 to 3 map to a TransportTypeStatus constant.
     */
    @SerializedName("transport_type_status_id")
    private int transportTypeStatusId;
    @SerializedName("creation_date")
    private long creationDate;
    @SerializedName("status_date")
    private long statusDate;

    public long getCreationDate() {
        return creationDate;
    }

    public String getDescription() {
        return description;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public long getStatusDate() {
        return statusDate;
    }

    public int getTransportTypeId() {
        return transportTypeId;
    }

    public int getTransportTypeStatusId() {
        return transportTypeStatusId;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public void setStatusDate(long statusDate) {
        this.statusDate = statusDate;
    }

    public void setTransportTypeId(int transportTypeId) {
        this.transportTypeId = transportTypeId;
    }

    public void setTransportTypeStatusId(int transportTypeStatusId) {
        this.transportTypeStatusId = transportTypeStatusId;
    }

    /**
     * Takes seven positional parameters in field order. The two longs and the two Strings sit next
     * to values of the same type, so swapped arguments still compile.
     */
    public UserTransportType(String registrationId, String description, int transportTypeId, boolean current, int transportTypeStatusId, long creationDate, long statusDate) {
        this.registrationId = registrationId;
        this.description = description;
        this.transportTypeId = transportTypeId;
        this.current = current;
        this.transportTypeStatusId = transportTypeStatusId;
        this.creationDate = creationDate;
        this.statusDate = statusDate;
    }

    /**
     * Leaves the numbers at 0, the strings null and current false until setters or Gson fill them.
     */
    public UserTransportType() {
    }
}
