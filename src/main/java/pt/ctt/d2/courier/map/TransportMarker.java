/*
 * Shows the courier's current position as a pin whose icon follows the session's transport type.
 * Like the other marker classes it only builds options and hands them to a listener, which adds
 * the pin and returns it through setMarker. updateLocation then rebuilds the pin only when it is
 * needed.
 */
package pt.ctt.d2.courier.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.TransportType;
import pt.ctt.d2.courier.preferences.TransportTypeSession;

public class TransportMarker {

    private LatLng position;

    /**
     * Null until the listener adds the pin, for example while no map exists yet.
     */
    private Marker marker;
    private TransportMarkerListener listener;

    public TransportMarker(Context context, Location location, TransportMarkerListener listener) {
        this.listener = listener;
        this.setPosition(location);
    }

    /**
     * Creates the marker options showing the icon of the current transport type.
     */
    private MarkerOptions buildOptions() {
        TransportType transportType = TransportTypeSession.getInstance().getCurrentTransportType();

        MarkerOptions options = new MarkerOptions();

        options.position(this.getPosition());

        // Centres the icon on the position instead of the default bottom-centre anchor, so the
        // icon sits on the courier rather than above it.
        options.anchor(0.5F,0.5F);

        // Falls back to the default transport icon when the session has no transport type.
        options.icon(BitmapDescriptorFactory.fromResource(transportType != null ? transportType.getMapIcon() : R.drawable.ic_transport_default_map));
        return options;
    }

    private void notifyListener() {
        MarkerOptions options = this.buildOptions();

        if (null != this.listener) {
            this.listener.onMarkerReady(this, options);
        }
    }

    public void refresh() {
        this.notifyListener();
    }

    public LatLng getPosition() {
        return this.position;
    }

    public void removeMarker() {
        if (null != this.marker ) {
            this.marker.remove();
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    public void setPosition(Location location) {
        // The location must be non-null; MapController only passes non-null ones.
        this.position = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * No pin yet (made before the map) or a change in latitude or longitude, compared exactly,
     * rebuilds the pin. A change of transport type alone keeps the old icon until refresh is called.
     */
    public boolean updateLocation(Location location) {
        boolean updated = (null == this.marker);

        if(this.position.latitude != location.getLatitude()) {
            updated = true;
        }

        if(this.position.longitude != location.getLongitude()) {
            updated = true;
        }

        // Stored before refresh so the rebuilt pin uses the new coordinates.
        this.setPosition(location);
        if(updated) {
            this.removeMarker();
            this.refresh();
        }

        return updated;
    }

    public interface TransportMarkerListener {
        void onMarkerReady(TransportMarker marker, MarkerOptions markerOptions);
    }
}
