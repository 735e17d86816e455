/*
 * Shows one route waypoint as a pin carrying its position number, drawn by rendering an inflated
 * layout into a bitmap. Options built here are titled with the waypoint id and passed to a
 * listener, which adds the pin and returns it through setMarker. Unlike the other marker classes,
 * every update removes and redraws the pin, because the number can change even when the waypoint
 * does not.
 */
package pt.ctt.d2.courier.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.datamodel.Waypoint;

public class WaypointMarker {

    private Waypoint waypoint;

    private LatLng position;

    private Marker marker;
    private WaypointMarkerListener listener;

    /**
     * Needed on every rebuild to read the pin dimensions and inflate the layout.
     */
    private Context context;

    public WaypointMarker(Context context, Waypoint waypoint, WaypointMarkerListener listener) {
        this.context = context;
        this.listener = listener;
        this.setWaypoint(waypoint);
    }

    /**
     * Creates the marker options with an icon drawn from a view showing the waypoint number.
     */
    private MarkerOptions buildOptions(int number) {
        int id = this.waypoint.getWaypointId();
        // MapController parses the id back from this title when the pin is tapped; for example,
        // waypoint_7 reports 7.
        String markerTitle = "waypoint_" + id;

        MarkerOptions options = new MarkerOptions();

        options.position(this.getPosition());
        options.title(markerTitle);

        // Both sizes come from dimension resources, converted to whole pixels, and they fix the
        // size of the view and of the bitmap.
        int width = this.context.getResources().getDimensionPixelSize(R.dimen.waypoint_marker_width);
        int height = this.context.getResources().getDimensionPixelSize(R.dimen.waypoint_marker_height);

        // Create view.
        RelativeLayout parent = new RelativeLayout(this.context, null);
        // Because a parent is passed, inflate attaches the layout to it and returns that parent,
        // so the lookups below search inside it.
        View view = View.inflate(this.context, R.layout.waypoint_marker, parent);

        ((ImageView)view.findViewById(R.id.waypoint_marker_pin)).setImageResource(R.drawable.ic_map_pin_waypoint);

        // Set the waypoint number.
        ((TextView)view.findViewById(R.id.waypoint_marker_text)).setText(number + "");

        // Set view size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Measure and layout at the exact dimension size must run after the content is set and
        // before draw. Otherwise the views have no size and the bitmap comes out blank.
        view.layout(0, 0, width, height);

        // Draw view into a bitmap.
        Bitmap markerBitmap;
        // ARGB_8888 keeps an alpha channel, so any area the layout leaves undrawn stays
        // transparent on the map.
        markerBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(markerBitmap);
        view.draw(canvas);

        options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));

        return options;
    }

    private void notifyListener(int number) {
        MarkerOptions options = this.buildOptions(number);

        if (null != this.listener) {
            this.listener.onMarkerReady(this, options);
        }
    }

    public void refresh(int number) {
        this.notifyListener(number);
    }

    public LatLng getPosition() {
        return this.position;
    }

    public Waypoint getWaypoint() {
        return this.waypoint;
    }

    public void removeMarker() {
        if (null != this.marker ) {
            this.marker.remove();
        }
    }

    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * Requires waypoint.getPosition() to be non-null; addWaypoint filters out waypoints without
     * one.
     */
    public void setWaypoint(Waypoint waypoint) {
        this.waypoint = waypoint;
        this.position = new LatLng(waypoint.getPosition().getLatitude(),
                waypoint.getPosition().getLongitude());
    }

    public void updateWaypoint(Waypoint waypoint, int number) {
        this.setWaypoint(waypoint);

        // The old pin is removed before the new one is built, so the map does not keep a stale pin
        // showing the old number.
        this.removeMarker();
        this.refresh(number);
    }

    public interface WaypointMarkerListener {
        void onMarkerReady(WaypointMarker marker, MarkerOptions markerOptions);
    }
}
