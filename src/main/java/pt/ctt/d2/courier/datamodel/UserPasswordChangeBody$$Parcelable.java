/*
 * Wraps a UserPasswordChangeBody so it can travel in an Android Parcel, with Parceler's
 * IdentityCollection tracking instances already handled. write emits an identity int, then the old
 * password, the new password and the version. read consumes them in that same order and rebuilds
 * the body through its three-argument constructor. The CREATOR and writeToParcel entry points each
 * start a fresh IdentityCollection, so shared identities hold only within one top-level call.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class UserPasswordChangeBody$$Parcelable
        implements Parcelable, ParcelWrapper<UserPasswordChangeBody>
{
    private UserPasswordChangeBody userPasswordChangeBody;
    /**
     * Android uses this to rebuild the wrapper from a Parcel; it delegates to read with an empty
     * IdentityCollection.
     */
    public static final Parcelable.Creator<UserPasswordChangeBody$$Parcelable> CREATOR = new Parcelable.Creator<UserPasswordChangeBody$$Parcelable>() {

        @Override
        public UserPasswordChangeBody$$Parcelable createFromParcel(Parcel parcel) {
            return new UserPasswordChangeBody$$Parcelable(UserPasswordChangeBody$$Parcelable.read(parcel, new IdentityCollection()));
        }


        @Override
        public UserPasswordChangeBody$$Parcelable[] newArray(int size) {
            return new UserPasswordChangeBody$$Parcelable[size];
        }

    };

    public UserPasswordChangeBody$$Parcelable(UserPasswordChangeBody body) {
        userPasswordChangeBody = body;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(userPasswordChangeBody, parcel, flags, new IdentityCollection());
    }


    public static void write(UserPasswordChangeBody body, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An already written instance is only referenced by its identity
        int identity = identityMap .getKey(body);
        if((identity!=-1))
        { 
            parcel .writeInt(identity);
            return;
        }
         else
        { 
            // On first sighting, the body is registered and its new key is written before the
            // fields. The reader sees that key first and records the instance under it.
            identity = identityMap .put(body);
            parcel .writeInt(identity);
        }
        // These writes must stay in the same order as the reads in read(): two strings, then the
        // int.
        parcel .writeString(body.getOldPassword());
        parcel .writeString(body.getNewPassword());
        parcel .writeInt(body.getVersion());

    }

    @Override
    public UserPasswordChangeBody getParcel() {
        return userPasswordChangeBody;
    }

    @Override
    public int describeContents() {
        return  0;
    }


    public static UserPasswordChangeBody read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known key returns the instance already built. A key that is still reserved means the
        // instance is mid-construction, which is a loop, so reading aborts with
        // ParcelerRuntimeException.
        if (identityMap .containsKey(identity)) {
            if(identityMap .isReserved(identity))
            { 
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((UserPasswordChangeBody)identityMap .get(identity));
        }
        // Reserves a slot before reading the fields so nested reads could detect a loop. Once
        // built, the body is stored under both the reservation and the identity read from the
        // parcel.
        int reservation = identityMap .reserve();
        String oldPassword = parcel .readString();
        String newPassword = parcel .readString();
        int version = parcel .readInt();
        UserPasswordChangeBody body = new UserPasswordChangeBody(oldPassword, newPassword, version);
        identityMap .put(reservation, body);
        identityMap .put(identity, body);
        return body;
    }
}
