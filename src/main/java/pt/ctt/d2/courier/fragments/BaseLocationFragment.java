/*
 * Base for fragments that work with a host activity and obtain a device location. onAttach casts
 * the context to BaseFragmentListener and builds the reactive location provider. onActivityCreated
 * then triggers the subclass's initData, and onDetach drops the listener, so each listener call is
 * null-checked and becomes a no-op once detached. requestLocation chains a settings check, a last
 * known fix and a high-accuracy fix into one Observable that yields the first fix under 500 m, or
 * null after 30 seconds. Error dialogs and the busy indicator are routed through the host.
 */
package pt.ctt.d2.courier.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import pl.charmas.android.reactivelocation.ReactiveLocationProvider;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.base.BaseActivity.BackPressHandler;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.location.LocationTasks;
import timber.log.Timber;

/**
 * Extending the RxLifecycle fragment gives requestLocation bindToLifecycle, which unsubscribes the
 * settings check when the matching lifecycle event ends.
 */
public abstract class BaseLocationFragment extends com.trello.rxlifecycle.components.support.RxFragment {
    protected BaseFragmentListener listener;
    /**
     * Created in onAttach, and requestLocation depends on it, so location requests are only valid
     * after attach.
     */
    private ReactiveLocationProvider locationHelper;

    /**
     * The host activity must implement this, or onAttach throws.
     */
    public interface BaseFragmentListener {
        void onEvent(BackPressHandler backPressHandler);

        MaterialDialog createDialog(ErrorType errorType);

        void setBusy(boolean busy);
    }

    /**
     * Called from onActivityCreated after super returns, so subclasses load data once the activity
     * exists.
     */
    public abstract void initData();

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        logLifecycle(true, "onActivityCreated");
        initData();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        logLifecycle(true, "onAttach");
        try {
            this.listener = (BaseFragmentListener) context;
            this.locationHelper = new ReactiveLocationProvider(getActivity());
        } catch (ClassCastException e) {
            // Rethrown with the context's name so the crash shows which host lacks the interface.
            // In that case locationHelper stays unset.
            throw new ClassCastException(context.toString() + " must implement BaseFragmentListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logLifecycle(false, "onDestroy");
        leakcanary.AppWatcher watcher = leakcanary.AppWatcher.INSTANCE;
        // When LeakCanary is installed, the destroyed fragment is registered as expected to become
        // weakly reachable, so it is reported if something still holds it.
        if (watcher.isInstalled()) {
            watcher.getObjectWatcher().expectWeaklyReachable(this, "MyService received Service#onDestroy() callback");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        logLifecycle(false, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logLifecycle(false, "onDetach");
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        logLifecycle(false, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        logLifecycle(true, "onResume");
    }

    @Override
    public void onStart() {
        super.onStart();
        logLifecycle(true, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        logLifecycle(false, "onStop");
        // Clears the host's busy indicator so a load still running does not keep it showing after
        // the fragment stops.
        if (this.listener != null) {
            this.listener.setBusy(false);
        }
    }

    protected boolean checkLocationPermission() {
        // Any result other than 0 starts a permission request and returns false immediately. The
        // callback passed to subscribe runs later, so callers see false on this call even if access
        // is then granted.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            com.tbruyelle.rxpermissions.RxPermissions permissions = new com.tbruyelle.rxpermissions.RxPermissions(this);
            permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION).subscribe(granted -> {
                if (!granted) {
                    permissions.request(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                }
            });
            return false;
        }
        return true;
    }

    protected void resolveLocationSettings(LocationSettingsResult locationSettingsResult) {
        Status status = locationSettingsResult.getStatus();
        // 6: the settings can be fixed by showing the user a dialog
        if (status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
            try {
                // 1510 is the request code returned with the result to the activity. Any other
                // status code, success included, is left alone, and a send failure is only logged.
                status.startResolutionForResult(getActivity(), 1510);
            } catch (IntentSender.SendIntentException e) {
                Timber.e(e, "Error opening location settings activity.");
            }
        }
    }

    protected Observable<Location> requestLocation() {
        // The settings check runs first and is bound to the lifecycle. Each result passes through
        // resolveLocationSettings, which may show the resolution dialog. The chain then asks for
        // the last known location whatever the settings status was.
        return LocationTasks.checkLocationSettings(this.locationHelper).compose(bindToLifecycle()).doOnSubscribe(new rx.functions.Action0() {
            public void call() {
            }
        }).doOnNext(new rx.functions.Action1<LocationSettingsResult>() {
            public void call(LocationSettingsResult locationSettingsResult) {
                BaseLocationFragment.this.resolveLocationSettings(locationSettingsResult);
            }
        }).flatMap(new Func1<LocationSettingsResult, Observable<Location>>() {
            @Override
            public Observable<Location> call(LocationSettingsResult locationSettingsResult) {
                return LocationTasks.getLastKnownLocation(BaseLocationFragment.this.locationHelper);
            }
        }).concatWith(LocationTasks.getHighAccuracyLocation(this.locationHelper)).filter(new Func1<Location, Boolean>() {
            @Override
            public Boolean call(Location location) {
                Timber.d("filter: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());
                // only fixes more accurate than 500 m are accepted
                return location.getAccuracy() < 500.0f;
            }
        }).first().timeout(30L, TimeUnit.SECONDS, Observable.just(null), rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    public void dispatchEvent(BackPressHandler backPressHandler) {
        // Does nothing once detached, since onDetach nulls the listener.
        if (this.listener != null) {
            this.listener.onEvent(backPressHandler);
        }
    }

    public MaterialDialog showErrorDialog(int messageRes) {
        return createDialog(getString(messageRes), null);
    }

    /**
     * All dialog callbacks are empty, so the only reaction to closing is the given dismiss
     * listener, which may be null as in showErrorDialog. It needs the fragment attached, because
     * it uses getActivity and getString.
     */
    public MaterialDialog createDialog(String message, DialogInterface.OnDismissListener onDismissListener) {
        FragmentActivity activity = getActivity();
        PopupDialogs popupDialog = new PopupDialogs(new PopupDialogs.DialogCallback() {
            public void onDismiss() {
            }

            public void onNegative() {
            }

            public void onPositive() {
            }
        });
        MaterialDialog dialog = popupDialog.showPopup(activity, getString(R.string.error_title), message, getString(R.string.ok));
        dialog.setOnDismissListener(onDismissListener);
        return dialog;
    }

    public MaterialDialog buildDialog(ErrorType errorType) {
        // Returns null when detached, so callers must check before showing the dialog.
        if (this.listener != null) {
            return this.listener.createDialog(errorType);
        }
        return null;
    }

    protected void showNoLocationError() {
        // Dismissing the no-location dialog clears the loading state through setLoading.
        createDialog(getString(R.string.error_no_location), new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                BaseLocationFragment.this.setLoading(false);
            }
        });
    }

    public void setLoading(boolean busy) {
        if (this.listener != null) {
            this.listener.setBusy(busy);
        }
    }

    /**
     * Empty hook called by every lifecycle override. active is true for attach, activity-created,
     * start and resume, and false for pause, stop, destroy-view, destroy and detach. Subclasses
     * may override it to log.
     */
    protected void logLifecycle(boolean active, String event) {
    }
}
