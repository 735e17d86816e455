// Stand-in for com.google.android.gms.maps.model.CameraPosition (Google Maps SDK,
// play-services-maps), which draws through Play services and cannot run here.
package com.google.android.gms.maps.model;

/**
 * Where the camera points: its target and zoom level.
 */
public final class CameraPosition
{
    public final LatLng target;
    public final float zoom;

    private CameraPosition(LatLng target, float zoom)
    {
        this.target = target;
        this.zoom = zoom;
    }

    public static CameraPosition fromLatLngZoom(LatLng target, float zoom)
    {
        return new CameraPosition(target, zoom);
    }

    @Override
    public String toString()
    {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
