/*
 * Wraps a PositionCheck so it can travel in an Android Parcel, using IdentityCollection to write
 * each instance once and afterwards point back to it by an integer identity. write puts the
 * identity and then four doubles in a fixed order, and read must take them in that same order:
 * check-in latitude, check-in longitude, check-out latitude, check-out longitude. CREATOR and
 * writeToParcel each start a fresh IdentityCollection, so instances are shared only within one
 * read or write.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class PositionCheck$$Parcelable implements Parcelable, ParcelWrapper<PositionCheck> {
    private PositionCheck positionCheck;
    /**
     * Android calls this to rebuild the wrapper from a parcel.
     */
    public static final Parcelable.Creator<PositionCheck$$Parcelable> CREATOR = new Creator<PositionCheck$$Parcelable>() {
        public PositionCheck$$Parcelable createFromParcel(Parcel parcel) {
            return new PositionCheck$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public PositionCheck$$Parcelable[] newArray(int size) {
            return new PositionCheck$$Parcelable[size];
        }
    };

    public PositionCheck$$Parcelable(PositionCheck positionCheck) {
        this.positionCheck = positionCheck;
    }

    public static PositionCheck read(Parcel parcel, IdentityCollection identitySet) {
        int identity = parcel.readInt();
        // An identity already seen is either a finished instance to reuse, or one still reserved
        // because it is being built, which means the data loops back on itself.
        if(identitySet.containsKey(identity)) {
            if(identitySet.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (PositionCheck)identitySet.get(identity);
            }
        } else {
            // Reserves a slot before reading any fields, so that a nested read of the same
            // identity hits the reserved case.
            int reservedIdentity = identitySet.reserve();
            double checkinLatitude = parcel.readDouble();
            double checkinLongitude = parcel.readDouble();
            double checkoutLatitude = parcel.readDouble();
            double checkoutLongitude = parcel.readDouble();
            PositionCheck positionCheck = new PositionCheck(checkinLatitude, checkinLongitude, checkoutLatitude, checkoutLongitude);
            // Fills the reserved slot and registers the object under the identity read from the
            // parcel, so later references to that identity return this same instance.
            identitySet.put(reservedIdentity, positionCheck);
            identitySet.put(identity, positionCheck);
            return positionCheck;
        }
    }

    public static void write(PositionCheck positionCheck, Parcel parcel, int flags, IdentityCollection identitySet) {
        int identity = identitySet.getKey(positionCheck);
        // -1 means this object has not been written in this identity set, so its fields follow;
        // otherwise only its identity is written.
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            // put assigns the new identity, which read later uses as its key.
            parcel.writeInt(identitySet.put(positionCheck));
            parcel.writeDouble(positionCheck.getCheckinLatitude());
            parcel.writeDouble(positionCheck.getCheckinLongitude());
            parcel.writeDouble(positionCheck.getCheckoutLatitude());
            parcel.writeDouble(positionCheck.getCheckoutLongitude());
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.positionCheck, parcel, flags, new IdentityCollection());
    }

    public PositionCheck getParcel() {
        return this.positionCheck;
    }
}
