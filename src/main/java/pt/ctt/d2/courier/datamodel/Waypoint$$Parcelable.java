/*
 * Converts a Waypoint to and from an Android Parcel one field at a time, so it can be passed
 * wherever Android expects a Parcelable. writeToParcel and CREATOR each start a fresh
 * IdentityCollection and hand it to write or read. Those methods pass the same collection down to
 * the ContactInformation, PositionCheck and WaypointObjectAction readers and writers, so an
 * instance reached twice within one parcel is written once and read back as one shared object.
 * AddressComponent and Location entries go through Parcel's own writeParcelable and readParcelable
 * and do not use that collection. The stream carries no field names, so read must consume values
 * in exactly the order write emits them.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class Waypoint$$Parcelable implements Parcelable, ParcelWrapper<Waypoint> {

    /**
     * Android calls this to rebuild the wrapper, and each call gets its own identity collection,
     * so ids never carry over from one parcel to another.
     */
    public static final Parcelable.Creator<Waypoint$$Parcelable> CREATOR = new Parcelable.Creator<Waypoint$$Parcelable>() {
        public Waypoint$$Parcelable createFromParcel(Parcel parcel) {
            return new Waypoint$$Parcelable(Waypoint$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public Waypoint$$Parcelable[] newArray(int size) {
            return new Waypoint$$Parcelable[size];
        }
    };
    /**
     * Wrapped instance, set by the constructor, serialised by writeToParcel and returned unchanged
     * by getParcel.
     */
    private Waypoint waypoint;

    public Waypoint$$Parcelable(Waypoint waypoint) {
        this.waypoint = waypoint;
    }

    /**
     * Returns either the instance already registered under the leading int or a newly built
     * Waypoint. The isReserved case means the id belongs to an object still being built higher up
     * this same read, which cannot be handed out half-finished.
     */
    public static Waypoint read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        // An id seen before refers to an instance that was already read
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (Waypoint) identityMap.get(id);
        }
        // The slot is reserved before the nested reads. A reference back to this Waypoint met
        // while reading contact, positionCheck or objectActions then hits the isReserved check
        // instead of an incomplete object.
        int assignedId = identityMap.reserve();
        int waypointId = parcel.readInt();
        String waypointReference = parcel.readString();
        int waypointStatusId = parcel.readInt();
        // A count of -1 stands for a null list and 0 for an empty one, so the two stay distinct.
        // With a count of 2 the loop reads two AddressComponent entries; with -1 the list is null.
        int addressCount = parcel.readInt();
        ArrayList<AddressComponent> address;
        if (addressCount < 0) {
            address = null;
        } else {
            address = new ArrayList<>(addressCount);
            for (int index = 0; index < addressCount; index++) {
                // readParcelable resolves the class named in the stream with this class's loader.
                address.add((AddressComponent) parcel.readParcelable(Waypoint$$Parcelable.class.getClassLoader()));
            }
        }
        // Written as 1 or 0; any value other than 1 reads as false.
        boolean signature = parcel.readInt() == 1;
        double travelDistance = parcel.readDouble();
        double travelTimeEstimated = parcel.readDouble();
        double travelTimeReal = parcel.readDouble();
        long checkinDate = parcel.readLong();
        long checkoutDate = parcel.readLong();
        long creationDate = parcel.readLong();
        long statusDate = parcel.readLong();
        // Location is read as a self-describing Parcelable, outside the identity collection.
        Location position = (Location) parcel.readParcelable(Waypoint$$Parcelable.class.getClassLoader());
        double stopDurationEstimated = parcel.readDouble();
        double stopDurationReal = parcel.readDouble();
        // These share identityMap with this read, so a contact or position check already seen
        // earlier in the parcel comes back as the same object.
        ContactInformation contact = ContactInformation$$Parcelable.read(parcel, identityMap);
        PositionCheck positionCheck = PositionCheck$$Parcelable.read(parcel, identityMap);
        String notes = parcel.readString();
        // The presence flag is read first, and the value only when the flag is non-negative. A
        // rating of 4 appears as 1 then 4; a null rating appears as -1 alone.
        Integer rating = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
        String ratingNotes = parcel.readString();
        int objectActionCount = parcel.readInt();
        ArrayList<WaypointObjectAction> objectActions;
        if (objectActionCount < 0) {
            objectActions = null;
        } else {
            objectActions = new ArrayList<>(objectActionCount);
            for (int index = 0; index < objectActionCount; index++) {
                objectActions.add(WaypointObjectAction$$Parcelable.read(parcel, identityMap));
            }
        }
        String otpCode = parcel.readString();
        // Same layout as rating: 1 then 1 gives true, 1 then 0 gives false, and -1 alone gives
        // null.
        Boolean otpValidated = parcel.readInt() < 0 ? null : Boolean.valueOf(parcel.readInt() == 1);
        // Arguments must follow Waypoint's constructor order. Several neighbours share a type,
        // such as the four long dates, so a swap would compile and silently mix fields.
        Waypoint waypoint = new Waypoint(waypointId, waypointReference, waypointStatusId, address, signature,
                travelDistance, travelTimeEstimated, travelTimeReal, checkinDate, checkoutDate, creationDate,
                statusDate, position, stopDurationEstimated, stopDurationReal, contact, positionCheck, notes, rating,
                ratingNotes, objectActions, otpCode, otpValidated);
        // Both the reserved slot and the id from the stream point at the finished Waypoint, so
        // later references through either resolve to it.
        identityMap.put(assignedId, waypoint);
        identityMap.put(id, waypoint);
        return waypoint;
    }

    /**
     * Writes only the existing id when identityMap already holds this Waypoint; getKey returns -1
     * when the instance is new to this parcel. put assigns the new id that read will meet first.
     */
    public static void write(Waypoint waypoint, Parcel parcel, int i, IdentityCollection identityMap) {
        int id = identityMap.getKey(waypoint);
        if (id != -1) {
            parcel.writeInt(id);
            return;
        }
        parcel.writeInt(identityMap.put(waypoint));
        parcel.writeInt(waypoint.getWaypointId());
        parcel.writeString(waypoint.getWaypointReference());
        parcel.writeInt(waypoint.getWaypointStatusId());
        // Null becomes -1 and an empty list becomes 0, matching the count checks in read.
        if (waypoint.getAddress() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(waypoint.getAddress().size());
            for (AddressComponent component : waypoint.getAddress()) {
                parcel.writeParcelable(component, i);
            }
        }
        parcel.writeInt(waypoint.isSignature() ? 1 : 0);
        parcel.writeDouble(waypoint.getTravelDistance());
        parcel.writeDouble(waypoint.getTravelTimeEstimated());
        parcel.writeDouble(waypoint.getTravelTimeReal());
        parcel.writeLong(waypoint.getCheckinDate());
        parcel.writeLong(waypoint.getCheckoutDate());
        parcel.writeLong(waypoint.getCreationDate());
        parcel.writeLong(waypoint.getStatusDate());
        // writeParcelable stores the class name along with the data, so readParcelable can
        // recreate the Location.
        parcel.writeParcelable(waypoint.getPosition(), i);
        parcel.writeDouble(waypoint.getStopDurationEstimated());
        parcel.writeDouble(waypoint.getStopDurationReal());
        // The nested writers receive the same identityMap, so a shared instance anywhere in the
        // tree is written once.
        ContactInformation$$Parcelable.write(waypoint.getContact(), parcel, i, identityMap);
        PositionCheck$$Parcelable.write(waypoint.getPositionCheck(), parcel, i, identityMap);
        parcel.writeString(waypoint.getNotes());
        if (waypoint.getRating() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(waypoint.getRating().intValue());
        }
        parcel.writeString(waypoint.getRatingNotes());
        if (waypoint.getObjectActions() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(waypoint.getObjectActions().size());
            for (WaypointObjectAction objectAction : waypoint.getObjectActions()) {
                WaypointObjectAction$$Parcelable.write(objectAction, parcel, i, identityMap);
            }
        }
        parcel.writeString(waypoint.getOtpCode());
        // For a null value only the -1 flag is written and the method ends. read reads a second
        // int only when the flag is non-negative.
        if (waypoint.getOtpValidated() == null) {
            parcel.writeInt(-1);
            return;
        }
        parcel.writeInt(1);
        parcel.writeInt(waypoint.getOtpValidated().booleanValue() ? 1 : 0);
    }

    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * Each call starts a fresh IdentityCollection, so ids are local to one written parcel. flags
     * travels down as i to every writeParcelable call.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(waypoint, parcel, flags, new IdentityCollection());
    }

    public Waypoint getParcel() {
        return waypoint;
    }
}
