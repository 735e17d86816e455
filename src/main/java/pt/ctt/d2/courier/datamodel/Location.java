package pt.ctt.d2.courier.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A position as the server sends and takes it, under the keys latitude and longitude. Waypoint and
 * WaypointStatusUpdateBody parcel it through writeParcelable, so it has its own CREATOR.
 */
public class Location implements Parcelable {
    private double latitude;
    private double longitude;

    public static final Parcelable.Creator<Location> CREATOR = new Parcelable.Creator<Location>() {
        public Location createFromParcel(Parcel parcel) {
            // writeToParcel writes latitude first.
            double latitude = parcel.readDouble();
            double longitude = parcel.readDouble();
            return new Location(longitude, latitude);
        }

        public Location[] newArray(int size) {
            return new Location[size];
        }
    };

    public Location() {
    }

    /**
     * Copies the coordinates of a device fix.
     */
    public Location(android.location.Location location) {
        this(location.getLongitude(), location.getLatitude());
    }

    /**
     * Longitude comes first, as WaypointStatusUpdateIntentService passes it.
     */
    public Location(double longitude, double latitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeDouble(latitude);
        parcel.writeDouble(longitude);
    }
}
