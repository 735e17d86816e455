package pt.ctt.d2.courier;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.intentservices.internet.InternetForegroundService;
import pt.ctt.d2.courier.location.LocationService;

/**
 * What a device does on its own and Robolectric leaves to the test: running the services the app
 * starts, and letting background work and the main looper run until a job is done.
 */
public final class TestSupport
{
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static Application servicesOwner;

    private TestSupport()
    {
    }

    /**
     * Runs the main looper and every service the app started, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
            {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            try
            {
                Thread.sleep(20);
            }
            catch (InterruptedException e)
            {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether the delivery refreshes the app enqueued have finished and no worker thread still
     * runs (a cancelled refresh runs on, and its older answer could land after the next one's).
     */
    public static boolean refreshesDone()
    {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        try
        {
            for (WorkInfo work : workManager.getWorkInfosByTag("GetAllDeliveriesWorker").get())
            {
                if (!work.getState().isFinished())
                {
                    return false;
                }
            }
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
        ThreadPoolExecutor executor = (ThreadPoolExecutor) workManager.getConfiguration().getExecutor();
        return executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
    }

    /**
     * Runs the services started since the last call, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static void runStartedServices()
    {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        Intent intent;
        while ((intent = application.getNextStartedService()) != null)
        {
            try
            {
                Class<?> type = Class.forName(intent.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(type))
                {
                    Robolectric.buildIntentService((Class<? extends IntentService>) type, intent).create().handleIntent().destroy();
                }
                else
                {
                    service((Class<? extends Service>) type, intent).onStartCommand(intent, 0, 1);
                }
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Logs in through the login form, as a user does, and returns the drawer that opens.
     */
    public static DrawerActivity login(String username, String password)
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(username);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        return openDrawer();
    }

    /**
     * Logs in, gets a first fix and goes online from the status screen.
     */
    public static DrawerActivity goOnline(String username, String password)
    {
        DrawerActivity drawer = login(username, password);
        fix(38.71, -9.14);
        waitFor(() -> drawer.findViewById(R.id.status_change_status_online_btn) != null);
        drawer.findViewById(R.id.status_change_status_online_btn).performClick();
        return drawer;
    }

    /** The last drawer opened, to take it through its lifecycle. */
    public static ActivityController<DrawerActivity> drawer;

    /**
     * Opens the drawer, with the services it binds created as the system creates them on a bind.
     */
    public static DrawerActivity openDrawer()
    {
        bindable(LocationService.class);
        bindable(InternetForegroundService.class);
        drawer = Robolectric.buildActivity(DrawerActivity.class).setup();
        return drawer.get();
    }

    private static void bindable(Class<? extends Service> type)
    {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        IBinder binder = service(type, intent).onBind(intent);
        // The app binds with the battery-optimisation action while it is not exempted.
        intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS).setData(Uri.parse("package:pt.ctt.d2.courier"));
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /**
     * The app's running instance of a service, created on its first start or bind: as on a device,
     * a later start reaches the same instance.
     */
    static Service service(Class<? extends Service> type, Intent intent)
    {
        if (servicesOwner != RuntimeEnvironment.getApplication())
        {
            services.clear();
            servicesOwner = RuntimeEnvironment.getApplication();
        }
        return services.computeIfAbsent(type, created -> Robolectric.buildService(type, intent).create().get());
    }

    /** A GPS fix at this place, 10 m accurate, as the device reports it. */
    public static void fix(double latitude, double longitude)
    {
        fix(latitude, longitude, 10);
    }

    public static void fix(double latitude, double longitude, float accuracy)
    {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
    }

    /** The user pulls the list down. */
    public static void pull(SwipeRefreshLayout swipe) throws Exception
    {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The showing popup whose view (shown) has this text, or any text when null. */
    public static Dialog popup(String message, int id)
    {
        Dialog[] found = new Dialog[1];
        waitFor(() ->
        {
            // Popups after a check are shown with a delay.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (Dialog dialog : ShadowDialog.getShownDialogs())
            {
                View view = dialog.isShowing() ? dialog.getWindow().getDecorView().findViewById(id) : null;
                if (view != null && view.isShown() && (message == null || message.equals(((TextView) view).getText().toString())))
                {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Waits for the app's popup (layout popup_dialog) to show and returns its body text.
     */
    public static String popup()
    {
        waitFor(() -> shownPopup() != null);
        return ((TextView) shownPopup().findViewById(R.id.popup_dialog_body)).getText().toString();
    }

    private static Dialog shownPopup()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.popup_dialog_body) != null ? dialog : null;
    }

    /** Waits for the next started activity of the given class, skipping others. */
    public static Intent started(Class<? extends Activity> type)
    {
        Intent[] found = new Intent[1];
        waitFor(() ->
        {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
            {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName()))
                {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
