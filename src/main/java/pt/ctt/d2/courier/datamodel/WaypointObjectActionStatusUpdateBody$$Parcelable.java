/*
 * Converts a WaypointObjectActionStatusUpdateBody to and from an Android Parcel. Each instance is
 * prefixed with an id from an IdentityCollection, so a body already written is stored once and
 * read back as the same object. CREATOR and writeToParcel each start a fresh collection, so ids
 * are valid only within one parcel. The only nullable number, rejectionMotiveId, travels as a flag
 * followed by its value, and version comes last.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelerRuntimeException;
import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;

/**
 * Layout after the id int: actionId, action, statusId, a presence flag and then the value for
 * rejectionMotiveId, version. read and write must keep this order.
 */
public class WaypointObjectActionStatusUpdateBody$$Parcelable implements Parcelable, ParcelWrapper<WaypointObjectActionStatusUpdateBody> {

    public static final Parcelable.Creator<WaypointObjectActionStatusUpdateBody$$Parcelable> CREATOR = new Parcelable.Creator<WaypointObjectActionStatusUpdateBody$$Parcelable>() {
        public WaypointObjectActionStatusUpdateBody$$Parcelable createFromParcel(Parcel parcel) {
            return new WaypointObjectActionStatusUpdateBody$$Parcelable(WaypointObjectActionStatusUpdateBody$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public WaypointObjectActionStatusUpdateBody$$Parcelable[] newArray(int size) {
            return new WaypointObjectActionStatusUpdateBody$$Parcelable[size];
        }
    };
    private WaypointObjectActionStatusUpdateBody waypointObjectActionStatusUpdateBody;

    public WaypointObjectActionStatusUpdateBody$$Parcelable(WaypointObjectActionStatusUpdateBody body) {
        this.waypointObjectActionStatusUpdateBody = body;
    }

    /**
     * Returns the body already registered under the leading id, throws when that id is reserved
     * but not yet filled, and otherwise reads the fields and builds a new body.
     */
    public static WaypointObjectActionStatusUpdateBody read(Parcel parcel, IdentityCollection identityMap) {
        int id = parcel.readInt();
        // An id seen before refers to an instance that was already read
        if (identityMap.containsKey(id)) {
            if (identityMap.isReserved(id)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (WaypointObjectActionStatusUpdateBody) identityMap.get(id);
        }
        // Every field after this point is a primitive or a String, so no nested read happens
        // before the two put calls fill the reservation.
        int assignedId = identityMap.reserve();
        int actionId = parcel.readInt();
        String action = parcel.readString();
        int statusId = parcel.readInt();
        // The flag comes first. A negative flag means no value int follows. Otherwise the next int
        // is the value, for example 1, 7 for motive 7.
        Integer rejectionMotiveId = parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt());
        // The flag pair comes before version. For a body with motive 7 and version 3, the ints
        // after statusId are 1, 7, 3; without a motive they are -1, 3.
        int version = parcel.readInt();
        // The int statusId is boxed to fit the constructor's Integer parameter, then unboxed into
        // the field.
        WaypointObjectActionStatusUpdateBody body = new WaypointObjectActionStatusUpdateBody(actionId, action, statusId,
                rejectionMotiveId, version);
        // Both the reserved slot and the stream id point at the finished body.
        identityMap.put(assignedId, body);
        identityMap.put(id, body);
        return body;
    }

    /**
     * Writes only the id when getKey finds this body already in identityMap. A result of -1 means
     * it is new, and put returns the id that is written first.
     */
    public static void write(WaypointObjectActionStatusUpdateBody body, Parcel parcel, int i, IdentityCollection identityMap) {
        int id = identityMap.getKey(body);
        if (id != -1) {
            parcel.writeInt(id);
            return;
        }
        parcel.writeInt(identityMap.put(body));
        parcel.writeInt(body.getActionId());
        parcel.writeString(body.getAction());
        parcel.writeInt(body.getStatusId());
        // Only -1 and 1 are ever written here, but read treats any non-negative flag, 0 included,
        // as meaning a value follows.
        if (body.getRejectionMotiveId() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(body.getRejectionMotiveId().intValue());
        }
        parcel.writeInt(body.getVersion());
    }

    public int describeContents() {
        return 0;
    }

    /**
     * flags is passed through as i, though this writer never uses it.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(waypointObjectActionStatusUpdateBody, parcel, flags, new IdentityCollection());
    }

    public WaypointObjectActionStatusUpdateBody getParcel() {
        return waypointObjectActionStatusUpdateBody;
    }
}
