/*
 * Wraps a RejectionMotive so it can travel in an Android Parcel, with IdentityCollection writing
 * each instance once and then referring back to it by an integer identity. write puts the
 * identity, then id, description, action id and active flag, and read must take them in exactly
 * that order. CREATOR and writeToParcel each start a fresh IdentityCollection, so instances are
 * shared only within one read or write.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class RejectionMotive$$Parcelable implements Parcelable, ParcelWrapper<RejectionMotive> {
    private RejectionMotive rejectionMotive;
    public static final Parcelable.Creator<RejectionMotive$$Parcelable> CREATOR = new Creator<RejectionMotive$$Parcelable>() {
        public RejectionMotive$$Parcelable createFromParcel(Parcel parcel) {
            return new RejectionMotive$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public RejectionMotive$$Parcelable[] newArray(int size) {
            return new RejectionMotive$$Parcelable[size];
        }
    };

    public RejectionMotive$$Parcelable(RejectionMotive rejectionMotive) {
        this.rejectionMotive = rejectionMotive;
    }

    public static RejectionMotive read(Parcel parcel, IdentityCollection identitySet) {
        int identity = parcel.readInt();
        if(identitySet.containsKey(identity)) {
            // A reserved identity means this object is still being built, so reaching it again is
            // a loop and reading stops with an exception.
            if(identitySet.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (RejectionMotive)identitySet.get(identity);
            }
        } else {
            // Reserving before reading fields is what lets a nested read of the same identity be
            // detected.
            int reservedIdentity = identitySet.reserve();
            int id = parcel.readInt();
            // Android Parcel strings may be null, so a null description survives the trip.
            String description = parcel.readString();
            int actionId = parcel.readInt();
            // Booleans travel as ints: write stores 1 for true and 0 for false, and read treats
            // only 1 as true.
            boolean active = parcel.readInt() == 1;
            RejectionMotive rejectionMotive = new RejectionMotive(id, description, actionId, active);
            // Registers the object under both the reserved slot and the identity from the parcel,
            // so later references return this same instance.
            identitySet.put(reservedIdentity, rejectionMotive);
            identitySet.put(identity, rejectionMotive);
            return rejectionMotive;
        }
    }

    public static void write(RejectionMotive rejectionMotive, Parcel parcel, int flags, IdentityCollection identitySet) {
        // -1 means not yet written in this identity set; any other value is written alone as a
        // back-reference.
        int identity = identitySet.getKey(rejectionMotive);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identitySet.put(rejectionMotive));
            parcel.writeInt(rejectionMotive.getId());
            parcel.writeString(rejectionMotive.getDescription());
            parcel.writeInt(rejectionMotive.getActionId());
            parcel.writeInt(rejectionMotive.isActive()?1:0);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.rejectionMotive, parcel, flags, new IdentityCollection());
    }

    public RejectionMotive getParcel() {
        return this.rejectionMotive;
    }
}
