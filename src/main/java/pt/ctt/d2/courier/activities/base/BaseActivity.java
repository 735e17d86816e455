package pt.ctt.d2.courier.activities.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.dialogs.LoadingDialog;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.error.ErrorMessages;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;

/**
 * Base of every screen: busy indicator, error, GPS, connectivity and permission popups, runtime
 * permission requests and back handling for the hosted fragments.
 */
public abstract class BaseActivity extends AppCompatActivity
        implements BaseLocationFragment.BaseFragmentListener {
    /**
     * Lets a fragment take the back key first. Returns true when it handled it.
     */
    public interface BackPressHandler {
        boolean onBackPressed();
    }

    /**
     * Permissions to ask for and what to do once the user answered.
     */
    public interface PermissionCallback {
        String[] getPermissions();

        void onDenied();

        void onGranted();
    }

    /**
     * Request code of requestPermission; 10 is the location request.
     */
    private static final int PERMISSION_REQUEST_CODE = 11;

    /**
     * For popups whose buttons only close them.
     */
    private final PopupDialogs.DialogCallback closeOnly = new PopupDialogs.DialogCallback() {
        @Override
        public void onPositive() {
        }

        @Override
        public void onNegative() {
        }

        @Override
        public void onDismiss() {
        }
    };

    private LoadingDialog loadingDialog;
    private boolean busy;
    private BackPressHandler backPressHandler;
    private PermissionCallback permissionCallback;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Applies the default font set up with ViewPump in the application.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set by SessionManager when the session was ended by force.
        ErrorType errorType = (ErrorType) getIntent().getSerializableExtra("EXTRA_ERROR_TYPE");
        if (errorType != null) {
            showError(errorType);
        }
    }

    /**
     * Starts without the busy indicator.
     */
    protected void initBaseState() {
        setBusy(false);
    }

    /**
     * Shows or hides the loading dialog to match the busy state.
     */
    protected void refreshState() {
        if (busy && !isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        } else if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void setBusy(boolean busy) {
        this.busy = busy;
        refreshState();
    }

    /**
     * Shows the message for the error in a popup and returns it.
     */
    @Override
    public MaterialDialog createDialog(ErrorType errorType) {
        return new PopupDialogs(closeOnly).showPopup(this, getString(R.string.error_title),
                ErrorMessages.getMessage(this, errorType), getString(R.string.ok));
    }

    public void showError(ErrorType errorType) {
        createDialog(errorType);
    }

    public void showErrorMessage(int messageId) {
        new PopupDialogs(closeOnly).showPopup(this, getString(R.string.error_title),
                getString(messageId), getString(R.string.ok));
    }

    /**
     * Needs a network and the location permission. Offline shows the connectivity popup; without
     * the permission it is requested (code 10) and the answer arrives in
     * onRequestPermissionsResult.
     */
    public boolean checkConnection() {
        ConnectivityManager manager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            showConnectivityDialog(closeOnly);
            return false;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestLocationPermission();
            return false;
        }
        return true;
    }

    /**
     * OK asks again (onPositive), cancel gives up (onNegative).
     */
    public void showPermissionDialog(PopupDialogs.DialogCallback callback) {
        new PopupDialogs(callback).showYesNoPopup(this, getString(R.string.error_title),
                getString(R.string.error_access_location_no_permission),
                getString(R.string.popup_dialog_ok), getString(R.string.popup_dialog_cancel));
    }

    public void requestLocationPermission() {
        ActivityCompat.requestPermissions(this,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
    }

    /**
     * OK goes to the location settings (onPositive), cancel gives up (onNegative).
     */
    public void showGpsDialog(PopupDialogs.DialogCallback callback) {
        new PopupDialogs(callback).showYesNoPopup(this, getString(R.string.error_title),
                getString(R.string.error_no_location), getString(R.string.popup_dialog_ok),
                getString(R.string.popup_dialog_cancel));
    }

    public void showConnectivityDialog(PopupDialogs.DialogCallback callback) {
        new PopupDialogs(callback).showPopup(this, getString(R.string.error_title),
                getString(R.string.error_no_connection), getString(R.string.ok));
    }

    public void showOptimizeSettingsPopup(PopupDialogs.DialogCallback callback,
                                          List<String> fields) {
        new PopupDialogs(callback).showOptimizeSettingsPopup(this, fields);
    }

    /**
     * Asks for the callback's permissions; the answer calls onGranted when all were granted, else
     * onDenied.
     */
    public void requestPermission(PermissionCallback callback) {
        permissionCallback = callback;
        ActivityCompat.requestPermissions(this, callback.getPermissions(), PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE && permissionCallback != null) {
            PermissionCallback callback = permissionCallback;
            permissionCallback = null;
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                callback.onGranted();
            } else {
                callback.onDenied();
            }
        }
    }

    /**
     * Registers the fragment's back handler, asked first by onBackPressed.
     */
    @Override
    public void onEvent(BackPressHandler backPressHandler) {
        this.backPressHandler = backPressHandler;
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler == null || !backPressHandler.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
