package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;

import org.parceler.IdentityCollection;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel reader and writer for the ContactInformation nested in Waypoint and
 * WaypointStatusUpdateBody: an identity int, then the name and the phone number. A null contact is
 * written as the identity of null, so it reads back as null.
 */
public class ContactInformation$$Parcelable {

    public static ContactInformation read(Parcel parcel, IdentityCollection identitySet) {
        int identity = parcel.readInt();
        if (identitySet.containsKey(identity)) {
            if (identitySet.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return identitySet.get(identity);
        }
        int reservedIdentity = identitySet.reserve();
        String name = parcel.readString();
        String phoneNumber = parcel.readString();
        ContactInformation contact = new ContactInformation(name, phoneNumber);
        identitySet.put(reservedIdentity, contact);
        identitySet.put(identity, contact);
        return contact;
    }

    public static void write(ContactInformation contact, Parcel parcel, int flags, IdentityCollection identitySet) {
        int identity = identitySet.getKey(contact);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identitySet.put(contact));
            parcel.writeString(contact.getName());
            parcel.writeString(contact.getPhoneNumber());
        }
    }
}
