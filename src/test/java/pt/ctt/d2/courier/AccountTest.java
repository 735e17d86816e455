/*
 * Robolectric tests of the logged-in drawer and account screens. Each test starts a StubServer,
 * logs courier1 in through TestSupport, then drives menu items, buttons and back presses, and
 * checks which fragment sits in fragment_container, what the server received and which popups
 * appeared. The private helpers share the drawer field. login and goOnline set it, and text,
 * screen, menu, click and settle read it, so those helpers work only after one of the two has run.
 * The tests cover navigation, profile and password edits and their error popups, going online with
 * its fix checks, refusals while a delivery is assigned, going offline and switching vehicle.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.ctt.d2.courier.account.AccountFragment;
import pt.ctt.d2.courier.account.ContactCenterFragment;
import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.account.DeliveriesFragment;
import pt.ctt.d2.courier.account.DeliveryHistoryFragment;
import pt.ctt.d2.courier.account.PasswordFragment;
import pt.ctt.d2.courier.account.ProfileFragment;
import pt.ctt.d2.courier.account.StatusFragment;
import pt.ctt.d2.courier.account.VehicleFragment;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.LocationServiceBinder;
import pt.ctt.d2.courier.preferences.TransportTypeSession;
import pt.ctt.d2.courier.preferences.UserSession;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
    private StubServer server;
    /**
     * Activity of the current test, set by login or goOnline; until one of them runs it is null
     * and the view helpers below throw.
     */
    private DrawerActivity drawer;

    @Before
    public void startServer() throws Exception
    {
        server = new StubServer().start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private DrawerActivity login()
    {
        // Kept in the field for the helpers; waiting for the header's username means the user info
        // has loaded before a test reads header or account fields.
        drawer = TestSupport.login("courier1", "secret1");
        TestSupport.waitFor(() -> "courier1".equals(text(R.id.nav_header_username)));
        return drawer;
    }

    private String text(int id)
    {
        // Gives null for an id that is not in the current layout, so a wait on a view of a screen
        // not yet shown keeps failing instead of throwing.
        View view = drawer.findViewById(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    private Fragment screen()
    {
        // The fragment shown in the drawer's container, which is how every test tells which screen
        // is open.
        return drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Runs the item as a tap would, through the navigation view's menu, whether or not the drawer
     * is open.
     */
    private void menu(int id)
    {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // The condition holds from the start, so this wait depends on no state; it stands after
        // each tap before the caller asserts.
        TestSupport.waitFor(() -> true);
    }

    private void click(int id)
    {
        // Throws if the id is not on the current screen.
        drawer.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Lets the drawer's slide finish: its steps run as the screen is drawn. */
    private void settle()
    {
        // Advances the main looper's clock by one second so the drawer's delayed steps come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View decor = drawer.getWindow().getDecorView();
        // Drawing the decor view into an offscreen bitmap of its own size runs the steps the slide
        // performs while drawn, which idling alone does not reach.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever the draw posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a popup with this message was shown. */
    private static boolean popup(int message)
    {
        // Resolved from the app's resources, so the match follows whatever text the string
        // resource holds.
        String expected = RuntimeEnvironment.getApplication().getString(message);
        // Looks at every dialog shown so far in the test, not only the latest, so a popup still
        // counts after another one follows it.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
        {
            // Dialogs without the popup body view are skipped.
            TextView body = dialog.findViewById(R.id.popup_dialog_body);
            // contentEquals compares with the CharSequence the view holds, which need not be a
            // String.
            if (body != null && expected.contentEquals(body.getText()))
            {
                return true;
            }
        }
        return false;
    }

    /** Logs in and goes online, on to the next screen. */
    private void goOnline()
    {
        // Replaces the drawer field with the activity TestSupport.goOnline returns.
        drawer = TestSupport.goOnline("courier1", "secret1");
        // The screen must also have left StatusFragment, because the online flag alone does not
        // show that the next screen has opened.
        TestSupport.waitFor(() -> CourierPreferences.isOnline() && !(screen() instanceof StatusFragment));
    }

    @Test
    public void drawerShowsTheUserAndOpensEachScreen()
    {
        login();
        assertEquals("courier1@example.com", text(R.id.nav_header_email));
        assertTrue(((ImageView) drawer.findViewById(R.id.nav_header_profile_picture)).getDrawable() instanceof BitmapDrawable);
        assertTrue(screen() instanceof StatusFragment);
        DrawerLayout layout = drawer.findViewById(R.id.drawer_layout);
        // Back closes the open drawer and keeps the screen.
        layout.openDrawer(GravityCompat.START, false);
        drawer.onBackPressed();
        // settle lets the close finish before the drawer's state is read.
        settle();
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        assertTrue(screen() instanceof StatusFragment);
        // Opened without animation again so the menu pick below can be seen closing it.
        layout.openDrawer(GravityCompat.START, false);
        menu(R.id.nav_account);
        settle();
        assertTrue(screen() instanceof AccountFragment);
        // A menu pick closes the drawer as well as swapping the screen.
        assertFalse(layout.isDrawerOpen(GravityCompat.START));
        menu(R.id.nav_history);
        assertTrue(screen() instanceof DeliveryHistoryFragment);
        menu(R.id.nav_call_center);
        assertTrue(screen() instanceof ContactCenterFragment);
        // The action bar title follows the picked item.
        assertEquals(drawer.getString(R.string.menu_call_center), drawer.getSupportActionBar().getTitle());
        menu(R.id.nav_home);
        assertTrue(screen() instanceof StatusFragment);
    }

    @Test
    public void accountShowsTheUserAndOpensItsScreens()
    {
        login();
        menu(R.id.nav_account);
        assertEquals("Ana Costa", text(R.id.account_header_name));
        // The two arrays are read in step: button i must open screen i, so their orders have to
        // match.
        int[] buttons = {R.id.account_button_profile, R.id.account_button_vehicle, R.id.account_button_status, R.id.account_button_password};
        Class<?>[] screens = {ProfileFragment.class, VehicleFragment.class, StatusFragment.class, PasswordFragment.class};
        for (int i = 0; i < buttons.length; i++)
        {
            click(buttons[i]);
            // Compares exact classes, so a subclass of the expected screen would fail.
            assertEquals(screens[i], screen().getClass());
            drawer.onBackPressed();
            // Back pops the pushed screen; waiting for AccountFragment means the next button is
            // looked up on the account screen again.
            TestSupport.waitFor(() -> screen() instanceof AccountFragment);
        }
    }

    @Test
    public void profileIsSavedAndTheScreenGoesBack()
    {
        login();
        menu(R.id.nav_account);
        click(R.id.account_button_profile);
        // Both values come from the server's seed for courier1.
        assertEquals("Ana", text(R.id.profile_field_first_name));
        assertEquals("+351910000101", text(R.id.profile_field_phone));
        ((EditText) drawer.findViewById(R.id.profile_field_first_name)).setText("Anabela");
        click(R.id.profile_button_save);
        // Saving returns to the account screen; the test goes on only once that has happened.
        TestSupport.waitFor(() -> screen() instanceof AccountFragment);
        // The session holds the edited name, so the save updated the local user as well as leaving
        // the screen.
        assertEquals("Anabela", UserSession.getInstance().getUser().getFirstName());
    }

    @Test
    public void profileWaitsForTheUserAndStopsWaitingWhenLeft()
    {
        login();
        menu(R.id.nav_account);
        // Clearing the session user before opening makes the profile screen start without a user.
        UserSession.getInstance().setUser(null);
        click(R.id.account_button_profile);
        // Saving before the user is there does nothing; the fields fill when it arrives.
        UserSession.getInstance().setUser(null);
        click(R.id.profile_button_save);
        assertTrue(screen() instanceof ProfileFragment);
        // Each poll advances the looper one second, so the screen's delayed attempts run until the
        // user is back and the first name shows.
        TestSupport.waitFor(() ->
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return "Ana".equals(text(R.id.profile_field_first_name));
        });
        // Leaving while the user is awaited ends the retries.
        drawer.onBackPressed();
        UserSession.getInstance().setUser(null);
        click(R.id.account_button_profile);
        drawer.onBackPressed();
        // Waits until the session has a user again after the screen was left.
        TestSupport.waitFor(() -> UserSession.getInstance().getUser() != null);
        // A further second of looper time gives any leftover attempt a chance to act; the account
        // screen must still be showing after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(screen() instanceof AccountFragment);
    }

    @Test
    public void profileAndPasswordErrorsShowAPopup()
    {
        login();
        menu(R.id.nav_account);
        // The password screen's save button has the same id, profile_button_save, as the profile
        // screen's.
        click(R.id.account_button_password);
        ((EditText) drawer.findViewById(R.id.password_field_current)).setText("secret1");
        ((EditText) drawer.findViewById(R.id.password_field_new)).setText("secret9");
        ((EditText) drawer.findViewById(R.id.password_field_repeat)).setText("secret8");
        click(R.id.profile_button_save);
        // Asserted without waiting, since new and repeat differ and the mismatch check needs no
        // server reply.
        assertTrue(popup(R.string.password_not_repeated));
        ((EditText) drawer.findViewById(R.id.password_field_current)).setText("wrong");
        ((EditText) drawer.findViewById(R.id.password_field_repeat)).setText("secret9");
        // A wrong current password goes to the server, and its refusal shows the generic
        // unknown-error popup while the screen stays.
        click(R.id.profile_button_save);
        TestSupport.waitFor(() -> popup(R.string.error_unknown));
        assertTrue(screen() instanceof PasswordFragment);
        drawer.onBackPressed();
        click(R.id.account_button_profile);
        // With the server stopped the save cannot connect, giving the no-connection popup, and the
        // profile screen stays.
        server.stop();
        click(R.id.profile_button_save);
        TestSupport.waitFor(() -> popup(R.string.error_no_connection));
        assertTrue(screen() instanceof ProfileFragment);
    }

    @Test
    public void passwordIsChangedAndTheScreenGoesBack()
    {
        login();
        menu(R.id.nav_account);
        click(R.id.account_button_password);
        ((EditText) drawer.findViewById(R.id.password_field_current)).setText("secret1");
        ((EditText) drawer.findViewById(R.id.password_field_new)).setText("secret9");
        ((EditText) drawer.findViewById(R.id.password_field_repeat)).setText("secret9");
        ((TextView) drawer.findViewById(R.id.nav_header_username)).setText("");
        // The header username was blanked just before this, so the final wait passes only once the
        // header is filled again.
        click(R.id.profile_button_save);
        TestSupport.waitFor(() -> screen() instanceof AccountFragment);
        // No unknown-error popup, so the server accepted the current password secret1.
        assertFalse(popup(R.string.error_unknown));
        // The user info refreshed after the change reaches the drawer's header.
        TestSupport.waitFor(() -> "courier1".equals(text(R.id.nav_header_username)));
    }

    @Test
    public void goingOnlineSendsTheFixAndOpensTheCurrentDelivery()
    {
        goOnline();
        // 101 is the id under which the server checks courier1's state.
        assertTrue(server.isOnline(101));
        // The first position posted is the going-online fix, tagged available, at the latitude
        // 38.71 that TestSupport.goOnline's fix carries.
        JsonObject sent = server.getPositions().get(0);
        assertEquals("available", sent.get("source").getAsString());
        assertEquals(38.71, sent.get("latitude").getAsDouble(), 1e-9);
        // The server also has push info stored for the courier.
        assertNotNull(server.getPushInfo(101));
        // With deliveries assigned, going online opens the current delivery, keeps the fix as the
        // last location and starts location tracking.
        assertTrue(screen() instanceof CurrentDeliveryFragment);
        assertEquals(38.71, LocationServiceBinder.getInstance().getLastLocation().getLatitude(), 1e-9);
        assertTrue(DeliveryManager.getInstance().hasAssignedDeliveries());
        assertTrue(CourierPreferences.isRequestingLocationUpdates());
    }

    @Test
    public void onlyAnAccurateFixInTimeGoesOnline()
    {
        login();
        click(R.id.status_change_status_online_btn);
        // This fix carries a third value of 800, and 31 seconds of looper time pass before the
        // next fix; neither the first fix nor the late second one may take the courier online.
        TestSupport.fix(38.72, -9.14, 800);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        TestSupport.waitFor(() -> true);
        TestSupport.fix(38.72, -9.14);
        TestSupport.waitFor(() -> true);
        assertFalse(server.isOnline(101));
        assertTrue(screen() instanceof StatusFragment);
    }

    @Test
    public void aSecondTapOnOnlineBeforeTheFixSendsItOnce()
    {
        login();
        click(R.id.status_change_status_online_btn);
        // The second tap comes before any fix, so both taps wait on the same one.
        click(R.id.status_change_status_online_btn);
        TestSupport.fix(38.72, -9.14);
        TestSupport.waitFor(() -> server.isOnline(101) && !(screen() instanceof StatusFragment));
        // refreshesDone is awaited so that any position a second request would post has arrived
        // before counting.
        TestSupport.waitFor(TestSupport::refreshesDone);
        // Exactly one available position, not two.
        assertEquals(1, server.getPositions().stream().filter(p -> "available".equals(p.get("source").getAsString())).count());
    }

    @Test
    public void goingOnlineWithoutThePermissionAsksForIt()
    {
        login();
        // Denying fine location before the tap makes the online button ask the activity for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        click(R.id.status_change_status_online_btn);
        assertTrue(Arrays.asList(shadowOf(drawer).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        // A fix that arrives while the permission is still denied must not take the courier
        // online.
        TestSupport.fix(38.72, -9.14);
        TestSupport.waitFor(() -> true);
        assertFalse(server.isOnline(101));
    }

    @Test
    public void offlineAndVehicleSwitchAreRefusedWhileADeliveryIsAssigned()
    {
        goOnline();
        menu(R.id.nav_account);
        click(R.id.account_button_vehicle);
        // goOnline left courier1 with an assigned delivery, so the vehicle button only shows the
        // refusal and the account screen stays.
        assertTrue(popup(R.string.status_vehicle_delivery_denied));
        assertTrue(screen() instanceof AccountFragment);
        click(R.id.account_button_status);
        click(R.id.status_change_status_offline_btn);
        // Going offline is refused too, and the server still has the courier online.
        assertTrue(popup(R.string.status_offline_denied));
        assertTrue(server.isOnline(101));
    }

    @Test
    public void goingOfflineEndsTheSession() throws Exception
    {
        // Stopped so that a new server can start on the same port with a different seed.
        server.stop();
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)))).getAsJsonObject();
        for (JsonElement delivery : seed.getAsJsonArray("deliveries"))
        {
            // Every delivery gets courier_id 0 in place of its seeded value, so after going online
            // courier1 lands on the delivery list rather than a current delivery.
            delivery.getAsJsonObject().addProperty("courier_id", 0);
        }
        // The changed seed goes to a temp file that the new server reads on the default port; the
        // @After stops this server.
        File file = File.createTempFile("seed", ".json");
        Files.write(file.toPath(), seed.toString().getBytes());
        server = new StubServer(file.getPath(), StubServer.DEFAULT_PORT).start();
        goOnline();
        assertTrue(screen() instanceof DeliveriesFragment);
        menu(R.id.nav_account);
        click(R.id.account_button_status);
        click(R.id.status_change_status_offline_btn);
        // Both the server and the local flag must report offline.
        TestSupport.waitFor(() -> !server.isOnline(101) && !CourierPreferences.isOnline());
        assertFalse(DeliveryManager.getInstance().hasAssignedDeliveries());
        assertFalse(CourierPreferences.isRequestingLocationUpdates());
        // The status screen offers the online button again.
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.status_change_status_online_btn).getVisibility());
        menu(R.id.nav_home);
        assertTrue(screen() instanceof StatusFragment);
    }

    @Test
    public void switchingVehicleShowsTheNewOneOnTheStatusScreen()
    {
        login();
        click(R.id.status_change_vehicle_btn);
        ListView list = drawer.findViewById(R.id.vehicle_list);
        // Waits, through layout, until the list has laid out three rows.
        TestSupport.waitFor(() -> layout(list) == 3);
        assertEquals("AA-11-BB", ((TextView) list.getChildAt(0).findViewById(R.id.cell_vehicle_entry_registration)).getText().toString());
        // Row 0 starts checked.
        assertTrue(checked(list, 0));
        // Picking row 2 shows the not-active popup and leaves the check on row 0.
        list.getChildAt(2).performClick();
        assertTrue(popup(R.string.vehicle_not_active));
        assertTrue(checked(list, 0) && !checked(list, 2));
        list.getChildAt(1).performClick();
        // Picking row 1 makes BIC-0101 the session's current vehicle once the server call returns.
        TestSupport.waitFor(() -> "BIC-0101".equals(TransportTypeSession.getInstance().getCurrentUserTransportType().getRegistrationId()));
        drawer.onBackPressed();
        TestSupport.waitFor(() -> screen() instanceof StatusFragment);
        // The status screen shows the new vehicle's type and registration.
        assertEquals("Bicicleta", text(R.id.status_vehicle_type_text_view));
        assertEquals(drawer.getString(R.string.status_registration_id, "BIC-0101"), text(R.id.status_license_plate));
    }

    /**
     * Advances the looper 100 ms so the list lays out its rows, then counts child views, which are
     * rows laid out rather than adapter items.
     */
    private static int layout(ListView list)
    {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list.getChildCount();
    }

    private static boolean checked(ListView list, int row)
    {
        // Laid out first so the row's views exist.
        layout(list);
        ImageView box = list.getChildAt(row).findViewById(R.id.cell_vehicle_entry_checkbox);
        // Whether a row is checked is told by the drawable resource the ImageView was created
        // from, as Robolectric's shadow records it.
        return shadowOf(box.getDrawable()).getCreatedFromResId() == R.drawable.ic_vehicle_switch_checked;
    }
}
