// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Maps SDK,
// play-services-maps), which draws through Play services and cannot run here.
package com.google.android.gms.maps.model;

/**
 * What a new marker looks like: position, title, icon and icon anchor (0.5, 1.0 by default, the
 * middle of the bottom edge).
 */
public final class MarkerOptions
{
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private float anchorU = 0.5F;
    private float anchorV = 1.0F;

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
        this.icon = icon;
        return this;
    }

    public MarkerOptions anchor(float u, float v)
    {
        this.anchorU = u;
        this.anchorV = v;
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

    public BitmapDescriptor getIcon()
    {
        return icon;
    }

    public float getAnchorU()
    {
        return anchorU;
    }

    public float getAnchorV()
    {
        return anchorV;
    }
}
