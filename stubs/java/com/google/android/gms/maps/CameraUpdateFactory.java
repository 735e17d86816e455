// Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps SDK,
// play-services-maps), which draws through Play services and cannot run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory
{
    private CameraUpdateFactory()
    {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom)
    {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /**
     * Fits the bounds inside the map, padding pixels in from each edge. The map must have a size.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
    {
        return new CameraUpdate(bounds.getCenter(), Float.NaN, bounds, padding);
    }
}
