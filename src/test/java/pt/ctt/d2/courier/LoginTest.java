/*
 * Drives the login, password reset and account screens through Robolectric against a new stub
 * server, started before each test and stopped after it. Results are read from the session
 * singletons, the requests the server recorded, the popup text and the activities the app asked to
 * start. Values that background calls fill in after login are checked inside TestSupport.waitFor
 * conditions rather than asserted at once.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.activities.ForgetPasswordActivity;
import pt.ctt.d2.courier.activities.LoginActivity;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;
import pt.ctt.d2.courier.intentservices.deliveries.GetAllDeliveriesIntentService;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.preferences.TransportTypeSession;
import pt.ctt.d2.courier.preferences.UserSession;
import stubserver.StubServer;

/**
 * Log in (the app's own LoginTask against the stub server), the stored session, password reset,
 * log out and session renewal.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
    private StubServer server;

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

    @Test
    public void loginStoresTheSessionAndOpensTheDrawer()
    {
        // The session is checked right after login. User details and transport type are polled,
        // because background calls set them later.
        TestSupport.login("courier1", "secret1");
        assertTrue(SessionManager.getInstance().isLoggedIn());
        assertEquals("courier1", SessionManager.getInstance().getUsername());
        TestSupport.waitFor(() -> UserSession.getInstance().getUser() != null);
        TestSupport.waitFor(() -> TransportTypeSession.getInstance().getCurrentUserTransportType() != null);
        assertNotNull(UserSession.getInstance().getUserPhoto());
    }

    @Test
    public void loginAsksForTheLocationPermissionFirst()
    {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fill(login, "courier1", "secret1");
        login.findViewById(R.id.login_button).performClick();
        // Without the grants that loginForm makes, clicking login first requests the location
        // permissions with request code 10. Each callback below answers with that same code.
        assertEquals(10, shadowOf(login).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        // An interrupted request answers with empty arrays: nothing happens.
        login.onRequestPermissionsResult(10, new String[0], new int[0]);
        assertFalse(login.isFinishing());
        // With both permissions denied, the error popup appears and no session is stored.
        login.onRequestPermissionsResult(10, location, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(text(R.string.error_access_location_no_permission), TestSupport.popup());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        // Only once both permissions are granted does the login go ahead, finishing this screen
        // and starting the drawer.
        login.onRequestPermissionsResult(10, location, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> login.isFinishing());
        assertNotNull(TestSupport.started(DrawerActivity.class));
        // The drawer gets the same request code with empty arrays, and the test passes as long as
        // this call does not throw.
        TestSupport.openDrawer().onRequestPermissionsResult(10, new String[0], new int[0]);
    }

    @Test
    public void storedSessionSkipsTheForm()
    {
        TestSupport.login("courier1", "secret1");
        // With a session already stored, the login screen finishes during setup and goes straight
        // to the drawer.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertNotNull(TestSupport.started(DrawerActivity.class));
    }

    @Test
    public void refusedLoginsShowTheirMessages()
    {
        LoginActivity login = loginForm();
        // A wrong password gets the invalid-credentials message, and the client1 account is
        // answered with the forbidden message. Neither stores a session or closes the form.
        assertEquals(text(R.string.error_invalid_credentials), submit(login, "courier1", "wrong"));
        // The first popup is dismissed before the form is used again.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_ok_btn).performClick();
        assertEquals(text(R.string.error_forbidden), submit(login, "client1", "secret4"));
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginButtonNeedsBothTrimmedFields()
    {
        LoginActivity login = loginForm();
        // The fields are trimmed before the check. Spaces alone count as empty, while spaces
        // around real text still enable the button.
        fill(login, "courier1", "   ");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
        fill(login, " courier1 ", " secret1 ");
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        fill(login, "  ", "secret1");
        assertFalse(login.findViewById(R.id.login_button).isEnabled());
    }

    @Test
    public void forgottenPasswordIsReset()
    {
        ForgetPasswordActivity reset = resetScreen();
        // The username is trimmed before it is sent, so the server records courier1 without the
        // spaces.
        assertEquals(text(R.string.forget_password_sucess), requestReset(reset, " courier1 "));
        assertEquals("courier1", server.getPasswordResets().get(0).get("username").getAsString());
        // The reset request also carries the app's redirect address, taken from a string resource.
        assertEquals(text(R.string.x_jumpers_redirect_url), server.getPasswordResets().get(0).get("redirect_url").getAsString());
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_ok_btn).performClick();
        // Dismissing the success popup closes the reset screen.
        assertTrue(reset.isFinishing());
    }

    @Test
    public void failedResetKeepsTheScreen()
    {
        ForgetPasswordActivity reset = resetScreen();
        // An unknown username yields the error popup and the server records nothing. Dismissing
        // the popup keeps the screen open for another try.
        assertEquals(text(R.string.forget_password_error), requestReset(reset, "nobody"));
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_ok_btn).performClick();
        assertFalse(reset.isFinishing());
        assertTrue(server.getPasswordResets().isEmpty());
    }

    @Test
    public void logoutEndsTheSession()
    {
        // courier4 is used because courier1 gets assigned deliveries, which block logout, as the
        // next test shows.
        DrawerActivity drawer = TestSupport.login("courier4", "secret4");
        TestSupport.waitFor(() -> UserSession.getInstance().getUser() != null);
        logout(drawer);
        TestSupport.waitFor(() -> !SessionManager.getInstance().isLoggedIn());
        assertNull(SessionManager.getInstance().getUsername());
        assertNull(SessionManager.getInstance().getPassword());
        assertNull(UserSession.getInstance().getUser());
        // A plain logout starts the login screen with no error type, unlike the forced logout in
        // failedRenewalForcesLogout.
        assertNull(TestSupport.started(LoginActivity.class).getSerializableExtra("EXTRA_ERROR_TYPE"));
    }

    @Test
    public void logoutIsRefusedWhileADeliveryIsAssigned()
    {
        DrawerActivity drawer = TestSupport.login("courier1", "secret1");
        // Deliveries are fetched and awaited first, so the logout check sees the assignment.
        GetAllDeliveriesIntentService.refresh();
        TestSupport.waitFor(() -> DeliveryManager.getInstance().hasAssignedDeliveries());
        logout(drawer);
        assertEquals(text(R.string.error_logout_denied), TestSupport.popup());
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void expiredTokenIsRenewedAndTheCallRetried() throws Exception
    {
        TestSupport.login("courier1", "secret1");
        TestSupport.waitFor(() -> UserSession.getInstance().getUser() != null);
        String expired = SessionManager.getInstance().getToken().getAccessToken();
        // Restarting the stub server is what expires the stored access token here. The test then
        // expects the app to obtain a new one.
        server.stop();
        server.start();
        // Clearing the user lets the wait below tell a fresh answer from one loaded before the
        // restart.
        UserSession.getInstance().setUser(null);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
        // 101 is courier1's user id, as the device report in PushTest also shows.
        UserInfoIntentService.refreshUserInfo(101);
        // An answer to an earlier call may still set the user: wait for the renewed token too.
        TestSupport.waitFor(() -> UserSession.getInstance().getUser() != null && !expired.equals(SessionManager.getInstance().getToken().getAccessToken()));
        assertTrue(SessionManager.getInstance().isLoggedIn());
        // The user's screens stay: nothing is restarted.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void failedRenewalForcesLogout() throws Exception
    {
        TestSupport.login("courier1", "secret1");
        // Waiting for the transport type lets the login's background calls finish before the
        // server restarts.
        TestSupport.waitFor(() -> TransportTypeSession.getInstance().getCurrentUserTransportType() != null);
        server.stop();
        server.start();
        // The password was changed elsewhere while the stored session expired.
        SessionManager.getInstance().setCredentials("courier1", "changed");
        // The refresh meets the expired token, and renewal with the changed password fails too,
        // which logs the user out.
        UserInfoIntentService.refreshUserInfo(101);
        TestSupport.waitFor(() -> !SessionManager.getInstance().isLoggedIn());
        Intent intent = TestSupport.started(LoginActivity.class);
        // The recorded intent is built into a real activity so the login screen can read it and
        // show the forced-logout popup.
        Robolectric.buildActivity(LoginActivity.class, intent).setup();
        assertEquals(text(R.string.error_force_logout), TestSupport.popup());
    }

    /**
     * Grants both location permissions up front, so a login click goes to the server without a
     * permission prompt.
     */
    private static LoginActivity loginForm()
    {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void fill(Activity login, String username, String password)
    {
        ((EditText) login.findViewById(R.id.login_username_edittext)).setText(username);
        ((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
    }

    /**
     * Fills the form, clicks login and returns the popup text that follows.
     */
    private static String submit(LoginActivity login, String username, String password)
    {
        fill(login, username, password);
        login.findViewById(R.id.login_button).performClick();
        return TestSupport.popup();
    }

    /**
     * Robolectric only records the intent that the link starts, so the reset screen is built from
     * that recorded intent.
     */
    private static ForgetPasswordActivity resetScreen()
    {
        loginForm().findViewById(R.id.login_forget_password_link).performClick();
        return Robolectric.buildActivity(ForgetPasswordActivity.class, TestSupport.started(ForgetPasswordActivity.class)).setup().get();
    }

    private static String requestReset(ForgetPasswordActivity reset, String username)
    {
        ((EditText) reset.findViewById(R.id.reset_password_username_edittext)).setText(username);
        reset.findViewById(R.id.reset_password_button).performClick();
        return TestSupport.popup();
    }

    /** Opens the account screen from the drawer's menu and taps log out. */
    private static void logout(DrawerActivity drawer)
    {
        ((NavigationView) drawer.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_account, 0);
        // The account screen is opened through the drawer's menu action, so its logout button is
        // polled for before it is clicked.
        TestSupport.waitFor(() -> drawer.findViewById(R.id.account_button_logout) != null);
        drawer.findViewById(R.id.account_button_logout).performClick();
    }

    private static String text(int id)
    {
        // Resolves a string resource, so assertions compare against the app's own text.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
