// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK, play-services-maps), which
// draws through Play services and cannot run here. The map draws no controls, so a setting has
// nothing to change.
package com.google.android.gms.maps;

public final class UiSettings
{
    UiSettings()
    {
    }

    public void setCompassEnabled(boolean enabled)
    {
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
    }
}
