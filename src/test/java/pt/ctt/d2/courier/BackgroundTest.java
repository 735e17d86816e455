/*
 * Robolectric tests of the work done around the screens: location tracking of an online courier
 * and the posting of its fixes, the GPS-off and connectivity popups, the internet notification,
 * unbinding services when the drawer stops, and the boot broadcast. Each test starts a StubServer,
 * and the @After also switches internet back on through PushTest.internet, since two tests switch
 * it off. Fixes are fed through TestSupport.fix, and the helpers read the shadow LocationManager
 * and NotificationManager to see what the app requested and posted.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationRequest;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import stubserver.StubServer;

/**
 * Location tracking while online, the internet check, the GPS and connectivity popups and the
 * start after boot.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest
{
    private StubServer server;
    private Context app;
    /**
     * The application's LocationManager; its shadow holds the listeners and requests the app
     * registered.
     */
    private LocationManager locationManager;

    @Before
    public void startServer() throws Exception
    {
        server = new StubServer().start();
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    }

    @After
    public void stopServer() throws Exception
    {
        server.stop();
        // Restored even when a test left internet off, so later tests start connected.
        PushTest.internet(true);
    }

    /** Logs in and goes online, until the server has the courier online and tracking runs. */
    private DrawerActivity online()
    {
        DrawerActivity drawer = TestSupport.goOnline("courier1", "secret1");
        // Returns only once the server has courier 101 online and the app's tracking flag is set.
        TestSupport.waitFor(() -> server.isOnline(101) && CourierPreferences.isRequestingLocationUpdates());
        return drawer;
    }

    private void gpsOff()
    {
        // Disabling the GPS provider is what brings up the no-location popup in the tests below.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    /** The interval the tracking service asks fixes at, 0 while it asks none. */
    private long tracking()
    {
        // Only a LocationService listener counts; once one is found, the largest interval among
        // all GPS requests is returned, e.g. 30000 ms while a delivery is assigned.
        for (LocationListener listener : shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER))
        {
            if (listener instanceof LocationService)
            {
                return shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).stream()
                        .mapToLong(LocationRequest::getIntervalMillis).max().getAsLong();
            }
        }
        return 0;
    }

    private Notification notice()
    {
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
        {
            // The internet notification is picked by channel id, so both its checker title and its
            // warning title match.
            if ("channel_internet".equals(n.getChannelId()))
            {
                return n;
            }
        }
        return null;
    }

    @Test
    public void onlineCourierIsTrackedAndSentUntilTheGpsPopupEndsTheSession()
    {
        online();
        // A delivery is assigned: the working interval.
        TestSupport.waitFor(() -> tracking() == 30000);
        // Positions already posted, so the checks below read only those sent after the new fix.
        int sent = server.getPositions().size();

        TestSupport.fix(38.75, -9.15);

        TestSupport.waitFor(() -> server.getPositions().size() > sent);
        // Fixes while tracking are tagged session, unlike the available tag of the going-online
        // fix.
        assertEquals("session", server.getPositions().get(sent).get("source").getAsString());
        assertEquals(38.75, server.getPositions().get(sent).get("latitude").getAsDouble(), 1e-6);
        // The fix also becomes the binder's last location.
        assertEquals(38.75, LocationServiceBinder.getInstance().getLastLocation().getLatitude(), 1e-6);

        gpsOff();
        // No on the popup ends the session and stops tracking, so no LocationService listener
        // remains and tracking() gives 0.
        TestSupport.popup(app.getString(R.string.error_no_location), R.id.popup_dialog_body).findViewById(R.id.popup_dialog_no_btn).performClick();
        TestSupport.waitFor(() -> !CourierPreferences.isRequestingLocationUpdates());
        assertFalse(SessionManager.getInstance().isSessionActive());
        assertEquals(0, tracking());
    }

    @Test
    public void gpsPopupYesKeepsTheActiveSessionAndGoesHome()
    {
        DrawerActivity drawer = online();
        gpsOff();
        TestSupport.popup(app.getString(R.string.error_no_location), R.id.popup_dialog_body).findViewById(R.id.popup_dialog_yes_btn).performClick();
        TestSupport.waitFor(() -> true);
        // Yes keeps the session active.
        assertTrue(SessionManager.getInstance().isSessionActive());
        // Home for an online courier with a delivery: the current delivery.
        assertTrue(drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof CurrentDeliveryFragment);
    }

    @Test
    public void internetWarningShowsWhileTheLookupFailsAndGoesWhenItSucceeds() throws Exception
    {
        TestSupport.login("courier1", "secret1");
        // Right after login the notification carries the checker title.
        TestSupport.waitFor(() -> notice() != null);
        assertEquals(app.getString(R.string.background_internet_notification_checker_title), notice().extras.getString(Notification.EXTRA_TITLE));

        PushTest.internet(false);
        // Thirty seconds of looper time let the check run again with the lookup failing, which
        // switches the title to the warning.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> notice() != null && app.getString(R.string.background_internet_notification_title).equals(notice().extras.getString(Notification.EXTRA_TITLE)));

        PushTest.internet(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> notice() != null && app.getString(R.string.background_internet_notification_checker_title).equals(notice().extras.getString(Notification.EXTRA_TITLE)));
    }

    @Test
    public void lostConnectivityShowsThePopup() throws Exception
    {
        TestSupport.login("courier1", "secret1");
        PushTest.internet(false);
        // Internet is switched off before the broadcast, so the app's handling finds no connection
        // and shows the popup.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TestSupport.popup(app.getString(R.string.error_no_connection), R.id.popup_dialog_body);
    }

    @Test
    public void servicesLostWhileBoundAreStillUnboundWhenTheDrawerStops()
    {
        TestSupport.login("courier1", "secret1");
        // Copied into a new list so the comparison below uses the connections bound at login;
        // exactly two are bound.
        List<ServiceConnection> bound = new ArrayList<>(shadowOf((Application) app).getBoundServiceConnections());
        assertEquals(2, bound.size());
        // Each connection is told its service was lost while still bound.
        bound.forEach(connection -> connection.onServiceDisconnected(null));
        TestSupport.drawer.pause().stop();
        // Stopping the drawer must still unbind both, in the same order.
        assertEquals(bound, shadowOf((Application) app).getUnboundServiceConnections());
    }

    @Test
    public void bootOpensTheLaunchActivity()
    {
        // Boot completion must start LoginActivity.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        TestSupport.waitFor(() -> true);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
