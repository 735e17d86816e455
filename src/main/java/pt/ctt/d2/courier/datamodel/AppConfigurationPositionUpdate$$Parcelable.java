/*
 * Carries an AppConfigurationPositionUpdate through an Android Parcel using Parceler's
 * IdentityCollection, so repeated references in one parcel are written once and resolved back by
 * key. The static write and read are also called by AppConfiguration$$Parcelable with its own
 * collection, so this object can be stored as part of a larger parcel. writeToParcel and CREATOR
 * cover the case where it travels on its own.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AppConfigurationPositionUpdate$$Parcelable
    implements Parcelable, ParcelWrapper<AppConfigurationPositionUpdate> {
  private AppConfigurationPositionUpdate appConfigurationPositionUpdate;
  public static final Creator<AppConfigurationPositionUpdate$$Parcelable> CREATOR = new Creator<AppConfigurationPositionUpdate$$Parcelable>() {
    @Override
    public AppConfigurationPositionUpdate$$Parcelable createFromParcel(Parcel parcel) {
      return new AppConfigurationPositionUpdate$$Parcelable(AppConfigurationPositionUpdate$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public AppConfigurationPositionUpdate$$Parcelable[] newArray(int size) {
      return new AppConfigurationPositionUpdate$$Parcelable[size];
    }
  };

  public AppConfigurationPositionUpdate$$Parcelable(AppConfigurationPositionUpdate appConfigurationPositionUpdate) {
    this.appConfigurationPositionUpdate = appConfigurationPositionUpdate;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(appConfigurationPositionUpdate, parcel, flags, new IdentityCollection());
  }

  /**
   * A repeat of an object already in identitySet writes only its key. A new object writes the key
   * from put, then its two ints.
   */
  public static void write(AppConfigurationPositionUpdate appConfigurationPositionUpdate, Parcel parcel, int flags, IdentityCollection identitySet) {
    int identity = identitySet.getKey(appConfigurationPositionUpdate);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identitySet.put(appConfigurationPositionUpdate));
      // The order is available, then working; read must consume them in this same order.
      parcel.writeInt(appConfigurationPositionUpdate.getAvailable());
    parcel.writeInt(appConfigurationPositionUpdate.getWorking());
    }
  }

  public static AppConfigurationPositionUpdate read(Parcel parcel, IdentityCollection identitySet) {
    int identity = parcel.readInt();
    // An existing key that is still reserved means a loop back to an object being built, which
    // cannot be resolved, so the method throws.
    if (identitySet.containsKey(identity)) {
      if (identitySet.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AppConfigurationPositionUpdate) identitySet.get(identity);
    } else {
      int key = identitySet.reserve();AppConfigurationPositionUpdate appConfigurationPositionUpdate;
    // int$ receives available and int$1 receives working, matching both the write order and the
    // constructor's parameter order. For example, available 30 and working 10 are written as 30
    // then 10 and rebuilt as new AppConfigurationPositionUpdate(30, 10); swapping these reads
    // would give an object with available 10.
    int int$ = parcel.readInt();
    int int$1 = parcel.readInt();

    appConfigurationPositionUpdate = new AppConfigurationPositionUpdate(int$, int$1);
      // The object is stored under both the reserved key and the parcel key, so later references
      // by either key return this instance.
      identitySet.put(key, appConfigurationPositionUpdate);
    identitySet.put(identity, appConfigurationPositionUpdate);
    return appConfigurationPositionUpdate;
    }
  }

  @Override
  public AppConfigurationPositionUpdate getParcel() {
    return appConfigurationPositionUpdate;
  }
}
