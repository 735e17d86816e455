/*
 * Shows the current delivery on a map with the courier's position, plus a directions panel that
 * lists its waypoints and the requester's username. The delivery is the one selected in
 * DeliveryManager, or else the first assigned one. It is loaded on resume and on
 * ACTION_SELECTED_DELIVERY_CHANGED, and its route goes to MapController both then and when the map
 * becomes ready. Positions come from LocationServiceBinder on map ready and on each
 * REFRESH_LOCATION event. Tapping a waypoint marker or list row records the choice in
 * DeliveryManager and asks the parent CurrentDeliveryFragment to show the delivery screen.
 */
package pt.ctt.d2.courier.deliveries.ui;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.adapter.DeliveryDirectionsAdapter;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.Waypoint;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.fragments.BaseDataFragment;
import pt.ctt.d2.courier.map.MapController;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.Message;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.user.UserFetchTask;
import timber.log.Timber;

public class CurrentDeliveryMapFragment extends BaseDataFragment implements OnMapReadyCallback, MapController.WaypointTapListener {

    private SupportMapFragment mapFragment;
    /**
     * Map wrapper created in onCreateView; it receives the GoogleMap only in onMapReady.
     */
    private MapController mapPresenter;

    private FloatingActionButton directionsButton;
    private View directionsView;
    private FloatingActionButton directionsCloseButton;
    private View overlayView;

    private ImageButton directionsCallButton;
    private TextView deliveryNameText;
    private TextView userInfoText;
    private ListView waypointsList;
    private DeliveryDirectionsAdapter waypointsAdapter;

    /**
     * Null when nothing is selected and nothing is assigned, which the methods below check before
     * use.
     */
    private Delivery currentDelivery;
    /**
     * Null until the first non-null fix; updateLocation relies on that to fit the camera once.
     */
    private Location currentLocation;

    /**
     * Copied from the stored preference each time maybeShowDirections runs.
     */
    private boolean reminderShown;

    public static CurrentDeliveryMapFragment newInstance() {
        return new CurrentDeliveryMapFragment();
    }

    // -------------------------------------------------------------------------------------------------------------
    //  UI
    // -------------------------------------------------------------------------------------------------------------

    private void loadCurrentDelivery() {

        currentDelivery = DeliveryManager.getInstance().getSelectedDelivery();

        // Without a stored selection, the first assigned delivery is shown.
        if (currentDelivery == null) {

            List<Delivery> deliveries = DeliveryManager.getInstance().getAssignedDeliveries();

            if (deliveries != null && !deliveries.isEmpty()) {
                currentDelivery = deliveries.get(0);
            } else {
                currentDelivery = null;
            }
        }

        // When no delivery is found, the name text keeps whatever it showed before.
        if (currentDelivery != null) {
            deliveryNameText.setText(getContext().getString(R.string.current_delivery_id, currentDelivery.getDeliveryId()));
        }

        // Both helpers skip their work when currentDelivery is null, so the waypoint list and the
        // route stay as they were.
        updateWaypoints();
        drawRoute();
    }

    private void updateWaypoints() {

        if (currentDelivery != null) {
            List<Waypoint> waypoints = DeliveryManager.getInstance().getWaypoints(currentDelivery);

            // The adapter is cleared and given the delivery before the new rows go in.
            waypointsAdapter.clear();
            waypointsAdapter.setDelivery(currentDelivery);
            waypointsAdapter.addAll(waypoints);
            waypointsAdapter.notifyDataSetChanged();
        }
    }

    private void drawRoute() {

        if (currentDelivery != null) {

            // The map takes the waypoints straight from the delivery, while updateWaypoints asks
            // DeliveryManager for the list rows.
            mapPresenter.setRoute(currentDelivery.getOrigin(), currentDelivery.getWaypoints(), currentDelivery.getDestination());

            // Fitting here frames the new route, and refreshMap may also open the directions panel
            // on first use.
            refreshMap();
        }
    }

    private void updateLocation(Location location) {

        if (location != null) {
            Timber.i("setLocation: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());

            // Checked before currentLocation is overwritten. The first fix (null before) fits the
            // camera to the waypoints, and every later fix only moves the transport marker. A null
            // location changes nothing.
            boolean firstLocation = (currentLocation == null);
            currentLocation = location;

            mapPresenter.updateTransport(currentLocation);

            if (firstLocation) {
                mapPresenter.fitWaypoints();
            }
        } else {
            Timber.w("setLocation: location is null");
        }
    }

    private void refreshMap() {

        // Called after each route draw and each time the directions panel closes.
        mapPresenter.fitWaypoints();
        maybeShowDirections();
    }

    private void showAlert(int title, int message, int button) {

        Context context = getActivity();

        // All callbacks are empty: the popup only informs, and no answer triggers any action here.
        new PopupDialogs(new PopupDialogs.DialogCallback() {
            @Override
            public void onNegative() {}

            @Override
            public void onPositive() {}

            @Override
            public void onDismiss() {}
        }).showPopup(context, context.getString(title), context.getString(message), context.getString(button));
    }

    private void selectWaypoint(int waypointId) {

        if (currentDelivery != null) {

            // An id that is not in the current delivery is ignored.
            Waypoint waypoint = currentDelivery.getWaypointWithId(waypointId);

            if (waypoint != null) {

                // Both ids are stored before the parent switches screens, so the screen it shows
                // can read them from DeliveryManager.
                DeliveryManager.getInstance().setSelectedDelivery(currentDelivery.getDeliveryId());
                DeliveryManager.getInstance().setSelectedWaypoint(waypoint.getWaypointId());

                // The cast throws if the parent is another fragment type; a null parent is skipped
                // below.
                CurrentDeliveryFragment fragment = ((CurrentDeliveryFragment) getParentFragment());

                if (fragment != null) {
                    fragment.showDeliveryFragment();
                }
            }
        }
    }

    private void setDirectionsButtonVisibility(int visibility) {

        // The panel is always hidden here, whatever visibility the button gets.
        directionsView.setVisibility(View.INVISIBLE);
        directionsButton.setVisibility(visibility);

        // refreshMap calls maybeShowDirections, which reopens the panel only while the stored flag
        // is still false.
        refreshMap();
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Lifecycle
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);

        // Reloaded on every resume, so a selection made on another screen shows up here.
        loadCurrentDelivery();
    }

    @Override
    public void onPause() {
        super.onPause();

        // The unregister is done in onPause, paired with the register in onResume.
        EventBus.getDefault().unregister(this);
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Tabs
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onTabHide() {
        Timber.d("onTabHide");
    }

    @Override
    public void onTabVisible() {
        Timber.d("onTabVisible");
    }

    // -------------------------------------------------------------------------------------------------------------
    //  OnMapReadyCallback
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Timber.d("onMapReady");

        // The map is handed over before the location and route calls below, which draw on it.
        mapPresenter.setMap(googleMap);

        // The last known fix is applied at once, so the marker appears without waiting for a
        // REFRESH_LOCATION event.
        Location location = LocationServiceBinder.getInstance().getLastLocation();
        if (location != null) {
            updateLocation(location);
        }

        // Drawn again because onResume may have loaded the delivery before the map was ready.
        drawRoute();
    }

    // -------------------------------------------------------------------------------------------------------------
    //  WaypointTapListener
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onWaypointTapped(int waypointId) {

        // Only positive ids are passed on; zero and negative ids are ignored.
        if (waypointId > 0) {
            selectWaypoint(waypointId);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Directions
    // -------------------------------------------------------------------------------------------------------------

    public void maybeShowDirections() {

        reminderShown = CourierPreferences.isDirectionsViewVisible();

        // The flag is stored before showing, so the panel opens on its own at most once while the
        // preference stays true. Later opens come from the button or a directions request.
        if (!reminderShown) {

            reminderShown = true;
            CourierPreferences.setDirectionsViewVisibility(true);

            showDirections();
        }
    }

    private void showDirections() {

        // The user lookup runs only when there is a delivery and an attached activity, but the
        // panel is shown below in every case.
        if (currentDelivery != null) {

            final Activity currentActivity = getActivity();

            if (currentActivity != null) {

                // doInBackground runs off the main thread, where UserFetchTask.execute is called
                // directly; onPostExecute runs back on the main thread.
                final AsyncTask<Void, Void, User> asyncTask = new AsyncTask<Void, Void, User>() {

                    UserFetchTask userFetchTask;

                    @Override
                    protected User doInBackground(Void... voids) {

                        userFetchTask = new UserFetchTask(getActivity(), currentDelivery.getUserId());

                        User currentUser = userFetchTask.execute();

                        // On error the dialog is posted to the UI thread and null is returned, so
                        // onPostExecute leaves the username unchanged.
                        if (userFetchTask.hasError()) {

                            if (currentActivity != null) {

                                currentActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // The fragment may have been detached while the fetch ran,
                                        // so the dialog is built only while it is still added.
                                        if (CurrentDeliveryMapFragment.this.isAdded()) {
                                            buildDialog(userFetchTask.getError());
                                        }
                                    }
                                });
                            }

                            return null;
                        }

                        return currentUser;
                    }

                    @Override
                    protected void onPostExecute(User currentUser) {

                        // Also checked for isAdded, since the view may be gone by the time the
                        // fetch finishes.
                        if (currentUser != null && CurrentDeliveryMapFragment.this.isAdded()) {
                            userInfoText.setText(currentUser.getUsername());
                        }
                    }
                };

                asyncTask.execute();
            }
        }

        // The floating button hides while the panel and the overlay show; the close button
        // reverses this.
        directionsButton.setVisibility(View.INVISIBLE);
        directionsView.setVisibility(View.VISIBLE);
        overlayView.setVisibility(View.VISIBLE);
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Fragment
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_current_delivery_map, container, false);

        // The map fragment is looked up by id in the child fragment manager, and onMapReady is
        // called back once the map is ready.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.fragment_current_delivery_map);
        mapFragment.getMapAsync(this);

        // onMapReady uses mapPresenter, so it is built in the same pass as the async map request.
        mapPresenter = new MapController(getActivity(), mapFragment);
        mapPresenter.setWaypointTapListener(this);

        // Delivery directions

        directionsButton = root.findViewById(R.id.delivery_directions_btn);
        directionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDirections();
            }
        });

        overlayView = root.findViewById(R.id.fragment_current_delivery_map_overlay);

        ViewStub stub = root.findViewById(R.id.fragment_current_delivery_directions);
        // The stub is inflated at once so every directions view can be looked up below. The panel
        // starts INVISIBLE, which keeps its layout space.
        directionsView = stub.inflate();
        directionsView.setVisibility(View.INVISIBLE);

        directionsCloseButton = directionsView.findViewById(R.id.delivery_directions_close_btn);
        directionsCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The overlay is hidden here; the panel is hidden and the button shown inside
                // setDirectionsButtonVisibility.
                overlayView.setVisibility(View.INVISIBLE);
                setDirectionsButtonVisibility(View.VISIBLE);
            }
        });

        directionsCallButton = directionsView.findViewById(R.id.delivery_directions_call_btn);
        directionsCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Without a delivery or a current waypoint, an alert is shown instead. Otherwise
                // the activity switches to the call center drawer item, which needs a
                // DrawerActivity host.
                if (currentDelivery == null || DeliveryManager.getInstance().getCurrentWaypoint(currentDelivery) == null) {

                    showAlert(R.string.requests_warning, R.string.contact_center_alerts_notification_no_deliveries, R.string.popup_dialog_ok);

                } else {
                    ((DrawerActivity) getActivity()).selectMenuItemById(R.id.nav_call_center);
                }
            }
        });

        deliveryNameText = directionsView.findViewById(R.id.delivery_directions_name_text);
        userInfoText = directionsView.findViewById(R.id.delivery_directions_user_info_text);

        // Starts empty; updateWaypoints fills it after each load.
        waypointsAdapter = new DeliveryDirectionsAdapter(getActivity(), new ArrayList<Waypoint>());

        waypointsList = directionsView.findViewById(R.id.delivery_directions_waypoints_list);
        waypointsList.setAdapter(waypointsAdapter);
        waypointsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This list has no header, so the position maps straight to a waypoint.
                Waypoint waypoint = (Waypoint) parent.getItemAtPosition(position);

                if (waypoint != null) {
                    selectWaypoint(waypoint.getWaypointId());
                }
            }
        });

        // A one-shot request: the flag is cleared before showing, so the panel opens once per
        // request. On a new instance currentDelivery is still null here, because onResume loads it
        // later, so only the panel opens and no user fetch starts.
        if (DeliveryManager.getInstance().isDirectionsRequested()) {
            DeliveryManager.getInstance().setDirectionsRequested(false);

            showDirections();
        }

        return root;
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Data
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void initData() {

    }

    // -------------------------------------------------------------------------------------------------------------
    //  Events
    // -------------------------------------------------------------------------------------------------------------

    public void onEventMainThread(Message event) {

        // Reloading redraws the name, the waypoint list and the route for the new selection.
        if ("ACTION_SELECTED_DELIVERY_CHANGED".equals(event.text)) {
            loadCurrentDelivery();
        }
    }

    public void onEventMainThread(InfoMessage event) {

        if ("REFRESH_LOCATION".equals(event.text)) {
            // The position is read from the binder rather than from the event; a null one is only
            // logged.
            updateLocation(LocationServiceBinder.getInstance().getLastLocation());
        }
    }
}
