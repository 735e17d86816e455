/*
 * Serializes a WaypointStatusUpdateBody into an Android Parcel and back. write emits an identity
 * int, then status id, position, address list, contact, notes, rating, rating notes, signature and
 * version. read must consume them in that order and rebuild the body through its nine-argument
 * constructor. ContactInformation and Signature go through their own wrappers with the shared
 * IdentityCollection, while Location and AddressComponent are written as plain Parcelables.
 * writeToParcel and CREATOR each start a fresh identity table per parcel.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class WaypointStatusUpdateBody$$Parcelable implements Parcelable, ParcelWrapper<WaypointStatusUpdateBody> {
    private WaypointStatusUpdateBody waypointStatusUpdateBody;

    public static final Parcelable.Creator<WaypointStatusUpdateBody$$Parcelable> CREATOR = new Parcelable.Creator<WaypointStatusUpdateBody$$Parcelable>() {
        @Override
        public WaypointStatusUpdateBody$$Parcelable createFromParcel(Parcel parcel) {
            return new WaypointStatusUpdateBody$$Parcelable(read(parcel, new IdentityCollection()));
        }

        @Override
        public WaypointStatusUpdateBody$$Parcelable[] newArray(int size) {
            return new WaypointStatusUpdateBody$$Parcelable[size];
        }
    };

    public WaypointStatusUpdateBody$$Parcelable(WaypointStatusUpdateBody waypointStatusUpdateBody) {
        this.waypointStatusUpdateBody = waypointStatusUpdateBody;
    }

    public static WaypointStatusUpdateBody read(Parcel parcel, IdentityCollection identityMap) {
        ArrayList<AddressComponent> address;
        int key = parcel.readInt();
        // A key already seen returns the cached instance. A reserved key means this body is still
        // being built, which constructor-based building cannot finish, so it throws.
        if (identityMap.containsKey(key)) {
            if (identityMap.isReserved(key)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return (WaypointStatusUpdateBody) identityMap.get(key);
        }
        // The slot is reserved before the nested contact and signature are read, so a reference
        // back to this body is recognised as a loop.
        int reservation = identityMap.reserve();
        int waypointStatusId = parcel.readInt();
        // The wrapper's class loader resolves the Parcelable class named in the stream.
        Location location = (Location) parcel.readParcelable(WaypointStatusUpdateBody$$Parcelable.class.getClassLoader());
        int addressCount = parcel.readInt();
        // A count of -1 marks a null list, while 0 yields an empty ArrayList, so null and empty
        // stay distinct across the round trip. For example, a count of 2 reads two
        // AddressComponents into a list of size 2, always as an ArrayList whatever List type was
        // written.
        if (addressCount < 0) {
            address = null;
        } else {
            address = new ArrayList<>(addressCount);
            for (int i = 0; i < addressCount; i++) {
                address.add((AddressComponent) parcel.readParcelable(WaypointStatusUpdateBody$$Parcelable.class.getClassLoader()));
            }
        }
        ContactInformation contact = ContactInformation$$Parcelable.read(parcel, identityMap);
        String notes = parcel.readString();
        // a negative marker stands for a null rating
        WaypointStatusUpdateBody waypointStatusUpdateBody = new WaypointStatusUpdateBody(waypointStatusId, location, address, contact, notes, parcel.readInt() < 0 ? null : Integer.valueOf(parcel.readInt()), parcel.readString(), Signature$$Parcelable.read(parcel, identityMap), parcel.readInt());
        identityMap.put(reservation, waypointStatusUpdateBody);
        identityMap.put(key, waypointStatusUpdateBody);
        return waypointStatusUpdateBody;
    }

    public static void write(WaypointStatusUpdateBody waypointStatusUpdateBody, Parcel parcel, int flags, IdentityCollection identityMap) {
        int identity = identityMap.getKey(waypointStatusUpdateBody);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(waypointStatusUpdateBody));
        parcel.writeInt(waypointStatusUpdateBody.getWaypointStatusId());
        parcel.writeParcelable(waypointStatusUpdateBody.getPosition(), flags);
        // A null list is written as -1. Otherwise the size goes first, then each component in list
        // order, matching the loop in read.
        if (waypointStatusUpdateBody.getAddress() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(waypointStatusUpdateBody.getAddress().size());
            for (AddressComponent component : waypointStatusUpdateBody.getAddress()) {
                parcel.writeParcelable(component, flags);
            }
        }
        ContactInformation$$Parcelable.write(waypointStatusUpdateBody.getContact(), parcel, flags, identityMap);
        parcel.writeString(waypointStatusUpdateBody.getNotes());
        // Rating is a nullable Integer, so a presence flag of 1 precedes the value, and unboxing
        // for writeInt happens only on the non-null branch.
        if (waypointStatusUpdateBody.getRating() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            parcel.writeInt(waypointStatusUpdateBody.getRating());
        }
        parcel.writeString(waypointStatusUpdateBody.getRatingNotes());
        Signature$$Parcelable.write(waypointStatusUpdateBody.getSignature(), parcel, flags, identityMap);
        parcel.writeInt(waypointStatusUpdateBody.getVersion());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(waypointStatusUpdateBody, parcel, flags, new IdentityCollection());
    }

    public WaypointStatusUpdateBody getParcel() {
        return waypointStatusUpdateBody;
    }
}
