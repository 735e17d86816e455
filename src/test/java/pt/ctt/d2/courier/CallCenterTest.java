/*
 * Robolectric tests of the contact center screen: the call list built for the picked delivery,
 * dialling its numbers, and alerts sent to the server with the delivery, waypoint and position.
 * The online helper takes courier1 online and can pick a delivery from the current-delivery list,
 * and callCenter opens the screen from the menu and waits for its call list; together they set up
 * the states the tests compare. The entries and dialled helpers turn the list and the started dial
 * intent into strings the asserts match.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.ContactCenterCallEntry;
import pt.ctt.d2.courier.preferences.AlertMessageStore;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CallCenterTest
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

    /**
     * Courier1 goes online at a fix, and picks its assigned delivery 5003 from the list when asked.
     */
    private static DrawerActivity online(boolean select)
    {
        DrawerActivity drawer = TestSupport.goOnline("courier1", "secret1");
        // Waits for more than one item, so the item at position 1 clicked below exists.
        TestSupport.waitFor(() -> drawer.findViewById(R.id.current_delivery_list) != null && ((ListView) drawer.findViewById(R.id.current_delivery_list)).getCount() > 1);
        if (select)
        {
            ((ListView) drawer.findViewById(R.id.current_delivery_list)).performItemClick(null, 1, 0);
        }
        return drawer;
    }

    private static DrawerActivity callCenter(DrawerActivity drawer, int entries)
    {
        // Picks the menu item through the activity rather than the navigation view.
        drawer.selectMenuItemById(R.id.nav_call_center);
        // The wait passes at the given count or more, so a caller that passes 1 may go on before
        // later rows arrive.
        TestSupport.waitFor(() -> drawer.findViewById(R.id.contact_center_call_list) != null
                && ((ListView) drawer.findViewById(R.id.contact_center_call_list)).getCount() >= entries);
        return drawer;
    }

    @Test
    public void callsListTheClientTheCallCenterAndTheStopContactsAndDialThem()
    {
        DrawerActivity drawer = callCenter(online(true), 4);
        ListView calls = drawer.findViewById(R.id.contact_center_call_list);
        // Each entry is type, description and number; the call center row has a null number yet
        // dials +351210000000 when tapped.
        assertEquals("CLIENT Duarte Ferreira +351910000301, CALL_CENTER Call center null, WAYPOINT Joalharia Ouro +351213000031, "
                + "WAYPOINT Pedro Nunes +351913000032", entries(calls));
        assertEquals("Calls", ((TextView) drawer.findViewById(R.id.contact_center_title)).getText().toString());

        calls.performItemClick(null, 1, 0);
        assertEquals("+351210000000", dialled(drawer));
        calls.performItemClick(null, 3, 0);
        // Tapping a waypoint row dials that contact's own number.
        assertEquals("+351913000032", dialled(drawer));
    }

    /**
     * Offline with no delivery: only the call center, and no alerts. Its number falls back to the
     * one last given by the server, then to a warning.
     */
    @Test
    public void withoutADeliveryOnlyTheCallCenterIsListedAndItsNumberFallsBack()
    {
        DrawerActivity drawer = callCenter(TestSupport.login("courier1", "secret1"), 1);
        ListView calls = drawer.findViewById(R.id.contact_center_call_list);
        assertEquals("CALL_CENTER Call center null", entries(calls));
        // Without a delivery the alerts button is hidden and no alert messages are loaded.
        assertEquals(View.GONE, drawer.findViewById(R.id.contact_center_menu_alerts_button).getVisibility());
        assertNull(AlertMessageStore.getInstance().getAlertMessages());

        calls.performItemClick(null, 0, 0);
        assertEquals("+351210000000", dialled(drawer));
        // With the server stopped, the number given earlier is still dialled.
        server.stop();
        calls.performItemClick(null, 0, 0);
        assertEquals("+351210000000", dialled(drawer));
        // With the stored contact cleared, nothing is left to dial.
        CourierPreferences.setCallCenterContact(null);
        calls.performItemClick(null, 0, 0);
        assertEquals("No phone number is available.", TestSupport.popup());
    }

    @Test
    public void anAlertGoesToTheCallCenterWithTheDeliveryWaypointAndPosition()
    {
        DrawerActivity drawer = callCenter(online(true), 1);
        View menu = drawer.findViewById(R.id.contact_center_menu_section);
        // The chat button stays hidden here.
        assertEquals(View.GONE, drawer.findViewById(R.id.contact_center_menu_chat_button).getVisibility());
        drawer.findViewById(R.id.contact_center_open_menu_button).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        drawer.findViewById(R.id.contact_center_menu_close_button).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        drawer.findViewById(R.id.contact_center_open_menu_button).performClick();
        drawer.findViewById(R.id.contact_center_menu_alerts_button).performClick();
        // Choosing alerts closes the menu, retitles the screen and swaps the visible list.
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("Alerts", ((TextView) drawer.findViewById(R.id.contact_center_title)).getText().toString());
        ListView alerts = drawer.findViewById(R.id.contact_center_alert_list);
        assertEquals(View.VISIBLE, alerts.getVisibility());
        assertEquals(View.GONE, drawer.findViewById(R.id.contact_center_call_list).getVisibility());
        // Waits until three alert rows are laid out.
        TestSupport.waitFor(() -> alerts.getChildCount() == 3);
        assertEquals("Transito intenso, vou atrasar", ((TextView) alerts.getChildAt(1).findViewById(R.id.cell_call_center_alert_description)).getText().toString());

        alerts.performItemClick(alerts.getChildAt(1), 1, 0);
        assertEquals("The alert was sent.", TestSupport.popup());
        // The first notification posted carries delivery 5003 picked in online, waypoint 1, type
        // 2, the alert text and the fix's latitude 38.71.
        JsonObject sent = server.getNotifications().get(0);
        assertEquals(5003, sent.get("delivery_id").getAsInt());
        assertEquals(1, sent.get("waypoint_id").getAsInt());
        assertEquals(2, sent.get("notification_type_id").getAsInt());
        assertEquals("Transito intenso, vou atrasar", sent.get("notification_message").getAsString());
        assertEquals(38.71, sent.getAsJsonObject("position").get("latitude").getAsDouble(), 1e-9);
    }

    /**
     * Online with no delivery picked: a warning and nothing sent. Once one is picked, a send the
     * server cannot take reports the error.
     */
    @Test
    public void anAlertNeedsAPickedDeliveryAndReportsAFailedSend()
    {
        DrawerActivity drawer = callCenter(online(false), 1);
        ListView alerts = drawer.findViewById(R.id.contact_center_alert_list);
        TestSupport.waitFor(() -> alerts.getCount() == 3);
        // With no delivery picked, tapping an alert gives the warning and posts nothing.
        alerts.performItemClick(null, 0, 0);
        assertEquals("You have no delivery in progress.", TestSupport.popup());
        assertTrue(server.getNotifications().isEmpty());

        drawer.selectMenuItemById(R.id.nav_home);
        TestSupport.waitFor(() -> drawer.findViewById(R.id.current_delivery_list) != null && ((ListView) drawer.findViewById(R.id.current_delivery_list)).getCount() > 1);
        ((ListView) drawer.findViewById(R.id.current_delivery_list)).performItemClick(null, 1, 0);
        // Four calls are awaited, so the picked delivery's contacts are listed before the alerts
        // are used.
        callCenter(drawer, 4);
        ListView picked = drawer.findViewById(R.id.contact_center_alert_list);
        TestSupport.waitFor(() -> picked.getCount() == 3);
        // With the server stopped, the send fails and the error popup appears.
        server.stop();
        picked.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> "The alert could not be sent.".equals(TestSupport.popup()));
    }

    private static String entries(ListView calls)
    {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < calls.getCount(); i++)
        {
            ContactCenterCallEntry entry = (ContactCenterCallEntry) calls.getItemAtPosition(i);
            // Entries are joined by comma and space, each as type, description and number; a null
            // number prints as null.
            text.append(i > 0 ? ", " : "").append(entry.getType()).append(' ').append(entry.getDescription()).append(' ').append(entry.getNumber());
        }
        return text.toString();
    }

    /** The number of the next dialler the screen opened. */
    private static String dialled(DrawerActivity drawer)
    {
        // Peeks first so the wait leaves the intent in place; getNextStartedActivity then takes
        // it, so each call reads the next dial.
        TestSupport.waitFor(() -> shadowOf(drawer).peekNextStartedActivity() != null);
        Intent intent = shadowOf(drawer).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, intent.getAction());
        // The scheme-specific part of the intent's data is the dialled number.
        return intent.getData().getSchemeSpecificPart();
    }
}
