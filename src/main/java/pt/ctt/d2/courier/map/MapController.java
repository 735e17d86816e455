/*
 * Owns the map and the courier's pins: one marker per delivery, one per route waypoint, a separate
 * current-waypoint marker and the courier's own position. setDeliveries and setRoute create or
 * update markers through addDelivery and addWaypoint, which reuse a held marker with the same id.
 * They then drop any held marker missing from the new set. Each marker builds its options and
 * calls back one of the onMarkerReady methods, which add the pin only if setMap has already
 * supplied a map. setMap also turns marker taps back into ids from pin titles for the tap
 * listeners, and the fit methods move the camera to cover the pins plus the courier.
 */
package pt.ctt.d2.courier.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;

public class MapController implements TransportMarker.TransportMarkerListener,
        DeliveryMarker.DeliveryMarkerListener, WaypointMarker.WaypointMarkerListener {

    private Context context;

    private GoogleMap map;

    /**
     * Null until the first waypoint is added; holds the route pins only, not
     * currentWaypointMarker.
     */
    private List<WaypointMarker> waypointMarkers;

    private List<DeliveryMarker> deliveryMarkers;

    /**
     * Kept outside waypointMarkers, so setRoute never prunes it.
     */
    private WaypointMarker currentWaypointMarker;

    private TransportMarker transportMarker;

    private DeliveryTapListener deliveryTapListener;

    private WaypointTapListener waypointTapListener;

    /**
     * Each listener here receives every camera change the map reports; the handler set in setMap
     * skips them while the list is null.
     */
    private List<GoogleMap.OnCameraChangeListener> cameraListeners;

    public MapController(Context context, SupportMapFragment mapFragment) {
        this.context = context;
    }

    /**
     * Linear scan by delivery id. If several markers shared an id the last one wins, and null
     * means no match or no list yet.
     */
    private DeliveryMarker findDeliveryMarker(Delivery delivery) {
        DeliveryMarker result = null;

        if (null != this.deliveryMarkers && this.deliveryMarkers.size() > 0) {
            for (DeliveryMarker marker : this.deliveryMarkers) {
                if (marker.getDelivery().getDeliveryId() == delivery.getDeliveryId()) {
                    result = marker;
                }
            }
        }

        return result;
    }

    /**
     * Same scan as findDeliveryMarker, keyed on waypoint id.
     */
    private WaypointMarker findWaypointMarker(Waypoint waypoint) {
        WaypointMarker result = null;

        if (null != this.waypointMarkers && this.waypointMarkers.size() > 0) {
            for (WaypointMarker marker : this.waypointMarkers) {
                if (marker.getWaypoint().getWaypointId() == waypoint.getWaypointId()) {
                    result = marker;
                }
            }
        }

        return result;
    }

    @Override
    public void onMarkerReady(WaypointMarker marker, MarkerOptions markerOptions) {
        // With no map yet the marker keeps a null pin; DeliveryMarker and TransportMarker treat
        // that as a reason to rebuild on their next update.
        if (null != this.map) {
            marker.setMarker(this.map.addMarker(markerOptions));
        }
    }

    @Override
    public void onMarkerReady(DeliveryMarker marker, MarkerOptions markerOptions) {
        if (null != this.map) {
            marker.setMarker(this.map.addMarker(markerOptions));
        }
    }

    @Override
    public void onMarkerReady(TransportMarker marker, MarkerOptions markerOptions) {
        if (null != this.map) {
            marker.setMarker(this.map.addMarker(markerOptions));
        }
    }

    /**
     * Returns null and adds nothing when the waypoint or its position is null. A held marker with
     * the same waypoint id is updated in place, and its pin is always rebuilt with the new number;
     * otherwise a new marker is created, drawn and appended.
     */
    public WaypointMarker addWaypoint(Waypoint waypoint, int number) {
        WaypointMarker result = null;

        if (null != waypoint && null != waypoint.getPosition()) {
            if (null != this.waypointMarkers) {
                result = this.findWaypointMarker(waypoint);
            } else {
                this.waypointMarkers = new ArrayList<>();
            }

            if (null != result) {
                result.updateWaypoint(waypoint, number);
            } else {
                result = new WaypointMarker(this.context, waypoint, this);
                result.refresh(number);
                this.waypointMarkers.add(result);
            }
        }

        return result;
    }

    public DeliveryMarker addDelivery(Delivery delivery) {
        DeliveryMarker result = null;

        // DeliveryMarker needs a non-null location from DeliveryManager to build its position, so
        // deliveries without one are skipped and yield null.
        if (null != delivery && null != delivery.getOrigin()
                && null != DeliveryManager.getInstance().getDeliveryLocation(delivery)) {
            if (null != this.deliveryMarkers) {
                result = this.findDeliveryMarker(delivery);
            } else {
                this.deliveryMarkers = new ArrayList<>();
            }

            if (result != null) {
                // The returned flag is ignored; an unchanged delivery simply keeps its existing
                // pin.
                result.updateIfChanged(delivery);
            } else {
                result = new DeliveryMarker(this.context, delivery, this);
                result.refresh();
                this.deliveryMarkers.add(result);
            }
        }

        return result;
    }

    public void recenter() {
        if (null != this.map) {
            this.centerOnCourier();
        }
    }

    public void setMap(GoogleMap map) {
        this.map = map;
        // The map must be non-null here, since it is used at once before any listener is set.
        this.map.getUiSettings().setMapToolbarEnabled(false);
        this.map.getUiSettings().setCompassEnabled(false);

        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                if (null != cameraListeners) {
                    for (GoogleMap.OnCameraChangeListener listener : cameraListeners) {
                        listener.onCameraChange(cameraPosition);
                    }
                }
            }
        });

        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

            }
        });

        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                String markerName = marker.getTitle();
                if (null != markerName) {
                    if (markerName.startsWith("waypoint_")) {
                        String waypointIdString = markerName.replace("waypoint_", "");
                        if (null != waypointIdString) {
                            // Titles come from WaypointMarker and DeliveryMarker as a prefix plus
                            // an int id, so waypoint_7 parses to 7; a title whose rest is not
                            // numeric would throw NumberFormatException here.
                            int id = Integer.parseInt(waypointIdString);
                            if (null != waypointTapListener) {
                                waypointTapListener.onWaypointTapped(id);
                            }
                        }
                    } else if (markerName.startsWith("delivery_")) {
                        String deliveryIdString = markerName.replace("delivery_", "");
                        if (null != deliveryIdString) {
                           int id = Integer.parseInt(deliveryIdString);
                           if (null != deliveryTapListener) {
                               deliveryTapListener.onDeliveryTapped(id);
                           }
                        }
                    }
                }

                // Returning true consumes the tap, so the map's default behaviour of opening an
                // info window and centring on the pin does not run.
                return true;
            }
        });

        // Centres on the courier as soon as the map arrives, if a last location is known.
        this.recenter();
    }

    public void setDeliveryTapListener(DeliveryTapListener deliveryTapListener) {
        this.deliveryTapListener = deliveryTapListener;
    }

    public void setWaypointTapListener(WaypointTapListener waypointTapListener) {
        this.waypointTapListener = waypointTapListener;
    }

    /**
     * Sets the route to the map.
     */
    public synchronized void setRoute(Waypoint originWaypoint, List<Waypoint> lstWaypoints, Waypoint finalWaypoint) {
        // A null list is treated as empty, so only the origin and final waypoints are placed.
        if (null == lstWaypoints) {
            lstWaypoints = new ArrayList<>();
        }

        // Returns before any marker is removed, so a missing origin or final waypoint leaves the
        // previous route on the map.
        if (null == originWaypoint || null == finalWaypoint) {
            return;
        }

        List<WaypointMarker> lstNewMarkers = new ArrayList<>();

        // Numbers run 1 for the origin waypoint, then 2..n+1 for the list, then n+2 for the final
        // one. For example, three intermediate waypoints give the final waypoint number 5. The
        // counter advances even when a waypoint is skipped for having no position, which leaves a
        // gap in the numbering.
        int waypointNumber = 1;
        WaypointMarker marker = this.addWaypoint(originWaypoint, waypointNumber++);
        if (null != marker) {
            lstNewMarkers.add(marker);
        }

        for (Waypoint waypoint : lstWaypoints) {
            marker = this.addWaypoint(waypoint, waypointNumber++);
            if (null != marker) {
                lstNewMarkers.add(marker);
            }
        }

        marker = this.addWaypoint(finalWaypoint, waypointNumber);
        if (null != marker) {
            lstNewMarkers.add(marker);
        }

        // Only removals set hasChanged, so a route that only gains or updates waypoints leaves the
        // camera where it is.
        boolean hasChanged = false;
        if (null != this.waypointMarkers) {
            Iterator<WaypointMarker> i = this.waypointMarkers.iterator();
            while (i.hasNext()) {
                WaypointMarker waypointMarker = i.next();

                // contains compares with equals, which WaypointMarker does not override, so this
                // keeps exactly the instances addWaypoint returned for the new route.
                if (!lstNewMarkers.contains(waypointMarker)) {
                    waypointMarker.removeMarker();
                    i.remove();
                    hasChanged = true;
                }
            }
        }

        // If waypoints have changed the map should fit them.
        if (hasChanged) {
            this.fitWaypoints();
        }
    }

    /**
     * Creates the single current-waypoint pin on first call and afterwards always rebuilds it with
     * the new waypoint and number; a null waypoint changes nothing.
     */
    public void setCurrentWaypoint(Waypoint waypoint, int number) {
        if (null != waypoint) {
            if (null != this.currentWaypointMarker) {
                this.currentWaypointMarker.updateWaypoint(waypoint, number);
            } else {
                this.currentWaypointMarker = new WaypointMarker(this.context, waypoint, this);
                this.currentWaypointMarker.refresh(number);
            }
        }
    }

    /**
     * A null list leaves all pins as they are. An empty list removes every delivery pin and then
     * fits the camera to the courier alone, if a courier pin exists. Holding the controller's
     * lock, shared with setRoute, stops two list updates from interleaving their add and prune
     * passes.
     */
    public synchronized void setDeliveries(List<? extends Delivery> lstDeliveries) {
        boolean hasChanged = false;

        if (null != lstDeliveries) {
            List<DeliveryMarker> lstNewMarkers = new ArrayList<>();

            for (Delivery delivery : lstDeliveries) {
                DeliveryMarker marker = this.addDelivery(delivery);
                if (null != marker) {
                    lstNewMarkers.add(marker);
                }
            }

            if (null != this.deliveryMarkers && this.deliveryMarkers.size() > 0) {
                Iterator<DeliveryMarker> i = this.deliveryMarkers.iterator();
                while (i.hasNext()) {
                    DeliveryMarker deliveryMarker = i.next();

                    if (!lstNewMarkers.contains(deliveryMarker)) {
                        deliveryMarker.removeMarker();
                        i.remove();
                        hasChanged = true;
                    }
                }
            }

            // If deliveries have changed the map should fit them.
            if (hasChanged) {
                this.fitDeliveries();
            }
        }
    }

    /**
     * The first non-null location creates the courier pin; later calls go through updateLocation,
     * which rebuilds it only when the coordinates changed or no pin exists yet.
     */
    public void updateTransport(Location location) {
        if (null != location) {
            if (null != this.transportMarker) {
                this.transportMarker.updateLocation(location);
            } else {
                this.transportMarker = new TransportMarker(this.context, location, this);
                this.transportMarker.refresh();
            }
        }
    }

    public void centerOnCourier() {
        // Reads the last location from LocationServiceBinder rather than taking one as an
        // argument, and does nothing until both that location and the map exist.
        Location location = LocationServiceBinder.getInstance().getLastLocation();
        if (null != location && null != this.map) {
            this.updateTransport(location);

            // Zero padding keeps the courier at the exact centre of the whole map view, shown at
            // zoom 16.
            this.map.setPadding(0, 0, 0, 0);
            this.map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()),
                    16.0F));
        }
    }

    /**
     * The bounds cover the current-waypoint pin and the courier, then MapBounds pads them to at
     * least about 1 km across.
     */
    public void fitCurrentRoute() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        int count = 0;

        if (null != this.currentWaypointMarker) {
            pt.ctt.d2.courier.datamodel.Location waypointLocation = this.currentWaypointMarker.getWaypoint().getPosition();
            if (null != waypointLocation) {
                LatLng waypointLatLng = new LatLng(waypointLocation.getLatitude(), waypointLocation.getLongitude());
                boundsBuilder.include(waypointLatLng);
                ++count;
            }
        }

        if (null != this.transportMarker) {
            boundsBuilder.include(this.transportMarker.getPosition());
            ++count;
        }

        // The count keeps empty bounds from being built, which LatLngBounds.Builder rejects.
        if (count > 0) {
            final LatLngBounds bounds = MapBounds.padBounds(boundsBuilder);
            if (null != this.map) {
                // The camera moves only once the map reports it has loaded, leaving a 70-pixel
                // margin around the bounds.
                this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                    }
                });
            }
        }
    }

    /**
     * Fits the map view to show all deliveries and the courier themselves.
     */
    public void fitDeliveries() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        int count = 0;

        if (null != this.deliveryMarkers && this.deliveryMarkers.size() > 0) {
            for (DeliveryMarker marker : this.deliveryMarkers) {
                // Uses each marker's cached LatLng, which setDelivery always fills in.
                boundsBuilder.include(marker.getPosition());
                ++count;
            }
        }

        if (null != this.transportMarker) {
            boundsBuilder.include(this.transportMarker.getPosition());
            ++count;
        }

        if (count > 0) {
            final LatLngBounds bounds = MapBounds.padBounds(boundsBuilder);
            if (null != this.map) {
                this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                    }
                });
            }
        }
    }

    /**
     * Fits the map view to show all waypoints and the courier themselves.
     */
    public void fitWaypoints() {
        LatLngBounds.Builder boundsBuilder = LatLngBounds.builder();

        int count = 0;

        if (null != this.waypointMarkers && this.waypointMarkers.size() > 0) {
            for (WaypointMarker waypointMarker : this.waypointMarkers) {
                pt.ctt.d2.courier.datamodel.Location markerLocation = waypointMarker.getWaypoint().getPosition();
                // Waypoints whose position is null are left out of the bounds.
                if (null != markerLocation) {
                    LatLng markerLatLng = new LatLng(markerLocation.getLatitude(), markerLocation.getLongitude());
                    boundsBuilder.include(markerLatLng);
                    ++count;
                }
            }
        }

        if (null != this.transportMarker) {
            boundsBuilder.include(this.transportMarker.getPosition());
            ++count;
        }

        if (count > 0) {
            final LatLngBounds bounds = MapBounds.padBounds(boundsBuilder);
            if (null != this.map) {
                this.map.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                    @Override
                    public void onMapLoaded() {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 70));
                    }
                });
            }
        }
    }

    public interface DeliveryTapListener {
        void onDeliveryTapped(int deliveryId);
    }

    public interface WaypointTapListener {
        void onWaypointTapped(int waypointId);
    }


}
