// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps SDK, play-services-maps), which
// draws through Play services and GL and cannot run here. It draws nothing: it keeps the markers,
// camera, padding and listeners the app sets, so the app's map logic runs and can be checked.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map of one SupportMapFragment. Camera updates take effect at once (no animation) and are
 * reported to the camera change listener.
 */
public final class GoogleMap
{
    private static final float MIN_ZOOM = 2.0F;
    private static final float MAX_ZOOM = 21.0F;

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0.0, 0.0), MIN_ZOOM);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private OnCameraChangeListener cameraChangeListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean loaded;

    /** The fragment's view, whose size newLatLngBounds fits the bounds into. */
    View view;

    GoogleMap()
    {
    }

    public UiSettings getUiSettings()
    {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options)
    {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public CameraPosition getCameraPosition()
    {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update)
    {
        float zoom = update.bounds != null ? fitZoom(update.bounds, update.padding) : update.zoom;
        cameraPosition = CameraPosition.fromLatLngZoom(update.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
        if (null != cameraChangeListener)
        {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public void animateCamera(CameraUpdate update)
    {
        moveCamera(update);
    }

    public void setPadding(int left, int top, int right, int bottom)
    {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener)
    {
        cameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener)
    {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    /**
     * Runs the callback once the map has been laid out, at once if it already has.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback)
    {
        mapLoadedCallback = callback;
        if (loaded)
        {
            onLoaded();
        }
    }

    /** Called by SupportMapFragment once its view has been laid out. */
    void onLoaded()
    {
        loaded = true;
        OnMapLoadedCallback callback = mapLoadedCallback;
        mapLoadedCallback = null;
        if (null != callback)
        {
            callback.onMapLoaded();
        }
    }

    /** Stand-in only (for tests): the markers now on the map, in the order they were added. */
    public List<Marker> getMarkers()
    {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /**
     * Stand-in only (for tests): a tap on the marker. Unless the click listener consumes it, the
     * camera centres on the marker, as the real map does.
     */
    public boolean clickMarker(Marker marker)
    {
        boolean consumed = null != markerClickListener && markerClickListener.onMarkerClick(marker);
        if (!consumed)
        {
            moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
        }
        return consumed;
    }

    /**
     * The largest zoom at which the bounds fit the view less the map padding and the given padding,
     * on 256 dp Mercator tiles. Before the view has a size the zoom stays as it is.
     */
    private float fitZoom(LatLngBounds bounds, int padding)
    {
        double width = null == view ? 0 : view.getWidth() - paddingLeft - paddingRight - 2 * padding;
        double height = null == view ? 0 : view.getHeight() - paddingTop - paddingBottom - 2 * padding;
        if (width <= 0 || height <= 0)
        {
            return cameraPosition.zoom;
        }
        double tile = 256.0 * view.getResources().getDisplayMetrics().density;
        double lngSpan = ((bounds.northeast.longitude - bounds.southwest.longitude) + 360.0) % 360.0 / 360.0;
        double latSpan = (mercatorY(bounds.northeast.latitude) - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoom = Math.min(Math.log(width / (tile * lngSpan)), Math.log(height / (tile * latSpan))) / Math.log(2);
        return (float) zoom;
    }

    private static double mercatorY(double latitude)
    {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    public interface OnCameraChangeListener
    {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener
    {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener
    {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback
    {
        void onMapLoaded();
    }
}
