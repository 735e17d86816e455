/*
 * Holds the data of one waypoint: ids and a status id, an address made of components, travel and
 * stop figures, four dates stored as long, a position, contact and position-check objects, a
 * rating with notes, a list of object actions and an OTP code with its validation state. Gson
 * fills it from JSON through the @SerializedName keys, or through the field name where no key is
 * given. Waypoint$$Parcelable rebuilds it through the all-arguments constructor. Every accessor
 * reads or replaces a field directly, with no checks and no copies, so a list passed in or handed
 * out stays shared with the caller.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Waypoint {

    /**
     * JSON key waypoint_id; as a primitive it stays 0 when the key is absent.
     */
    @SerializedName("waypoint_id") private int waypointId;
    @SerializedName("waypoint_reference") private String waypointReference;

    @SerializedName("waypoint_status_id") private int waypointStatusId;

    private List<AddressComponent> address;

    /**
     * Key signature; false when absent. Parcelled as 1 or 0.
     */
    private boolean signature;

    /**
     * The _est and _real JSON keys map to the Estimated and Real fields, which keep the two values
     * side by side.
     */
    @SerializedName("travel_distance") private double travelDistance;
    @SerializedName("travel_time_est") private double travelTimeEstimated;
    @SerializedName("travel_time_real") private double travelTimeReal;

    /**
     * Four dates held as plain long values. A missing key leaves 0, which cannot be told apart
     * from an explicit 0.
     */
    @SerializedName("checkin_date") private long checkinDate;
    @SerializedName("checkout_date") private long checkoutDate;
    @SerializedName("creation_date") private long creationDate;
    @SerializedName("status_date") private long statusDate;

    /**
     * Key position. It is parcelled as a self-describing Parcelable, not through the identity
     * collection.
     */
    private Location position;

    @SerializedName("stop_duration_est") private double stopDurationEstimated;
    @SerializedName("stop_duration_real") private double stopDurationReal;

    /**
     * Parcelled through the shared identity collection, so one ContactInformation referenced twice
     * in the same parcel comes back as one object.
     */
    private ContactInformation contact;

    @SerializedName("position_chk") private PositionCheck positionCheck;

    private String notes;

    /**
     * Boxed, so an absent rating stays null instead of 0. The parcel writes a -1 flag for null.
     */
    private Integer rating;
    @SerializedName("rating_notes") private String ratingNotes;

    /**
     * JSON key object_actions. The list is stored and returned by reference, never copied.
     */
    @SerializedName("object_actions") private List<WaypointObjectAction> objectActions;


    @SerializedName("otp_code") private String otpCode;
    /**
     * Boxed Boolean with three states: true, false, or null when the key is absent or null.
     */
    @SerializedName("otp_validated") private Boolean otpValidated;

    /**
     * Leaves every field at its default of 0, false or null until Gson or the setters fill it.
     */
    public Waypoint() {
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this Waypoint.
     */
    public List<AddressComponent> getAddress() {
        return address;
    }

    public long getCheckinDate() {
        return checkinDate;
    }

    public long getCheckoutDate() {
        return checkoutDate;
    }

    public ContactInformation getContact() {
        return contact;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public String getNotes() {
        return notes;
    }

    public List<WaypointObjectAction> getObjectActions() {
        return objectActions;
    }

    public String getOtpCode() {
        return otpCode;
    }

    /**
     * May return null as well as true or false.
     */
    public Boolean getOtpValidated() {
        return otpValidated;
    }

    public Location getPosition() {
        return position;
    }

    public PositionCheck getPositionCheck() {
        return positionCheck;
    }

    /**
     * May return null; callers that unbox it must check first.
     */
    public Integer getRating() {
        return rating;
    }

    public String getRatingNotes() {
        return ratingNotes;
    }

    public long getStatusDate() {
        return statusDate;
    }

    public double getStopDurationEstimated() {
        return stopDurationEstimated;
    }

    public double getStopDurationReal() {
        return stopDurationReal;
    }

    public double getTravelDistance() {
        return travelDistance;
    }

    public double getTravelTimeEstimated() {
        return travelTimeEstimated;
    }

    public double getTravelTimeReal() {
        return travelTimeReal;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public String getWaypointReference() {
        return waypointReference;
    }

    public int getWaypointStatusId() {
        return waypointStatusId;
    }

    public boolean isSignature() {
        return signature;
    }

    /**
     * Keeps the given list by reference, including null.
     */
    public void setAddress(List<AddressComponent> address) {
        this.address = address;
    }

    public void setCheckinDate(long checkinDate) {
        this.checkinDate = checkinDate;
    }

    public void setCheckoutDate(long checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public void setContact(ContactInformation contact) {
        this.contact = contact;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Keeps the given list by reference. A null here is parcelled as -1, and an empty list as 0.
     */
    public void setObjectActions(List<WaypointObjectAction> objectActions) {
        this.objectActions = objectActions;
    }

    public void setOtpCode(String otpCode) {
        this.otpCode = otpCode;
    }

    public void setOtpValidated(Boolean otpValidated) {
        this.otpValidated = otpValidated;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    public void setPositionCheck(PositionCheck positionCheck) {
        this.positionCheck = positionCheck;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setRatingNotes(String ratingNotes) {
        this.ratingNotes = ratingNotes;
    }

    public void setSignature(boolean signature) {
        this.signature = signature;
    }

    public void setStatusDate(long statusDate) {
        this.statusDate = statusDate;
    }

    public void setStopDurationEstimated(double stopDurationEstimated) {
        this.stopDurationEstimated = stopDurationEstimated;
    }

    public void setStopDurationReal(double stopDurationReal) {
        this.stopDurationReal = stopDurationReal;
    }

    public void setTravelDistance(double travelDistance) {
        this.travelDistance = travelDistance;
    }

    public void setTravelTimeEstimated(double travelTimeEstimated) {
        this.travelTimeEstimated = travelTimeEstimated;
    }

    public void setTravelTimeReal(double travelTimeReal) {
        this.travelTimeReal = travelTimeReal;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    public void setWaypointReference(String waypointReference) {
        this.waypointReference = waypointReference;
    }

    public void setWaypointStatusId(int waypointStatusId) {
        this.waypointStatusId = waypointStatusId;
    }

    /**
     * Assigns every field in one step, and Waypoint$$Parcelable.read calls it with arguments in
     * exactly this order. Several adjacent parameters share a type, for example the three travel
     * doubles and the four long dates, so a swapped argument compiles without error.
     */
    public Waypoint(int waypointId, String waypointReference, int waypointStatusId, List<AddressComponent> address, boolean signature, double travelDistance, double travelTimeEstimated, double travelTimeReal, long checkinDate, long checkoutDate, long creationDate, long statusDate, Location position, double stopDurationEstimated, double stopDurationReal, ContactInformation contact, PositionCheck positionCheck, String notes, Integer rating, String ratingNotes, List<WaypointObjectAction> objectActions, String otpCode, Boolean otpValidated) {
        this.waypointId = waypointId;
        this.waypointReference = waypointReference;
        this.waypointStatusId = waypointStatusId;
        this.address = address;
        this.signature = signature;
        this.travelDistance = travelDistance;
        this.travelTimeEstimated = travelTimeEstimated;
        this.travelTimeReal = travelTimeReal;
        this.checkinDate = checkinDate;
        this.checkoutDate = checkoutDate;
        this.creationDate = creationDate;
        this.statusDate = statusDate;
        this.position = position;
        this.stopDurationEstimated = stopDurationEstimated;
        this.stopDurationReal = stopDurationReal;
        this.contact = contact;
        this.positionCheck = positionCheck;
        this.notes = notes;
        this.rating = rating;
        this.ratingNotes = ratingNotes;
        this.objectActions = objectActions;
        this.otpCode = otpCode;
        this.otpValidated = otpValidated;
    }
}
