/*
 * Feeds push messages to the app's FCM service by building the service and calling
 * onMessageReceived with a data bundle, the entry point Firebase uses. It then checks what
 * follows: notifications per channel, work queued in WorkManager under a tag, requests recorded by
 * a fresh stub server, and screens the app starts. Counts of queued work are taken before an
 * action and compared after, because earlier work under the same tag stays listed. After each test
 * the hosts file is written back, so the checked host resolves again.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import pt.ctt.d2.courier.activities.DialogActivity;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.fcm.CttFcmListenerService;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.SessionManager;
import stubserver.StubServer;

/**
 * Push messages, the push token, the configuration refresh and the device report.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest
{
    private StubServer server;
    private Context app;

    @Before
    public void startServer() throws Exception
    {
        server = new StubServer().start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() throws Exception
    {
        server.stop();
        // Restores name resolution, so a test that switched the internet off does not leave the
        // next one offline.
        internet(true);
    }

    /** Takes the host the app checks off (or back on) this machine's hosts file. */
    static void internet(boolean on) throws Exception
    {
        // jdk.net.hosts.file points the JDK resolver at this file. With the line written,
        // google.com resolves to the loopback address; with a bare newline it does not resolve at
        // all.
        Files.write(Paths.get(System.getProperty("jdk.net.hosts.file")), (on ? "127.0.0.1 google.com\n" : "\n").getBytes());
    }

    /** Hands the app's FCM service a message, as Firebase does on a device. */
    private CttFcmListenerService push(String metadata, String delivery, String message)
    {
        Bundle data = new Bundle();
        data.putString("metadata", metadata);
        data.putString("delivery", delivery);
        data.putString("message", message);
        data.putString("show", "true");
        // Each push builds and creates a new service instance.
        CttFcmListenerService service = Robolectric.buildService(CttFcmListenerService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        return service;
    }

    /**
     * Counts every work entry under the tag whatever its state, so a larger count means new work
     * was queued.
     */
    private int works(String tag)
    {
        return states(tag).size();
    }

    private List<WorkInfo.State> states(String tag)
    {
        try
        {
            // get() blocks until WorkManager answers. Checked exceptions are rethrown unchecked,
            // so this can run inside waitFor lambdas.
            return WorkManager.getInstance(app).getWorkInfosByTag(tag).get().stream().map(WorkInfo::getState).collect(Collectors.toList());
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private List<Notification> notifications(String channel)
    {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Keeps only notifications posted on the given channel id.
        all.removeIf(n -> !channel.equals(n.getChannelId()));
        return all;
    }

    @Test
    public void newTokenIsStoredAndALocationPushSendsItWithTheLastLocation() throws Exception
    {
        TestSupport.login("courier1", "secret1");
        // The new token is stored locally.
        Robolectric.buildService(CttFcmListenerService.class).create().get().onNewToken("token-101");
        assertEquals("token-101", CourierPreferences.getGcmRegistrationId());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(38.72);
        fix.setLongitude(-9.14);
        // Seeds the last known fix that the location push reports.
        LocationServiceBinder.getInstance().setLastLocation(fix);
        // Baseline count, so the final wait can see one more refresh queued by the push.
        int refreshes = works("GetAllDeliveriesWorker");

        // notification_type 10 is expected to show the message as a notification title and to send
        // the position and push token to the server.
        push("{\"notification_type\":10}", null, "Call the office");

        TestSupport.waitFor(() -> !server.getPositions().isEmpty() && !notifications("message").isEmpty());
        JsonObject position = server.getPositions().get(0);
        // The position is tagged with source session and carries the seeded latitude.
        assertEquals("session", position.get("source").getAsString());
        assertEquals(38.72, position.get("latitude").getAsDouble(), 1e-6);
        assertEquals("token-101", server.getPushInfo(101).get("push_id").getAsString());
        Notification shown = notifications("message").get(0);
        assertEquals("Call the office", shown.extras.getString(Notification.EXTRA_TITLE));
        TestSupport.waitFor(() -> works("GetAllDeliveriesWorker") > refreshes);
    }

    @Test
    public void deliveryPushShowsTheNotificationByType() throws Exception
    {
        String delivery = "{\"id_delivery\":5001,\"distance\":2500,\"estimated_duration_mins\":90,"
                + "\"streets_start_end\":{\"street_start\":\"Rua A\",\"street_end\":\"Rua B\"}}";
        String[] titles = {"New delivery request", "Delivery assigned to you", "A delivery is waiting for you"};
        for (int type = 1; type <= 3; type++)
        {
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            int shown = 0;
            push("{\"notification_type\":" + type + "}", delivery, null);
            // shown is 0, so this waits for the first notification of the round.
            TestSupport.waitFor(() -> notifications("delivery").size() > shown);
            Notification n = notifications("delivery").get(shown);
            assertEquals(titles[type - 1], n.extras.getString(Notification.EXTRA_TITLE));
            CharSequence[] lines = n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
            // 2500 metres is shown as 2.5 km.
            assertEquals("Distance: 2.5 km", lines[0].toString());
            // 90 minutes round to 2 hours.
            assertEquals("Time: 2 h", lines[1].toString());
            // Tapping the notification opens LoginActivity.
            assertEquals(LoginActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        // Two pushes in a row: the second does not cancel the first.
        push("{\"notification_type\":1}", delivery, null);
        push("{\"notification_type\":2}", delivery, null);
        // Both pushes queue FCMWorker jobs, and once all have finished none may be cancelled.
        TestSupport.waitFor(() -> states("FCMWorker").stream().allMatch(WorkInfo.State::isFinished));
        assertFalse(states("FCMWorker").contains(WorkInfo.State.CANCELLED));
        // Without metadata nothing is queued.
        int queued = works("FCMWorker");
        // A push with null metadata must leave the FCMWorker count unchanged.
        push(null, delivery, null);
        assertEquals(queued, works("FCMWorker"));
    }

    @Test
    public void configPushOpensThePopupWithTheFailingSettings() throws Exception
    {
        TestSupport.login("courier1", "secret1");
        // With GPS off, type 12 should list that setting as the one to fix.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        push("{\"notification_type\":12}", null, "check");

        Intent intent = TestSupport.started(DialogActivity.class);
        assertArrayEquals(new String[] {"Turn on GPS"}, intent.getStringArrayExtra("DEFAULT_CONFIG_REQUIRED"));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // Idling the main looper lets the dialog appear before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup fields = ShadowDialog.getLatestDialog().findViewById(R.id.layout_fields);
        // One field row for each failing setting, here only GPS.
        assertEquals(1, fields.getChildCount());
        // Yes opens the drawer and closes this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_yes_btn).performClick();
        assertEquals(DrawerActivity.class.getName(), shadowOf(dialog).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialog.isFinishing());

        // The same intent again, this time answered with No: the screen closes and starts nothing.
        DialogActivity cancelled = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_no_btn).performClick();
        assertTrue(cancelled.isFinishing());
        assertNull(shadowOf(cancelled).getNextStartedActivity());
    }

    @Test
    public void logoutPushEndsTheSessionAndTrackingWithoutARefresh() throws Exception
    {
        // Going online starts tracking, which posts a notification on channel_locations.
        TestSupport.goOnline("courier1", "secret1");
        TestSupport.waitFor(() -> !notifications("channel_locations").isEmpty());
        int refreshes = works("GetAllDeliveriesWorker");

        // Type 13 is expected to log the user out.
        push("{\"notification_type\":13}", null, "bye");

        TestSupport.waitFor(() -> !SessionManager.getInstance().isLoggedIn() && !CourierPreferences.isRequestingLocationUpdates());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // No GPS listener, tracking notification or self-running location service may remain.
        assertTrue(shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        assertTrue(notifications("channel_locations").isEmpty());
        assertTrue(shadowOf(TestSupport.service(LocationService.class, null)).isStoppedBySelf());
        // Gives any stray refresh time to be queued before the count is compared; a logout push
        // must not queue one.
        Thread.sleep(500);
        assertEquals(refreshes, works("GetAllDeliveriesWorker"));
    }

    @Test
    public void configurationIsRefreshedAtStartAndEveryHour() throws Exception
    {
        // Without any login, the start-up configuration fetch sets the working interval to 30 and
        // the available interval to 60.
        TestSupport.waitFor(() -> CourierPreferences.getPositionUpdateIntervalWorking() == 30);
        assertEquals(60, CourierPreferences.getPositionUpdateIntervalAvailable());
        int runs = works("GetAppConfigurationWorker");
        // Advancing the main looper's clock by one hour should queue another configuration fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        TestSupport.waitFor(() -> works("GetAppConfigurationWorker") > runs);
    }

    @Test
    public void deviceIsReportedAfterLogin()
    {
        TestSupport.login("courier1", "secret1");

        TestSupport.waitFor(() -> !server.getDeviceReports().isEmpty());
        JsonObject report = server.getDeviceReports().get(0);
        // The report is for courier1, user 101, and must show GPS, network and internet all
        // available.
        assertEquals(101, report.get("user_id").getAsInt());
        assertTrue(report.get("gps_enabled").getAsBoolean());
        assertTrue(report.get("network_connected").getAsBoolean());
        assertTrue(report.get("internet_available").getAsBoolean());
        // The reported version must match this exact string.
        assertEquals("01.01.01.200075", report.get("app_version").getAsString());
        // notifications_enabled must hold three entries.
        assertEquals(3, report.getAsJsonObject("notifications_enabled").size());
    }
}
