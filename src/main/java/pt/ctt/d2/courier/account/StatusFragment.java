/*
 * Shows the current vehicle and switches the courier between online and offline. Going online
 * calls locate, which subscribes to requestLocation; each non-null fix is sent with the push info
 * through ActiveDeliveriesTask, and on success the session flag is set, location updates restart
 * and any deliveries are stored. Going offline is only attempted with no assigned deliveries; on
 * success it clears the flag, resets deliveries and stops location updates. Vehicle info is
 * reloaded when the view is created, on a REFRESH_USER_INFO bus message, and when the back stack
 * empties after the vehicle screen. The bus registration and the location subscription both end in
 * onStop.
 */
package pt.ctt.d2.courier.account;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import de.greenrobot.event.EventBus;

import rx.Observer;
import rx.Subscription;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.ActiveDeliveries;
import pt.ctt.d2.courier.datamodel.CourierLocationInfo;
import pt.ctt.d2.courier.datamodel.PushInfo;
import pt.ctt.d2.courier.datamodel.TransportType;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.TransportTypeSession;
import pt.ctt.d2.courier.tasks.ActiveDeliveriesTask;
import pt.ctt.d2.courier.tasks.VoidCallTask;
import pt.ctt.d2.courier.utils.Callbacks;
import timber.log.Timber;

/**
 * Status fragment
 */
public class StatusFragment extends BaseLocationFragment {

    /**
     * Subscription of the latest location request; replaced on each locate and unsubscribed by
     * stopLocationUpdates.
     */
    private Subscription locationSubscription;

    private TextView vehicleTypeText;
    private TextView licensePlateText;
    private ImageView vehicleImage;
    private Button buzzButton;
    private Button inviteButton;
    private Button onlineButton;
    private Button offlineButton;
    private Button changeVehicleButton;
    /**
     * Created once in onCreate and reused in every location send of this fragment instance.
     */
    private PushInfo pushInfo;

    public static StatusFragment newInstance() {
        return new StatusFragment();
    }

    @Override
    public void initData() {
    }

    private void showVehicleInfo() {
        // Without a current user transport type nothing is changed, so the views keep their
        // current content.
        UserTransportType vo = TransportTypeSession.getInstance().getCurrentUserTransportType();
        if (vo != null) {
            TransportType tt = TransportTypeSession.getInstance().getCurrentTransportType();
            if (tt != null) {
                // The icon is only set when the transport type itself is known as well as the
                // user's entry.
                vehicleImage.setImageResource(tt.getCircleIcon());
            }
            String desc = vo.getDescription();
            // Each text view is shown only when its value is present; this method never hides one.
            if (desc != null) {
                vehicleTypeText.setText(desc);
                vehicleTypeText.setVisibility(View.VISIBLE);
            }
            String license = vo.getRegistrationId();
            if (license != null) {
                // The registration id fills the format placeholder of the status_registration_id
                // string.
                String text = String.format(getString(R.string.status_registration_id), license);
                licensePlateText.setText(text);
                licensePlateText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * true means online, so the offline button is offered; exactly one of the two buttons is
     * visible after each call.
     */
    private void setOnlineState(boolean state) {
        if (state) {
            offlineButton.setVisibility(View.VISIBLE);
            onlineButton.setVisibility(View.GONE);
        } else {
            offlineButton.setVisibility(View.GONE);
            onlineButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single-button information dialog; every callback is empty, so closing it has no further
     * effect.
     */
    private void showConfirmDialog(int titleResId, int messageResId, int buttonResId) {
        // Create the alert dialog listener
        Context context = getActivity();
        PopupDialogs.DialogCallback mDialogCallback = new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {}

            @Override
            public void onDismiss() {}
        };
        // Create the alert dialog
        PopupDialogs mPopupDialogs = new PopupDialogs(mDialogCallback);
        // Show the alert dialog
        mPopupDialogs.showPopup(context, context.getString(titleResId),
                context.getString(messageResId), context.getString(buttonResId));
    }

    private void goOffline() {
        setLoading(true);
        new VoidCallTask(getActivity(), new VoidCallTask.VoidCallback() {
            @Override
            public void onSuccess() {
                setLoading(false);
                // The session flag is cleared first, then the deliveries and the location service
                // are stopped.
                SessionManager.getInstance().setSessionFlag(false);
                // Session is inactive, reset state
                DeliveryManager.getInstance().reset();
                // Stop the location service and its updates
                LocationService.interruptService();
                LocationServiceBinder.getInstance().stopLocationUpdates();
                // Only reached on success; on error the online button state is left unchanged.
                setOnlineState(false);
            }

            @Override
            public void onError(ErrorType error) {
                setLoading(false);
                buildDialog(error);
            }
        }).send(null);
    }

    private void sendLocation(final Location currentLocation) {

        // Wraps the Android fix in the app's datamodel Location so it can be paired with the push
        // info for the request.
        final pt.ctt.d2.courier.datamodel.Location location = new pt.ctt.d2.courier.datamodel.Location(currentLocation);
        CourierLocationInfo info = new CourierLocationInfo(pushInfo, location);
        new ActiveDeliveriesTask(getActivity(), info, new ActiveDeliveriesTask.ActiveDeliveriesCallback() {
            @Override
            public void onError(ErrorType error) {
                setLoading(false);
                buildDialog(error);
            }

            @Override
            public void onDeliveriesLoaded(ActiveDeliveries deliveries) {
                setLoading(false);
                // Marks the session active before the location service is restarted with this fix
                // as its last location.
                SessionManager.getInstance().setSessionFlag(true);
                // Session is active, store the initial location
                LocationServiceBinder.getInstance().setLastLocation(currentLocation);
                // And restart the location updates
                LocationService.interruptService();
                LocationServiceBinder.getInstance().startLocationUpdates();
                setOnlineState(true);
                // With null deliveries the courier is online but stays on this screen; otherwise
                // the deliveries are stored and the home menu item is selected.
                if (deliveries != null) {
                    DeliveryManager.getInstance().setActiveDeliveries(deliveries);
                    DrawerActivity activity = (DrawerActivity) getActivity();
                    if (activity != null) {
                        activity.selectMenuItemById(R.id.nav_home);
                    }
                }
            }
        }).send(null);
    }

    private void stopLocationUpdates() {
        Timber.i("stopLocationUpdates");
        // Unregister the location updates
        if (locationSubscription != null) {
            // The field keeps the unsubscribed reference; a later call unsubscribes it again.
            locationSubscription.unsubscribe();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, so every sendLocation call sends the same push info.
        pushInfo = SessionManager.getInstance().createPushInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        vehicleImage = (ImageView) view.findViewById(R.id.status_vehicle_type_image);
        buzzButton = (Button) view.findViewById(R.id.status_buzz_btn);
        inviteButton = (Button) view.findViewById(R.id.status_invite_couriers);
        onlineButton = (Button) view.findViewById(R.id.status_change_status_online_btn);
        offlineButton = (Button) view.findViewById(R.id.status_change_status_offline_btn);
        changeVehicleButton = (Button) view.findViewById(R.id.status_change_vehicle_btn);
        vehicleTypeText = (TextView) view.findViewById(R.id.status_vehicle_type_text_view);
        licensePlateText = (TextView) view.findViewById(R.id.status_license_plate);

        buzzButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "BUZZ: por implementar", Toast.LENGTH_SHORT).show();
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "Convidar couriers: por implementar", Toast.LENGTH_SHORT).show();
            }
        });

        offlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // go offline if we do not have assigned deliveries
                if (!DeliveryManager.getInstance().hasAssignedDeliveries()) {
                    goOffline();
                } else
                    showConfirmDialog(R.string.requests_warning, R.string.status_offline_denied, R.string.popup_dialog_ok);
            }
        });

        onlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Start the location process to send the initial load to the server
                locate();
            }
        });

        changeVehicleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerActivity activity = (DrawerActivity)getActivity();
                // The action registers a back stack listener; it reloads the vehicle info when the
                // back stack count returns to 0 while the fragment is attached, then removes
                // itself.
                activity.showVehicleScreen(new Callbacks.Action() {
                    @Override
                    public void run() {
                        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        final FragmentManager.OnBackStackChangedListener mListener = new FragmentManager.OnBackStackChangedListener() {
                            @Override
                            public void onBackStackChanged() {
                                // When the back stack is empty again, reload the vehicle data
                                if (isAdded() && fragmentManager.getBackStackEntryCount() == 0) {
                                    showVehicleInfo();
                                    fragmentManager.removeOnBackStackChangedListener(this);
                                }
                            }
                        };

                        fragmentManager.addOnBackStackChangedListener(mListener);
                    }
                });
            }
        });

        // Show the right button according to the session
        setOnlineState(SessionManager.getInstance().isSessionActive());

        return view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so onEventMainThread only runs while the
        // fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Drops a pending location request so a fix arriving after the fragment stops does not
        // trigger sendLocation.
        stopLocationUpdates();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after onCreateView has bound the vehicle views.
        showVehicleInfo();
    }

    /**
     * Locate the courier
     */
    protected void locate() {
        Timber.d("locate");
        // Without permission only a warning is logged and no request is made.
        if (checkLocationPermission()) {
            // A request still waiting for its fix from an earlier tap is dropped first.
            stopLocationUpdates();
            locationSubscription =
                    requestLocation().subscribe(new Observer<Location>() {
                        @Override
                        public void onCompleted() {
                            Timber.w("mLocationUpdatesObservable: onCompleted");
                        }

                        @Override
                        public void onError(Throwable e) {

                            // Without an activity the error is ignored, because the dialog and the
                            // Play services check both need it.
                            if(getActivity() != null) {
                                // Show the Google Play services error dialog for the errors it can resolve
                                GoogleApiAvailability mGoogleApiAvailability = GoogleApiAvailability.getInstance();
                                int resultCode = mGoogleApiAvailability.isGooglePlayServicesAvailable(getActivity());
                                // Only these four result codes get the Play services dialog; any
                                // other error only shows the no-location message.
                                if (resultCode == ConnectionResult.SERVICE_MISSING
                                        || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                                        || resultCode == ConnectionResult.SERVICE_DISABLED
                                        || resultCode == ConnectionResult.SERVICE_INVALID) {
                                    // Request code 0 is passed with the dialog, and no result
                                    // handling for it appears in this file.
                                    mGoogleApiAvailability.getErrorDialog(getActivity(), resultCode, 0).show();
                                }
                                Timber.w("mLocationUpdatesObservable: onError");
                                showNoLocationError();
                                setLoading(false);
                            }
                        }

                        @Override
                        public void onNext(Location location) {
                            Timber.w("mLocationUpdatesObservable: onNext");
                            // A null emission is only logged and sends nothing.
                            if (location != null) {
                                Timber.i("setLocation: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                                // Every non-null emission sends a request, so a stream with two
                                // fixes makes two ActiveDeliveriesTask calls.
                                sendLocation(location);
                            } else {
                                Timber.w("setLocation: location is null");
                            }
                        }
                    });
        } else {
            Timber.w("unable to check permissions");
        }
    }


    /**
     * Receive application bus messages
     *
     * @param event Message reference
     */
    public void onEventMainThread(InfoMessage event) {
        // Only this exact text refreshes the vehicle views; other info messages are ignored.
        if (event.text.equals("REFRESH_USER_INFO")) {
            showVehicleInfo();
        }
    }
}
