/*
 * Hosts the courier's main screen: a navigation drawer whose items swap fragments into one
 * container, plus a header that shows the logged-in user's name, email and photo. Lifecycle
 * callbacks tie it to shared singletons. onStart binds the location and internet service binders
 * and registers on the EventBus, onResume registers receivers for GPS-provider and connectivity
 * changes, and onStop and onPause undo these. EventBus messages refresh the header or rebuild the
 * home screen after a delivery is accepted, finished or cancelled. Turning GPS off or refusing the
 * location-settings prompt can end the session through resetSession, and a location-permission
 * denial leads to a dialog that can log out.
 */
package pt.ctt.d2.courier.activities;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.base.BaseActivity;
import pt.ctt.d2.courier.broadcasts.ConnectivityReceiver;
import pt.ctt.d2.courier.broadcasts.ProviderChangeReceiver;
import pt.ctt.d2.courier.datamodel.Signature;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.account.AccountFragment;
import pt.ctt.d2.courier.account.ContactCenterFragment;
import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.account.DeliveriesFragment;
import pt.ctt.d2.courier.account.DeliveryHistoryFragment;
import pt.ctt.d2.courier.account.PasswordFragment;
import pt.ctt.d2.courier.account.ProfileFragment;
import pt.ctt.d2.courier.account.StatusFragment;
import pt.ctt.d2.courier.account.VehicleFragment;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.messages.ErrorMessage;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.messages.WarningMessage;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.InternetServiceBinder;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.UserSession;
import pt.ctt.d2.courier.d.account.LogoutTask;
import pt.ctt.d2.courier.utils.AppConfig;
import pt.ctt.d2.courier.utils.BitmapUtils;
import pt.ctt.d2.courier.utils.Callbacks;
import timber.log.Timber;

public class DrawerActivity extends BaseActivity {

    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private FragmentManager fragmentManager;
    private Toolbar toolbar;
    private ActionBarDrawerToggle drawerToggle;
    private TextView usernameView;
    private TextView emailView;
    private ImageView profileImageView;
    private User currentUser;
    /**
     * Play services client that setLocationSettings passes to the settings check, so it must exist
     * before any dialog callback or onStart can call that method.
     */
    private GoogleApiClient apiClient;

    /**
     * Only LocationServices.API is added, which is all SettingsApi.checkLocationSettings needs;
     * building does not connect the client.
     */
    private void initializeApiClient() {
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(LocationServices.API);
        apiClient = builder.build();
    }

    /**
     * Fills the drawer header from UserSession. When no user is cached yet, nothing changes, so
     * the header keeps its layout text until a REFRESH_USER_INFO message calls this again.
     */
    private void updateUserInfo() {
        User loggedUser = UserSession.getInstance().getUser();
        if (loggedUser != null) {
            currentUser = loggedUser;

            usernameView.setText(loggedUser.getUsername());
            emailView.setText(currentUser.getEmail());

            Bitmap photo = null;
            Signature signature = UserSession.getInstance().getUserPhoto();
            if (signature != null) {
                String data = signature.getBase64Data();
                if (data != null) {
                    // Decode target is 200 density-independent pixels converted to pixels. At
                    // density 2.0 this is 400 px, at 1.5 it is 300 px, and at 2.625 Math.round
                    // gives 525.
                    int size = Math.round(200 * getResources().getDisplayMetrics().density);
                    photo = BitmapUtils.decodeBase64Scaled(data, size);
                }
            }
            // A missing signature, missing Base64 data or a null decoder result all fall back to
            // the default avatar, so a photo left from an earlier user is replaced.
            if (photo != null) {
                profileImageView.setImageBitmap(photo);
            } else {
                profileImageView.setImageResource(R.drawable.avatar_background);
            }
        }
    }

    /**
     * Shared callback for the GPS-off dialog. Confirming while a session is active re-prompts for
     * location settings and goes home. Confirming without a session, or declining, tears the
     * session down through resetSession.
     */
    private PopupDialogs.DialogCallback dialogCallback = new PopupDialogs.DialogCallback() {
        @Override
        public void onPositive() {
            if (SessionManager.getInstance().isSessionActive()) {
                goToHomeScreenWithLocationSettings();
            } else {
                resetSession();
            }
        }

        @Override
        public void onNegative() {
            resetSession();
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * Handles PROVIDERS_CHANGED broadcasts (registered in onResume). Only a switch to GPS-off
     * shows the dialog; turning GPS on is ignored.
     */
    private ProviderChangeReceiver locationReceiver = new ProviderChangeReceiver(new ProviderChangeReceiver.ProviderListener() {
        @Override
        public void onGpsStateChanged(boolean gpsEnabled) {
            if (!gpsEnabled) {
                showGpsDialog(dialogCallback);
            }
        }
    });

    /**
     * Shows the connectivity dialog whenever a CONNECTIVITY_ACTION broadcast reports no
     * connection. Every button of that dialog does nothing, so it only informs.
     */
    private ConnectivityReceiver networkReceiver = new ConnectivityReceiver(new ConnectivityReceiver.ConnectivityListener() {
        @Override
        public void onConnectivityResult(boolean connected) {
            if (!connected) {
                showConnectivityDialog(new PopupDialogs.DialogCallback() {
                    @Override
                    public void onPositive() {

                    }

                    @Override
                    public void onNegative() {

                    }

                    @Override
                    public void onDismiss() {

                    }
                });
            }
        }
    });

    /**
     * Called from onCreate. Unlike goHome, it first interrupts LocationService and then selects
     * the home item.
     */
    private void goToHomeScreen() {
        LocationService.interruptService();
        selectNavigationItem(navigationView.getMenu().findItem(R.id.nav_home));
    }

    /**
     * Starts the asynchronous settings check and navigates home at once, without waiting for the
     * result. A refused prompt arrives later in onActivityResult.
     */
    private void goToHomeScreenWithLocationSettings() {
        setLocationSettings();
        goHome();
    }

    /**
     * Asks Play services whether device settings can satisfy a balanced-power request every 2000
     * ms, with updates no faster than every 500 ms.
     */
    private void setLocationSettings() {
        LocationRequest request = LocationRequest.create();
        request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
        request.setInterval(2000);
        request.setFastestInterval(500);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(request);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
                Status status = locationSettingsResult.getStatus();

                // Only RESOLUTION_REQUIRED is acted on; every other status is ignored here.
                // Request code 1 is the value onActivityResult checks to detect a refused prompt.
                if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        status.startResolutionForResult(DrawerActivity.this, 1);
                    } catch (IntentSender.SendIntentException e) {
                        // If the prompt cannot be launched, the exception is only logged and the
                        // session is left unchanged.
                        Log.e("Applicationsett", e.toString());
                    }
                }
            }
        });
    }

    /**
     * The session flag is cleared and deliveries are reset before goHome runs, so the home
     * fragment is chosen from the reset state rather than the old deliveries.
     */
    private void resetSession() {
        SessionManager.getInstance().setSessionFlag(false);
        DeliveryManager.getInstance().reset();
        LocationService.interruptService();
        LocationServiceBinder.getInstance().stopLocationUpdates();
        goHome();
    }

    /**
     * Back closes an open drawer first. Only when the drawer is closed does the default handling
     * pop the fragment back stack or leave the activity.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1 is the location-settings resolution started in setLocationSettings. Any result
        // other than RESULT_OK, such as cancelling the prompt, ends the session.
        if(requestCode == 1 && resultCode != RESULT_OK) {
            resetSession();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Forwarded so the toggle can adjust its drawer indicator to the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: the header views are looked up after goToHomeScreen but before
     * updateUserInfo, which dereferences them. Moving updateUserInfo above those lookups would hit
     * null fields.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_drawer);

        fragmentManager = getSupportFragmentManager();
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.nav_view);
        setNavigationListener(navigationView);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Passing the toolbar makes the toggle's navigation icon open and close the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Keeps the toggle icon from animating while the drawer slides
                super.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerClosed(View view) {
                // Rebuilds the options menu on each open and close so menu state is queried again.
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);

        View headerView = navigationView.getHeaderView(0);
        profileImageView = (ImageView) headerView.findViewById(R.id.nav_header_profile_picture);
        usernameView = (TextView) headerView.findViewById(R.id.nav_header_username);
        emailView = (TextView) headerView.findViewById(R.id.nav_header_email);

        // goToHomeScreen needs fragmentManager, navigationView and toolbar, all of which are
        // assigned above.
        goToHomeScreen();
        drawerLayout.setDrawerTitle(Gravity.LEFT, "");
        updateUserInfo();

        // The client is connected here and disconnected in onDestroy.
        initializeApiClient();
        if (apiClient != null) {
            apiClient.connect();
        }

        initBaseState();
    }

    @Override
    protected void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        super.onDestroy();
    }

    /**
     * EventBus calls this on the main thread only while the activity is registered, between
     * onStart and onStop. Only the REFRESH_USER_INFO text refreshes the header.
     */
    public void onEventMainThread(InfoMessage message) {
        if (message.text.equals("REFRESH_USER_INFO")) {
            updateUserInfo();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume taps on its navigation icon before the default handling.
        if(drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Pairs with the registrations in onResume. unregisterReceiver throws for a receiver that is
     * not registered, so registration and unregistration must stay balanced.
     */
    @Override
    protected void onPause() {
        if (locationReceiver != null) {
            unregisterReceiver(locationReceiver);
        }

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After state restore, this aligns the toggle icon with whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 10 is the location permission request. Every denial leads to the permission dialog;
        // an interrupted request (empty results) is a cancellation and does nothing.
        if (requestCode == 10 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    handleLocationDenied();
                } else {
                    handleLocationDenied();
                }
            }
        }
    }

    /**
     * Each resume refreshes state, asks UserSession to fetch user info, and registers both
     * receivers again; onPause removes them.
     */
    @Override
    protected void onResume() {
        super.onResume();

        refreshState();
        UserSession.getInstance().fetchUserInfo();

        IntentFilter locationFilter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
        registerReceiver(locationReceiver, locationFilter);

        IntentFilter networkFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);
    }

    /**
     * When location is off and a session is active, the settings prompt is raised and home is
     * shown. A refused prompt then ends the session through onActivityResult.
     */
    @Override
    public void onStart() {
        super.onStart();

        LocationServiceBinder.getInstance().bind(this);
        InternetServiceBinder.getInstance().bind(this);

        EventBus.getDefault().register(this);
        checkConnection();

        if (!AppConfig.isLocationEnabled(this) && SessionManager.getInstance().isSessionActive()) {
            setLocationSettings();
            goHome();
        }
    }

    /**
     * Mirrors onStart. It unbinds both service binders and leaves the EventBus, so no
     * onEventMainThread handler runs while the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();

        LocationServiceBinder.getInstance().unbind(this);
        InternetServiceBinder.getInstance().unbind(this);

        EventBus.getDefault().unregister(this);
    }

    /**
     * An unknown id makes findItem return null, which selectNavigationItem logs and otherwise
     * ignores.
     */
    public void selectMenuItemById(int itemId) {
        MenuItem item = navigationView.getMenu().findItem(itemId);
        selectNavigationItem(item);
    }

    /**
     * Maps a drawer item to a new fragment and a title. Items without a case leave fragment null:
     * nothing is replaced and the title stays, but the drawer still closes.
     */
    public void selectNavigationItem(MenuItem item) {
        int titleRes = R.string.empty;
        if (item != null) {
            BaseLocationFragment fragment = null;

            switch (item.getItemId()) {
                // Home depends on two flags. Online with assigned deliveries shows the current
                // delivery, online without them shows the deliveries list, and offline shows the
                // status screen. Only the online case gets the requests title.
                case R.id.nav_home:
                    if (CourierPreferences.isOnline()) {
                        if (DeliveryManager.getInstance().hasAssignedDeliveries()) {
                            fragment = CurrentDeliveryFragment.newInstance();
                        } else {
                            fragment = DeliveriesFragment.newInstance();
                        }
                    } else {
                        fragment = StatusFragment.newInstance();
                    }

                    if (CourierPreferences.isOnline()) {
                        titleRes = R.string.menu_pedidos;
                    } else {
                        titleRes = R.string.empty;
                    }
                    break;
                case R.id.nav_account:
                    fragment = AccountFragment.create();
                    titleRes = R.string.empty;
                    break;
                case R.id.nav_history:
                    fragment =  DeliveryHistoryFragment.newInstance();
                    titleRes = R.string.empty;
                    break;
                case R.id.nav_call_center:
                    fragment =  ContactCenterFragment.newInstance();
                    titleRes =  R.string.menu_call_center;
                    break;
                default:
                    break;
            }

            if (fragment != null) {
                // Pops every screen pushed by the show* methods (password, profile, dashboard,
                // vehicle), so the new root fragment is not left under them and back does not
                // return to them.
                while (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStackImmediate();
                }

                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                // The commit runs asynchronously, while the title and checked state below are set
                // at once.
                transaction.commit();

                toolbar.setTitle(titleRes);
                getSupportActionBar().setTitle(getString(titleRes));
                // Marks the item so the drawer highlights the current section.
                item.setChecked(true);
            }

            drawerLayout.closeDrawers();
        } else {
            Timber.e("No menu item");
        }
    }

    /**
     * ACTION_ACCEPT_DELIVERY arrives as an ErrorMessage. It sets the first-time flag and rebuilds
     * home, which shows CurrentDeliveryFragment when the courier is online and DeliveryManager
     * reports assigned deliveries.
     */
    public void onEventMainThread(ErrorMessage message) {
        if ("ACTION_ACCEPT_DELIVERY".equals(message.text)) {
            CourierPreferences.setFirstTimeAcceptDelivery(true);

            MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_home);
            selectNavigationItem(menuItem);
        }
    }

    /**
     * Finishing and cancelling both clear the first-time flag and rebuild home; only finishing
     * also shows the success dialog. The checks are independent, so a text matches at most one of
     * them.
     */
    public void onEventMainThread(WarningMessage message) {
        if ("ACTION_FINISHED_DELIVERY".equals(message.text)) {
            CourierPreferences.setFirstTimeAcceptDelivery(false);
            goHome();
            showInfoDialog(R.string.current_delivery_confirm_delivery, R.string.current_delivery_completed_success, R.string.ok);
        }

        if ("ACTION_CANCELED_DELIVERY".equals(message.text)) {
            CourierPreferences.setFirstTimeAcceptDelivery(false);
            goHome();
        }
    }

    /**
     * Returning true marks the tap as handled, so NavigationView shows the item as selected.
     */
    private void setNavigationListener(NavigationView navigationView) {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                selectNavigationItem(item);
                return true;
            }
        });
    }

    /**
     * Confirming calls requestLocationPermission again. Declining logs out and interrupts
     * LocationService.
     */
    private void handleLocationDenied() {
        showPermissionDialog(new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {
                requestLocationPermission();
            }

            @Override
            public void onNegative() {
                SessionManager.getInstance().logout();
                LocationService.interruptService();
            }

            @Override
            public void onDismiss() {

            }
        });
    }

    /**
     * A single-button informational popup built from string resource ids. Every callback is empty,
     * so dismissing it has no side effects.
     */
    private void showInfoDialog(int titleId, int messageId, int okId) {
        PopupDialogs dialogs = new PopupDialogs(new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {

            }

            @Override
            public void onNegative() {

            }

            @Override
            public void onDismiss() {

            }
        });
        String title = getString(titleId);
        String msg = getString(messageId);
        String ok = getString(okId);
        dialogs.showPopup(this, title, msg, ok);
    }

    /**
     * Logout is refused while deliveries are assigned. Otherwise the busy state lasts until
     * LogoutTask reports back. On success the session is logged out and LocationService is
     * interrupted; on error only the busy state is cleared and the error shown, so the session
     * stays.
     */
    public void logout() {
        if (DeliveryManager.getInstance().hasAssignedDeliveries()) {
            showInfoDialog(R.string.requests_warning, R.string.error_logout_denied, R.string.popup_dialog_ok);
        } else {
            setBusy(true);

            LogoutTask task = new LogoutTask(this, new LogoutTask.LogoutListener() {
                @Override
                public void onSuccess() {
                    setBusy(false);
                    SessionManager.getInstance().logout();
                    LocationService.interruptService();
                }

                @Override
                public void onError(ErrorType errorType) {
                    setBusy(false);
                    showError(errorType);
                }
            });
            task.execute(this);
        }
    }

    /**
     * Same as goToHomeScreen except that LocationService is not interrupted. resetSession and the
     * delivery events use this method.
     */
    public void goHome() {
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_home);
        selectNavigationItem(item);
    }

    /**
     * Uses add with addToBackStack, so the password fragment sits on top of the current one and
     * back pops it. selectNavigationItem clears such stacked screens.
     */
    public void showPasswordScreen() {
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.addToBackStack(null);
        t.add(R.id.fragment_container, PasswordFragment.newInstance());
        t.commit();

        toolbar.setTitle(R.string.menu_password);
        getSupportActionBar().setTitle(getString(R.string.menu_password));
    }

    /**
     * Pushed on the back stack like the password screen, with an empty title.
     */
    public void showProfileScreen() {
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.addToBackStack(null);
        t.add(R.id.fragment_container, ProfileFragment.newInstance());
        t.commit();

        toolbar.setTitle(R.string.empty);
        getSupportActionBar().setTitle(getString(R.string.empty));
    }

    /**
     * Pushes a status fragment above the current one, unlike the home item, which replaces the
     * container's root.
     */
    public void showDashboardScreen() {
        FragmentTransaction t = fragmentManager.beginTransaction();
        t.addToBackStack(null);
        t.add(R.id.fragment_container, StatusFragment.newInstance());
        t.commit();

        toolbar.setTitle(R.string.empty);
        getSupportActionBar().setTitle(getString(R.string.empty));
    }

    /**
     * Blocked while deliveries are assigned. Otherwise the optional action runs before the vehicle
     * fragment is pushed; a null action is skipped.
     */
    public void showVehicleScreen(final Callbacks.Action action) {
        if (DeliveryManager.getInstance().hasAssignedDeliveries()) {
            showInfoDialog(R.string.requests_warning, R.string.status_vehicle_delivery_denied, R.string.popup_dialog_ok);
        } else {
            if (action != null) {
                action.run();
            }

            FragmentTransaction t = fragmentManager.beginTransaction();
            t.addToBackStack(null);
            t.add(R.id.fragment_container, VehicleFragment.newInstance());
            t.commit();

            toolbar.setTitle(R.string.menu_vehicle);
            getSupportActionBar().setTitle(getString(R.string.menu_vehicle));
        }
    }
}
