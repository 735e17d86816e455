// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK,
// play-services-maps), which draws through Play services and cannot run here.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like. The map draws nothing, so only the position and title are kept;
 * the icon and its anchor are taken and dropped.
 */
public final class MarkerOptions
{
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng)
    {
        this.position = latLng;
        return this;
    }

    public MarkerOptions title(String title)
    {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon)
    {
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        return this;
    }

    public LatLng getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return title;
    }
}
