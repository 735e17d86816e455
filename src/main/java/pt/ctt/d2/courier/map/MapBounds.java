/*
 * Widens a bounds builder so the resulting box reaches at least 500 m north, south, east and west
 * of its centre. It uses a spherical approximation with the WGS84 equatorial radius of 6,378,137
 * m.
 */
package pt.ctt.d2.courier.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class MapBounds {
    public static LatLngBounds padBounds(LatLngBounds.Builder boundsBuilder) {
        // build throws when nothing has been included, so callers include at least one point
        // first.
        LatLng center = boundsBuilder.build().getCenter();

        LatLng northEast = offsetLatLng(center, 500.0, 500.0);
        LatLng southWest = offsetLatLng(center, -500.0, -500.0);

        boundsBuilder.include(southWest);
        boundsBuilder.include(northEast);

        return boundsBuilder.build();
    }

    private static double metersToLatitude(double meters) {
        return Math.toDegrees(meters / 6.378137E06);
    }

    private static double metersToLongitude(double meters, double latitude) {
        // Dividing by cos(latitude) stretches the offset as meridians converge: 500 m is about
        // 0.0045 degrees of latitude, and at latitude 60 about 0.009 degrees of longitude.
        return Math.toDegrees(meters / (Math.cos(Math.toRadians(latitude)) * 6.378137E06));
    }

    private static LatLng offsetLatLng(LatLng center, double northMeters, double eastMeters) {
        double longitude = MapBounds.metersToLongitude(eastMeters, center.latitude);
        double latitude = MapBounds.metersToLatitude(northMeters);

        return new LatLng(center.latitude + latitude, center.longitude + longitude);
    }
}
