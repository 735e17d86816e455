// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps SDK, play-services-maps),
// which draws through Play services and cannot run here.
package com.google.android.gms.maps.model;

import java.util.List;

/**
 * A pin on a GoogleMap, made by GoogleMap.addMarker. remove() takes it off that map.
 */
public final class Marker
{
    private final List<Marker> onMap;
    private final LatLng position;
    private final String title;

    /**
     * onMap is the map's marker list, which already holds this marker.
     */
    public Marker(List<Marker> onMap, MarkerOptions options)
    {
        this.onMap = onMap;
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition()
    {
        return position;
    }

    public String getTitle()
    {
        return title;
    }

    public void remove()
    {
        onMap.remove(this);
    }

    @Override
    public String toString()
    {
        return "Marker{title=" + title + ", position=" + position + "}";
    }
}
