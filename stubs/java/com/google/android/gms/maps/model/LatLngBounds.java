// Stand-in for com.google.android.gms.maps.model.LatLngBounds (Google Maps SDK, play-services-maps),
// which draws through Play services and cannot run here. Only the members the app uses.
package com.google.android.gms.maps.model;

/**
 * A latitude/longitude rectangle. When west is greater than east the bounds cross the 180th
 * meridian.
 */
public final class LatLngBounds
{
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast)
    {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public LatLng getCenter()
    {
        double west = southwest.longitude;
        double east = northeast.longitude;
        double longitude = west <= east ? (west + east) / 2.0 : (west + east + 360.0) / 2.0;
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, longitude);
    }

    @Override
    public String toString()
    {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }

    /**
     * Grows the smallest rectangle holding every included point. A longitude outside the current
     * span widens whichever side needs the shorter way round the globe.
     */
    public static final class Builder
    {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.NaN;
        private double east = Double.NaN;

        public Builder include(LatLng point)
        {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            double longitude = point.longitude;
            if (Double.isNaN(west))
            {
                west = longitude;
                east = longitude;
            }
            else if (!containsLongitude(longitude))
            {
                double westwards = ((west - longitude) % 360.0 + 360.0) % 360.0;
                double eastwards = ((longitude - east) % 360.0 + 360.0) % 360.0;
                if (westwards < eastwards)
                {
                    west = longitude;
                }
                else
                {
                    east = longitude;
                }
            }
            return this;
        }

        private boolean containsLongitude(double longitude)
        {
            return west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
        }

        public LatLngBounds build()
        {
            if (Double.isNaN(west))
            {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
