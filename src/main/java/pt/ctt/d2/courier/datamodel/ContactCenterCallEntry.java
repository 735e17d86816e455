/*
 * Describes one contact a user can call: a type, a label and a number. It also carries a waypoint
 * id, which the three-argument constructor leaves at 0 and which the four-argument constructor or
 * setWaypointId fills in.
 */
package pt.ctt.d2.courier.datamodel;

public class ContactCenterCallEntry {

    private ContactCenterCallEntryType type;
    private String description;
    private String number;

    /**
     * Defaults to 0 when no waypoint is given, so getWaypointId cannot tell a missing waypoint
     * from a real id of 0.
     */
    private int waypointId;

    public ContactCenterCallEntry() {
    }

    public ContactCenterCallEntry(ContactCenterCallEntryType type, String description, String number) {
        this.type = type;
        this.description = description;
        this.number = number;
    }

    public ContactCenterCallEntry(ContactCenterCallEntryType type, String description, String number, int waypointId) {
        this.type = type;
        this.description = description;
        this.number = number;
        this.waypointId = waypointId;
    }

    public String getDescription() {
        return description;
    }

    public String getNumber() {
        return number;
    }

    public ContactCenterCallEntryType getType() {
        return type;
    }

    public int getWaypointId() {
        return waypointId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setType(ContactCenterCallEntryType type) {
        this.type = type;
    }

    public void setWaypointId(int waypointId) {
        this.waypointId = waypointId;
    }

    /**
     * Marks an entry as a client, the call center or a waypoint; the type does not force the
     * waypoint id to be set.
     */
    public enum ContactCenterCallEntryType {
        CLIENT,
        CALL_CENTER,
        WAYPOINT
    }

}
