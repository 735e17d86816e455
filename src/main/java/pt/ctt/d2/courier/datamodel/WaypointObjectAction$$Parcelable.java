/*
 * Converts a WaypointObjectAction to and from an Android Parcel as six flat values after a leading
 * identity id. read and write must list those values in the same order, because the stream carries
 * no field names. Waypoint$$Parcelable calls these static methods with its own IdentityCollection
 * for each entry in a waypoint's object actions. writeToParcel and CREATOR start a fresh
 * collection when an action is parcelled on its own.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

public class WaypointObjectAction$$Parcelable implements Parcelable, ParcelWrapper<WaypointObjectAction> {

    public static final Parcelable.Creator<WaypointObjectAction$$Parcelable> CREATOR = new Parcelable.Creator<WaypointObjectAction$$Parcelable>() {
        public WaypointObjectAction$$Parcelable createFromParcel(Parcel parcel) {
            return new WaypointObjectAction$$Parcelable(WaypointObjectAction$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public WaypointObjectAction$$Parcelable[] newArray(int size) {
            return new WaypointObjectAction$$Parcelable[size];
        }
    };
    private WaypointObjectAction waypointObjectAction;

    public WaypointObjectAction$$Parcelable(WaypointObjectAction waypointObjectAction) {
        this.waypointObjectAction = waypointObjectAction;
    }

    /**
     * Either returns the instance already registered under the leading id, or reads six fields and
     * builds a new one. A reserved id means that object is still being built further up the same
     * read, which raises the loop error.
     */
    public static WaypointObjectAction read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        // An id seen before refers to an instance that was already read
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (WaypointObjectAction) identityMap.get(id);
        }
        // Every field below is an int or a String, so nothing nested is read between this
        // reservation and the put calls.
        int assignedId = identityMap.reserve();
        int objectId = parcel.readInt();
        String objectReference = parcel.readString();
        int objectActionId = parcel.readInt();
        String objectAction = parcel.readString();
        int objectStatusId = parcel.readInt();
        int rejectionMotiveId = parcel.readInt();
        WaypointObjectAction waypointObjectAction = new WaypointObjectAction(objectId, objectReference, objectActionId,
                objectAction, objectStatusId, rejectionMotiveId);
        // Registered under both keys, so a later occurrence of the same id resolves to this
        // object. An action listed twice in one waypoint is written once and read back as one
        // shared instance.
        identityMap.put(assignedId, waypointObjectAction);
        identityMap.put(id, waypointObjectAction);
        return waypointObjectAction;
    }

    /**
     * When getKey finds the action already written to this parcel, only its id is written and the
     * fields are skipped. Otherwise put returns the new id, which is written ahead of the fields.
     */
    public static void write(WaypointObjectAction waypointObjectAction, Parcel parcel, int i, IdentityCollection identityMap) {
        int id = identityMap.getKey(waypointObjectAction);
        if (id != -1) {
            parcel.writeInt(id);
            return;
        }
        parcel.writeInt(identityMap.put(waypointObjectAction));
        parcel.writeInt(waypointObjectAction.getObjectId());
        parcel.writeString(waypointObjectAction.getObjectReference());
        parcel.writeInt(waypointObjectAction.getObjectActionId());
        parcel.writeString(waypointObjectAction.getObjectAction());
        parcel.writeInt(waypointObjectAction.getObjectStatusId());
        parcel.writeInt(waypointObjectAction.getRejectionMotiveId());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * A fresh collection for each call keeps ids local to this one parcel.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(waypointObjectAction, parcel, flags, new IdentityCollection());
    }

    public WaypointObjectAction getParcel() {
        return waypointObjectAction;
    }
}
