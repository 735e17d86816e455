/*
 * Converts a WaypointObjectStatusUpdateBody to and from an Android Parcel so it can travel in
 * Bundles and Intents. writeToParcel and CREATOR each start a fresh IdentityCollection and call
 * the static write and read. Both walk the same field order: instance identity, object photo,
 * transport authorization photo, version. The identity table is passed down to
 * Signature$$Parcelable, so nested objects share one table per parcel.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class WaypointObjectStatusUpdateBody$$Parcelable implements Parcelable, ParcelWrapper<WaypointObjectStatusUpdateBody> {
    private WaypointObjectStatusUpdateBody waypointObjectStatusUpdateBody;

    public static final Parcelable.Creator<WaypointObjectStatusUpdateBody$$Parcelable> CREATOR = new Parcelable.Creator<WaypointObjectStatusUpdateBody$$Parcelable>() {
        @Override
        public WaypointObjectStatusUpdateBody$$Parcelable createFromParcel(Parcel parcel) {
            return new WaypointObjectStatusUpdateBody$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public WaypointObjectStatusUpdateBody$$Parcelable[] newArray(int size) {
            return new WaypointObjectStatusUpdateBody$$Parcelable[size];
        }
    };

    public WaypointObjectStatusUpdateBody$$Parcelable(WaypointObjectStatusUpdateBody waypointObjectStatusUpdateBody) {
        this.waypointObjectStatusUpdateBody = waypointObjectStatusUpdateBody;
    }

    public static WaypointObjectStatusUpdateBody read(Parcel parcel, IdentityCollection identityMap) {
        WaypointObjectStatusUpdateBody waypointObjectStatusUpdateBody;
        // The first int is the identity that write emitted. A key already in the table means this
        // instance was read earlier in the same parcel, so the cached object is returned and no
        // fields are read again.
        int key = parcel.readInt();
        if (identityMap.containsKey(key)) {
            // A reserved key belongs to an instance still being built higher up the call stack.
            // The body is built through its constructor, so it cannot be handed out half-made, and
            // the loop aborts.
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (WaypointObjectStatusUpdateBody) identityMap.get(key);
        }
        // The slot is reserved before the nested Signatures are read, so a reference looping back
        // to this body is seen as reserved.
        int reservation = identityMap.reserve();
        // Java evaluates arguments left to right, so the three reads take object photo, transport
        // authorization photo and version in exactly the order write emits them.
        waypointObjectStatusUpdateBody = new WaypointObjectStatusUpdateBody(Signature$$Parcelable.read(parcel, identityMap), Signature$$Parcelable.read(parcel, identityMap), parcel.readInt());
        identityMap.put(reservation, waypointObjectStatusUpdateBody);
        // Mapping the written key lets later references to the same identity resolve to this
        // instance.
        identityMap.put(key, waypointObjectStatusUpdateBody);
        return waypointObjectStatusUpdateBody;
    }

    public static void write(WaypointObjectStatusUpdateBody waypointObjectStatusUpdateBody, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an instance not yet written. Otherwise only its identity int is
        // written, and read resolves it from the table.
        int identity = identityMap.getKey(waypointObjectStatusUpdateBody);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        // put assigns a new identity and returns it. It must be written before the fields, because
        // read takes it first.
        parcel.writeInt(identityMap.put(waypointObjectStatusUpdateBody));
        Signature$$Parcelable.write(waypointObjectStatusUpdateBody.getObjectPhoto(), parcel, flags, identityMap);
        Signature$$Parcelable.write(waypointObjectStatusUpdateBody.getTransportAuthorizationPhoto(), parcel, flags, identityMap);
        parcel.writeInt(waypointObjectStatusUpdateBody.getVersion());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(waypointObjectStatusUpdateBody, parcel, flags, new IdentityCollection());
    }

    public WaypointObjectStatusUpdateBody getParcel() {
        return waypointObjectStatusUpdateBody;
    }
}
