// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps SDK, play-services-maps),
// which draws through Play services and cannot run here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * A camera move made by CameraUpdateFactory: either a target with a zoom, or bounds to fit with a
 * padding in pixels. GoogleMap works out the resulting camera position.
 */
public final class CameraUpdate
{
    final LatLng target;
    final float zoom;
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding)
    {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}
