/*
 * Shows pending deliveries on a Google map, tracks the courier's position, and lets the courier
 * request a delivery by tapping its marker. onCreateView builds the MapController presenter and
 * the location client that the later steps use. onMapReady hands the map to the presenter and
 * loads deliveries, and onResume and EventBus messages reload them. Between onStart and onStop a
 * reactive location stream feeds setLocation, which moves the transport marker and stops the
 * stream once a fix is accurate enough. A marker tap opens a yes/no dialog whose listener chain
 * first reports the current location and then requests the delivery, switching the loading state
 * on and off around both tasks.
 */
package pt.ctt.d2.courier.deliveries.ui;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;
import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.functions.Func1;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.fragments.BaseDataFragment;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.location.LocationTasks;
import pt.ctt.d2.courier.location.LocationUtils;
import pt.ctt.d2.courier.map.MapController;
import pt.ctt.d2.courier.messages.ErrorMessage;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.Message;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.d.delivery.DeliveryTask;
import pt.ctt.d2.courier.d.delivery.LocationUpdateTask;
import timber.log.Timber;

public class MapFragment extends BaseDataFragment implements OnMapReadyCallback, MapController.DeliveryTapListener {

    private SupportMapFragment mapFragment;
    private MapController presenter;

    /**
     * Newest fix accepted by setLocation; the filter in requestLocation compares against it, and
     * the accept flow passes it to LocationUpdateTask.
     */
    Location lastLocation;
    /**
     * Set by AcceptDialogListener.onPositive and read by AcceptCallback.onSuccess to get the id
     * passed to DeliveryTask.
     */
    Delivery selectedDelivery;

    /**
     * Handle for the stream started in startLocationUpdates, kept so stopLocationUpdates can
     * cancel it.
     */
    private Subscription locationSubscription;

    private pl.charmas.android.reactivelocation.ReactiveLocationProvider locationClient;

    public static MapFragment newInstance() {
        return new MapFragment();
    }



    @Override
    public void initData() {
    }

    /**
     * An assigned delivery takes precedence: the activity, which must be a DrawerActivity, is sent
     * home instead of drawing pending ones. A null or empty pending list leaves the markers
     * already on the map as they were.
     */
    private void refreshDeliveries() {
        if (DeliveryManager.getInstance().hasAssignedDeliveries()) {
            ((DrawerActivity)getActivity()).goHome();
        } else {
            List<Delivery> pendingDeliveries = DeliveryManager.getInstance().getPendingDeliveries();
            if (pendingDeliveries != null && !pendingDeliveries.isEmpty()) {
                presenter.setDeliveries(pendingDeliveries);
                presenter.fitDeliveries();
            }
        }
    }

    /**
     * Null input, such as the null that the timeout fallback in requestLocation emits, is only
     * logged. The first non-null fix also refits the map to the deliveries, and a fix that
     * LocationUtils.isAccurate accepts at threshold 20 ends the location stream.
     */
    private void setLocation(Location location) {
        if (location != null) {
            Timber.i("setLocation: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
            // Must be read before lastLocation is overwritten, otherwise the first-fix refit below
            // would never run.
            boolean isFirst = (lastLocation == null);
            lastLocation = location;
            presenter.updateTransport(lastLocation);
            if (LocationUtils.isAccurate(location, 20)) {
                stopLocationUpdates();
            }
            if (isFirst) {
                presenter.fitDeliveries();
            }
        } else {
            Timber.w("setLocation: location is null");
        }
    }

    /**
     * All four ids are string resources resolved with the hosting activity; the tapped delivery id
     * travels inside the listener.
     */
    private void showConfirmDialog(int titleId, int messageId, int positiveId, int negativeId, int deliveryId) {

        Context context = getActivity();

        PopupDialogs dialog = new PopupDialogs(new AcceptDialogListener(this, deliveryId, context));
        dialog.showYesNoPopup(context,
                context.getString(titleId),
                context.getString(messageId),
                context.getString(positiveId),
                context.getString(negativeId)
        );
    }

    /**
     * Static, so it reaches the fragment only through its explicit field; it and its nested
     * callbacks share state by going back to that fragment and context.
     */
    private static class AcceptDialogListener implements PopupDialogs.DialogCallback {

        final MapFragment fragment;
        final int deliveryId;
        final Context context;

        AcceptDialogListener(MapFragment f, int deliveryId, Context context) {
            this.fragment = f;
            this.deliveryId = deliveryId;
            this.context = context;
        }

        @Override
        public void onPositive () {

            // Loading stays on until one of the nested callbacks' onError or onDelivery turns it
            // off.
            fragment.setLoading(true);

            fragment.selectedDelivery = DeliveryManager.getInstance().findPendingDelivery(deliveryId);

            // Wraps the last fix in the data model's Location type for LocationUpdateTask; the
            // delivery itself is requested only from AcceptCallback.onSuccess, after that update
            // succeeds.
            pt.ctt.d2.courier.datamodel.Location location = new pt.ctt.d2.courier.datamodel.Location(fragment.lastLocation);
            // first report the current location, then request the delivery
            new LocationUpdateTask(fragment.getActivity(), location, deliveryId, new AcceptCallback(this)).execute(null);
        }

        private static class AcceptCallback implements LocationUpdateTask.LocationUpdateListener {

            final AcceptDialogListener dialogListener;

            AcceptCallback(AcceptDialogListener listener) {
                this.dialogListener = listener;
            }

            public void onSuccess() {

                // Reads selectedDelivery from the fragment, which onPositive set before starting
                // the location update.
                new DeliveryTask(dialogListener.context, dialogListener.fragment.selectedDelivery.getDeliveryId(), new AcceptResultListener(this)).execute(null);

            }

            /**
             * A failed location update ends the flow here, so no delivery request is made.
             */
            public void onError(ErrorType cause) {
                dialogListener.fragment.setLoading(false);

                dialogListener.fragment.buildDialog(cause);
            }

            private static class AcceptResultListener implements DeliveryTask.DeliveryListener {

                final AcceptCallback callback;

                AcceptResultListener(AcceptCallback callback) {
                    this.callback = callback;
                }

                public void onError(ErrorType error) {

                    callback.dialogListener.fragment.setLoading(false);


                    callback.dialogListener.fragment.buildDialog(error);


                    // This error path and onDelivery post the same ACTION_ACCEPT_DELIVERY
                    // ErrorMessage, so subscribers are notified whichever way the request ends.
                    EventBus.getDefault().post(new ErrorMessage("ACTION_ACCEPT_DELIVERY"));

                }

                public void onDelivery(Delivery delivery) {

                    callback.dialogListener.fragment.setLoading(false);

                    // Records the returned delivery's status before the location service is
                    // interrupted and the event is posted.
                    DeliveryManager.getInstance().updateDeliveryStatus(delivery);

                    LocationService.interruptService();

                    EventBus.getDefault().post(new ErrorMessage("ACTION_ACCEPT_DELIVERY"));

                }

            }

        }

        /**
         * Declining or dismissing changes nothing, since loading is only turned on after a
         * positive answer.
         */
        public void onNegative () {

        }

        public void onDismiss () {

        }

    }

    /**
     * The subscription field keeps its reference after unsubscribing; startLocationUpdates
     * replaces it on the next start.
     */
    private void stopLocationUpdates() {
        Timber.i("stopLocationUpdates");
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is undone in onPause, so the onEventMainThread handlers run only while the
        // fragment is resumed.
        EventBus.getDefault().register(this);

        // Deliveries are reloaded here as well as in onMapReady. Both paths depend on presenter,
        // which onCreateView creates.
        refreshDeliveries();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Paired with onStop below, so location updates run only between these two callbacks.
        startLocationUpdates();
    }

    @Override
    public void onStop()
    {
        super.onStop();
        stopLocationUpdates();
    }


    @Override
    protected Observable<Location> requestLocation() {

        // Checks location settings, letting resolveLocationSettings handle each result, then emits
        // the last known location followed by the high-accuracy stream, bound to the fragment's
        // lifecycle. If 30 seconds pass without an item reaching the timeout operator, the stream
        // switches on the main thread to a fallback that emits a single null. Because that null is
        // added after the filter, it is not compared with lastLocation, and setLocation just logs
        // it.
        return LocationTasks.checkLocationSettings (locationClient)
                .compose(bindToLifecycle())
                .doOnSubscribe(new rx.functions.Action0() {
                    @Override
                    public void call() {

                    }
                })
                .doOnNext(new rx.functions.Action1<LocationSettingsResult>() {
                    @Override
                    public void call(LocationSettingsResult locationSettingsResult) {
                        resolveLocationSettings(locationSettingsResult);
                    }
                })
                .flatMap(new Func1<LocationSettingsResult, Observable<Location>>() {
                    @Override
                    public Observable<Location> call(LocationSettingsResult locationSettingsResult) {
                        return LocationTasks.getLastKnownLocation (locationClient);
                    }
                })
                .concatWith(LocationTasks.getHighAccuracyLocation (locationClient))
                .filter(new Func1<Location, Boolean>() {
                    @Override
                    public Boolean call(Location location) {
                        // The check reads lastLocation when each fix arrives: with a shown fix
                        // timed 1000, a fix timed 1000 is dropped and one timed 1500 passes.
                        Timber.d("filter: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                        // only pass fixes newer than the one shown
                        return lastLocation == null || location.getTime() > lastLocation.getTime();
                    }
                })
                .timeout(30L, TimeUnit.SECONDS, Observable.just(null), rx.android.schedulers.AndroidSchedulers.mainThread());
    }


    @Override
    public void onTabHide() {
        Timber.d("onTabHide");
    }

    @Override
    public void onTabVisible() {
        Timber.d("onTabVisible");
    }

    protected void startLocationUpdates() {
        Timber.d("locate");
        // Errors and completion are only logged, so after either one no more fixes arrive until
        // the next onStart.
        locationSubscription = requestLocation()
                .subscribe(new Observer<Location>() {
                    @Override
                    public void onNext(Location location) {
                        Timber.w("mLocationUpdatesObservable: onNext");
                        setLocation(location);
                    }

                    @Override
                    public void onCompleted() {
                        Timber.w("mLocationUpdatesObservable: onCompleted");
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Timber.w("mLocationUpdatesObservable: onError");
                    }
                });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Timber.d("onMapReady");

        presenter.setMap(googleMap);


        // Seeds the marker from the location service's last fix; this local shadows the field,
        // which setLocation then updates.
        Location lastLocation = LocationServiceBinder.getInstance().getLastLocation();
        if (lastLocation != null) {
            setLocation(lastLocation);
        }

        // show availables deliveries
        refreshDeliveries();
    }

    @Override
    public void onDeliveryTapped(int deliveryId) {
        // A tap only asks for confirmation; the dialog listener performs the request.
        showConfirmDialog(
                R.string.popup_dialog_request,
                R.string.requests_request_accept,
                R.string.popup_dialog_yes,
                R.string.popup_dialog_no,
                deliveryId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // The map is a child fragment inside this layout, found by its id; getMapAsync later calls
        // onMapReady.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        presenter = new MapController(getActivity(), mapFragment);
        presenter.setDeliveryTapListener(this);

        // requestLocation uses this client, so location updates depend on onCreateView having run first.
        locationClient = new pl.charmas.android.reactivelocation.ReactiveLocationProvider(getActivity());

        return view;
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, choosing the handler by the
     * posted object's type.
     */
    public void onEventMainThread(Message message) {
        if ("REFRESH_DELIVERIES".equals(message.text)){
            // show availables deliveries
            refreshDeliveries();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Timber.d("onHiddenChanged");
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(InfoMessage infoMessage) {
        if ("REFRESH_LOCATION".equals(infoMessage.text)) {
            // A null last location from the service is logged by setLocation and changes nothing.
            setLocation(LocationServiceBinder.getInstance().getLastLocation());
        }
    }

    public void onEventMainThread (TaggedItem taggedItem) {
        // Unlike the Message handler, this one also shows a dialog built from the item's kind
        // after refreshing.
        if ("REFRESH_DELIVERIES".equals(taggedItem.tag)) {
            refreshDeliveries();
            buildDialog(taggedItem.kind);
        }
    }

}
