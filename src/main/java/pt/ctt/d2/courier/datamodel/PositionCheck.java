/*
 * Holds the coordinates of a check-in and a check-out as four doubles, mapped to keys such as
 * checkin_lat by Gson and carried across Parcels by PositionCheck$$Parcelable through the
 * four-argument constructor and the getters.
 */
package pt.ctt.d2.courier.datamodel;

import com.google.gson.annotations.SerializedName;

public class PositionCheck {
    /**
     * Unset coordinates stay 0.0, which is also a valid latitude and longitude, so a zero pair
     * cannot be told apart from a missing one.
     */
    @SerializedName("checkin_lat")
    private double checkinLatitude;
    @SerializedName("checkin_lon")
    private double checkinLongitude;
    @SerializedName("checkout_lat")
    private double checkoutLatitude;
    @SerializedName("checkout_lon")
    private double checkoutLongitude;

    /**
     * Lets Gson create an empty instance before filling the fields.
     */
    public PositionCheck() {
    }

    public double getCheckinLatitude() {
        return checkinLatitude;
    }

    public double getCheckinLongitude() {
        return checkinLongitude;
    }

    public double getCheckoutLatitude() {
        return checkoutLatitude;
    }

    public double getCheckoutLongitude() {
        return checkoutLongitude;
    }

    public void setCheckinLatitude(double checkinLatitude) {
        this.checkinLatitude = checkinLatitude;
    }

    public void setCheckinLongitude(double checkinLongitude) {
        this.checkinLongitude = checkinLongitude;
    }

    public void setCheckoutLatitude(double checkoutLatitude) {
        this.checkoutLatitude = checkoutLatitude;
    }

    public void setCheckoutLongitude(double checkoutLongitude) {
        this.checkoutLongitude = checkoutLongitude;
    }

    /**
     * The order check-in latitude, check-in longitude, check-out latitude, check-out longitude
     * must match what PositionCheck$$Parcelable.read passes in.
     */
    public PositionCheck(double checkinLatitude, double checkinLongitude, double checkoutLatitude, double checkoutLongitude) {
        this.checkinLatitude = checkinLatitude;
        this.checkinLongitude = checkinLongitude;
        this.checkoutLatitude = checkoutLatitude;
        this.checkoutLongitude = checkoutLongitude;
    }
}
