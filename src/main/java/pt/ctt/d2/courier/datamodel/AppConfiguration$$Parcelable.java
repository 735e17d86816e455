/*
 * Carries an AppConfiguration through an Android Parcel using Parceler's IdentityCollection, so an
 * object met twice in one parcel is stored once and later mentions refer back to it by key.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and call the static write and
 * read. Those methods pass the nested position update to
 * AppConfigurationPositionUpdate$$Parcelable with the same collection, so keys stay consistent
 * across the whole object graph.
 */
package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class AppConfiguration$$Parcelable
    implements Parcelable, ParcelWrapper<AppConfiguration> {
  private AppConfiguration appConfiguration;
  public static final Creator<AppConfiguration$$Parcelable> CREATOR = new Creator<AppConfiguration$$Parcelable>() {
    @Override
    public AppConfiguration$$Parcelable createFromParcel(Parcel parcel) {
      return new AppConfiguration$$Parcelable(AppConfiguration$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public AppConfiguration$$Parcelable[] newArray(int size) {
      return new AppConfiguration$$Parcelable[size];
    }
  };

  public AppConfiguration$$Parcelable(AppConfiguration appConfiguration) {
    this.appConfiguration = appConfiguration;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    write(appConfiguration, parcel, flags, new IdentityCollection());
  }

  /**
   * Always writes an identity key first. An object already in identitySet (getKey not -1) gets
   * only that key. A new object gets the key returned by put, followed by its nested position
   * update. A reader can therefore tell a back-reference from a full record by whether the key is
   * already known.
   */
  public static void write(AppConfiguration appConfiguration, Parcel parcel, int flags, IdentityCollection identitySet) {
    int identity = identitySet.getKey(appConfiguration);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identitySet.put(appConfiguration));
    AppConfigurationPositionUpdate$$Parcelable.write(appConfiguration.getPositionUpdate(), parcel, flags, identitySet);
    }
  }

  /**
   * Mirrors write. A known key returns the instance already built. A key that is only reserved
   * means the object is still under construction further up this same read, so the method throws
   * instead of returning a half-built object.
   */
  public static AppConfiguration read(Parcel parcel, IdentityCollection identitySet) {
    int identity = parcel.readInt();
    if (identitySet.containsKey(identity)) {
      if (identitySet.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (AppConfiguration) identitySet.get(identity);
    } else {
      // The slot is reserved before the nested read. A reference back to this object from inside
      // the position update then meets the isReserved check instead of recursing without end.
      int key = identitySet.reserve();AppConfiguration appConfiguration;
    AppConfigurationPositionUpdate appConfigurationPositionUpdate = AppConfigurationPositionUpdate$$Parcelable.read(parcel, identitySet);

    appConfiguration = new AppConfiguration(appConfigurationPositionUpdate);
      // The finished object is stored under both the reserved key and the key read from the
      // parcel, so later references by either key resolve to this instance.
      identitySet.put(key, appConfiguration);
    identitySet.put(identity, appConfiguration);
    return appConfiguration;
    }
  }

  @Override
  public AppConfiguration getParcel() {
    return appConfiguration;
  }
}
