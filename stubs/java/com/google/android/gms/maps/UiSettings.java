// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps SDK, play-services-maps), which
// draws through Play services and cannot run here. A plain holder of the settings the app sets.
package com.google.android.gms.maps;

public final class UiSettings
{
    private boolean compassEnabled = true;
    private boolean mapToolbarEnabled = true;

    UiSettings()
    {
    }

    public void setCompassEnabled(boolean enabled)
    {
        this.compassEnabled = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled)
    {
        this.mapToolbarEnabled = enabled;
    }

    public boolean isCompassEnabled()
    {
        return compassEnabled;
    }

    public boolean isMapToolbarEnabled()
    {
        return mapToolbarEnabled;
    }
}
