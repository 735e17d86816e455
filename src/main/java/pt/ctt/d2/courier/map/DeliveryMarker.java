/*
 * Keeps one delivery's map pin in step with its data. The position comes from DeliveryManager's
 * location for the delivery, not from the delivery itself, and is cached as a LatLng. The class
 * never touches a map: it builds pin options titled with the delivery id and hands them to a
 * listener. The listener adds the pin and passes the resulting Marker back through setMarker.
 * updateIfChanged removes and rebuilds the pin only when the id, the coordinates or a missing pin
 * call for it.
 */
package pt.ctt.d2.courier.map;

import android.content.Context;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.Location;
import pt.ctt.d2.courier.preferences.DeliveryManager;

public class DeliveryMarker {

    private Delivery delivery;

    private LatLng position;

    /**
     * Null until the listener hands back the pin it added, and stays null when the listener had no
     * map, which makes updateIfChanged rebuild on its next call.
     */
    private Marker marker;
    private DeliveryMarkerListener listener;

    public DeliveryMarker(Context context, Delivery delivery, DeliveryMarkerListener listener) {
        this.listener = listener;
        this.setDelivery(delivery);
    }

    private MarkerOptions buildOptions() {
        int deliveryId = this.delivery.getDeliveryId();
        // MapController's click handler strips this prefix and parses the rest to report a tapped
        // delivery; for example, id 42 gives the title delivery_42.
        String id = "delivery_" + deliveryId;

        MarkerOptions options = new MarkerOptions();

        options.position(this.getPosition());
        options.title(id);
        options.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin_pedido));
        return options;
    }

    private void notifyListener() {
        MarkerOptions options = this.buildOptions();

        if (null != this.listener) {
            // MapController answers by adding the pin to its map, if it has one, and calling
            // setMarker with the result.
            this.listener.onMarkerReady(this, options);
        }
    }

    public void refresh() {
        this.notifyListener();
    }

    public Delivery getDelivery() {
        return this.delivery;
    }

    public LatLng getPosition() {
        return this.position;
    }

    public void removeMarker() {
        if (null != this.marker ) {
            this.marker.remove();
        }
    }

    public void setDelivery(Delivery delivery) {
        this.delivery = delivery;

        // Requires a non-null location for the delivery; MapController.addDelivery checks this
        // before it creates or updates a marker.
        Location location = DeliveryManager.getInstance().getDeliveryLocation(delivery);
        this.position = new LatLng(location.getLatitude(), location.getLongitude());
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Returns true when there is no pin yet (made before the map) or the id or either coordinate
     * differs, compared as exact doubles. The new delivery is always stored, but the pin is
     * only rebuilt on change. From MapController.addDelivery the id always matches, because the
     * marker was found by id.
     */
    public boolean updateIfChanged(Delivery delivery) {
        boolean updated = (null == this.marker);

        int currentId = this.delivery.getDeliveryId();
        int newId = delivery.getDeliveryId();
        if(currentId != newId) {
            updated = true;
        }

        Location location = DeliveryManager.getInstance().getDeliveryLocation(delivery);
        if(this.position.latitude != location.getLatitude()) {
            updated = true;
        }

        if(this.position.longitude != location.getLongitude()) {
            updated = true;
        }

        // Stored before refresh so the rebuilt pin uses the new id and position.
        this.setDelivery(delivery);
        if(updated) {
            this.removeMarker();
            this.refresh();
        }

        return updated;
    }

    public interface DeliveryMarkerListener {
        void onMarkerReady(DeliveryMarker marker, MarkerOptions markerOptions);
    }
}
