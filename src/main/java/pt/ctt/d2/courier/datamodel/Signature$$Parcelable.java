/*
 * Wraps a Signature so it can travel in an Android Parcel, with IdentityCollection writing each
 * instance once and then referring to it by an integer identity. write puts the identity and then
 * name, mimetype and base64Data, and read must take the three strings in that same order. CREATOR
 * and writeToParcel each start a fresh IdentityCollection, so instances are shared only within one
 * read or write.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Signature$$Parcelable implements Parcelable, ParcelWrapper<Signature> {
    private Signature signature;
    public static final Parcelable.Creator<Signature$$Parcelable> CREATOR = new Creator<Signature$$Parcelable>() {
        public Signature$$Parcelable createFromParcel(Parcel parcel) {
            return new Signature$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Signature$$Parcelable[] newArray(int size) {
            return new Signature$$Parcelable[size];
        }
    };

    public Signature$$Parcelable(Signature signature) {
        this.signature = signature;
    }

    public static Signature read(Parcel parcel, IdentityCollection identitySet) {
        int identity = parcel.readInt();
        // A reserved identity marks an object still being built, so reaching it again means a loop
        // and reading stops.
        if(identitySet.containsKey(identity)) {
            if(identitySet.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (Signature)identitySet.get(identity);
            }
        } else {
            // Reserving first lets a nested read of the same identity be caught as a loop.
            int reservedIdentity = identitySet.reserve();
            String name = parcel.readString();
            String mimetype = parcel.readString();
            String base64Data = parcel.readString();
            Signature signature = new Signature(name, mimetype, base64Data);
            // Registers the finished object under both keys, so later references to this identity
            // return the same instance.
            identitySet.put(reservedIdentity, signature);
            identitySet.put(identity, signature);
            return signature;
        }
    }

    public static void write(Signature signature, Parcel parcel, int flags, IdentityCollection identitySet) {
        // -1 means this object is new to the identity set; any other value is written alone as a
        // back-reference.
        int identity = identitySet.getKey(signature);
        if(identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identitySet.put(signature));
            parcel.writeString(signature.getName());
            parcel.writeString(signature.getMimetype());
            // The whole base64 payload goes into the parcel, so its length counts toward the
            // parcel's size.
            parcel.writeString(signature.getBase64Data());
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.signature, parcel, flags, new IdentityCollection());
    }

    public Signature getParcel() {
        return this.signature;
    }
}
