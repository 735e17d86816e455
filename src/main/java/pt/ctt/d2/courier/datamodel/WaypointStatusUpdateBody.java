/*
 * Body of a waypoint status update: status id, a position, an address component list, contact
 * details, free-text notes, an optional rating with its own notes, a signature and a version. Gson
 * renames waypointStatusId and ratingNotes to snake_case keys, and other fields use their own
 * names. There is no no-argument constructor, so each instance, including one rebuilt from a
 * parcel, goes through the nine-argument constructor.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WaypointStatusUpdateBody {
    @SerializedName("waypoint_status_id")
    private int waypointStatusId;
    private Location position;
    private List<AddressComponent> address;
    private ContactInformation contact;
    private String notes;
    /**
     * This is an Integer rather than an int so an absent rating can be null. The parcel wrapper
     * writes a presence marker for it.
     */
    private Integer rating;
    @SerializedName("rating_notes")
    private String ratingNotes;
    private Signature signature;
    private int version;

    public WaypointStatusUpdateBody(int waypointStatusId, Location position, List<AddressComponent> address, ContactInformation contact, String notes, Integer rating, String ratingNotes, Signature signature, int version) {
        this.waypointStatusId = waypointStatusId;
        this.position = position;
        // The list reference is stored as given, not copied, so later changes to the caller's list
        // show through getAddress.
        this.address = address;
        this.contact = contact;
        this.notes = notes;
        this.rating = rating;
        this.ratingNotes = ratingNotes;
        this.signature = signature;
        this.version = version;
    }

    public List<AddressComponent> getAddress() {
        return this.address;
    }

    public ContactInformation getContact() {
        return this.contact;
    }

    public String getNotes() {
        return this.notes;
    }

    public Location getPosition() {
        return this.position;
    }

    public Integer getRating() {
        return this.rating;
    }

    public String getRatingNotes() {
        return this.ratingNotes;
    }

    public Signature getSignature() {
        return this.signature;
    }

    public int getVersion() {
        return this.version;
    }

    public int getWaypointStatusId() {
        return this.waypointStatusId;
    }

    public void setAddress(List<AddressComponent> address) {
        this.address = address;
    }

    public void setContact(ContactInformation contact) {
        this.contact = contact;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPosition(Location position) {
        this.position = position;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public void setRatingNotes(String ratingNotes) {
        this.ratingNotes = ratingNotes;
    }

    public void setSignature(Signature signature) {
        this.signature = signature;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setWaypointStatusId(int waypointStatusId) {
        this.waypointStatusId = waypointStatusId;
    }
}
