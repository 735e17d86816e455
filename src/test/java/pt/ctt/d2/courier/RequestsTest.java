/*
 * Robolectric tests drive the pending-requests screen for courier4 against a stub server, through
 * the list, the map, pull-to-refresh, the refresh timer and accepting. Before each test a fresh
 * server starts, TestSupport logs in and goes online, and the setup waits until the home fragment
 * shows the list and every enqueued delivery refresh has finished; after each test the server
 * stops. A test changes server state with withdrawDelivery, acts on rows, markers or the swipe
 * layout, then polls through TestSupport.waitFor. It checks list counts, markers, popups, the
 * server's delivery records and DeliveryManager's pending and assigned deliveries.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.account.DeliveriesFragment;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.intentservices.deliveries.GetDeliveryIntentService;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import stubserver.StubServer;

/**
 * Pending requests (courier4 has nothing assigned): the list, the map, refreshing, accepting.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest
{
    /**
     * A new instance per test; withdrawDelivery on it changes what the app's next refresh or
     * accept call gets back.
     */
    private StubServer server;
    private DrawerActivity drawer;

    @Before
    public void goOnline() throws Exception
    {
        server = new StubServer().start();
        drawer = TestSupport.goOnline("courier4", "secret4");
        // The list view is looked up by id, so it must be inflated before list() can return
        // non-null.
        TestSupport.waitFor(() -> home() instanceof DeliveriesFragment && drawer.findViewById(R.id.list) != null);
        // A refresh left running from login could deliver its older answer after a refresh a test
        // starts itself, so every test begins with none in flight.
        TestSupport.waitFor(TestSupport::refreshesDone);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private Fragment home()
    {
        // Whatever fragment currently fills the container, so tests detect navigation with
        // instanceof checks.
        return drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The map of the map fragment among the children of the given screen. */
    static GoogleMap map(Fragment screen, int mapId)
    {
        // A one-element array is used because the lambda can only write into an effectively final
        // holder.
        GoogleMap[] map = new GoogleMap[1];
        // The map fragment sits two levels down, inside one of the screen's child fragments, so
        // every child is searched for mapId.
        for (Fragment child : screen.getChildFragmentManager().getFragments())
        {
            SupportMapFragment holder = (SupportMapFragment) child.getChildFragmentManager().findFragmentById(mapId);
            if (holder != null)
            {
                // The callback runs later on the main looper; if several children hold a map, the
                // last callback to run wins.
                holder.getMapAsync(m -> map[0] = m);
            }
        }
        // If no child holds a map, this never holds and waitFor fails with "timed out".
        TestSupport.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The marker with the title; the courier's own (untitled) for null. */
    static Marker marker(GoogleMap map, String title)
    {
        for (Marker marker : map.getMarkers())
        {
            // Objects.equals lets a null title match the untitled marker; the first match is
            // returned, and null when none matches, which tests use to assert a marker was
            // removed.
            if (java.util.Objects.equals(title, marker.getTitle()))
            {
                return marker;
            }
        }
        return null;
    }

    private void answerYes()
    {
        // Waits until the shown popup's body is the accept question, then presses Yes on the
        // latest dialog.
        TestSupport.waitFor(() -> drawer.getString(R.string.requests_request_accept).equals(TestSupport.popup()));
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_yes_btn).performClick();
    }

    private ListView list()
    {
        return drawer.findViewById(R.id.list);
    }

    private String rowText(int position, int id)
    {
        // getView with a null convertView builds a fresh row, so the text is read even if the row
        // is not laid out; row 0 is the header, so deliveries start at position 1.
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePendingRequestsOnTheListAndTheMap()
    {
        com.google.android.material.tabs.TabLayout tabs = home().getView().findViewById(R.id.tabs);
        assertEquals(drawer.getString(R.string.requests_requests).toUpperCase(), tabs.getTabAt(0).getText().toString());
        assertEquals(drawer.getString(R.string.requests_map).toUpperCase(), tabs.getTabAt(1).getText().toString());
        // The header row, then one row per pending delivery with its summary (after the refresh
        // the screen runs on opening).
        TestSupport.waitFor(() -> "From Avenida da Liberdade to Rua Augusta".equals(rowText(1, R.id.cell_delivery_streets)));
        // Three rows: the header plus the two pending deliveries.
        assertEquals(3, list().getCount());
        assertEquals("3 stops", rowText(2, R.id.cell_delivery_stops));
        assertEquals("15 min", rowText(1, R.id.cell_delivery_duration));
        assertEquals("6.90 €", rowText(1, R.id.cell_delivery_price));
        // The empty-state container stays hidden while there are deliveries; in the refresh test
        // it shows once only the header row remains.
        assertEquals(View.GONE, drawer.findViewById(R.id.empty_list_container).getVisibility());

        GoogleMap map = map(home(), R.id.map);
        // Three markers: the two deliveries plus the courier's own, placed from the 38.71 fix
        // goOnline sends.
        TestSupport.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(38.7196, marker(map, "delivery_5001").getPosition().latitude, 1e-9);
        assertEquals(-9.1452, marker(map, "delivery_5001").getPosition().longitude, 1e-9);
        assertEquals(-9.152, marker(map, "delivery_5002").getPosition().longitude, 1e-9);
        // The courier's own marker, and a camera fitted around all of them.
        assertEquals(38.71, marker(map, null).getPosition().latitude, 1e-9);
        // The courier's fix is at 38.71 and delivery 5001 at 38.7196, so a camera fitted around
        // the markers centres near 38.7175; a zoom above 10 rules out an unfitted world view.
        assertEquals(38.7175, map.getCameraPosition().target.latitude, 0.01);
        assertTrue(map.getCameraPosition().zoom > 10);
    }

    @Test
    public void aFetchedDeliveryJoinsTheStoredRequests()
    {
        // With the stored deliveries cleared, handling one GET_DELIVERY intent directly leaves the
        // header plus 5001, which gives the two rows.
        DeliveryManager.getInstance().reset();
        Intent intent = new Intent(drawer, GetDeliveryIntentService.class).setAction("GET_DELIVERY").putExtra("deliveryId", 5001);
        Robolectric.buildIntentService(GetDeliveryIntentService.class, intent).create().handleIntent();
        TestSupport.waitFor(() -> list().getCount() == 2);
        assertEquals(5001, CourierPreferences.getActiveDeliveries().getPendingDeliveries().get(0).getDeliveryId());
    }

    @Test
    public void refreshesOnPullAndOnTheTimerAndShowsAnError() throws Exception
    {
        TestSupport.waitFor(() -> list().getCount() == 3);
        GoogleMap map = map(home(), R.id.map);
        // Another courier takes 5002: a pull refreshes the list and the map.
        server.withdrawDelivery(5002, 102);
        SwipeRefreshLayout swipe = drawer.findViewById(R.id.list_swipe_refresh_layout);
        // pull sets the spinner and calls the refresh listener directly, as a swipe would.
        TestSupport.pull(swipe);
        // Both conditions are needed, since the spinner must also be reset once the answer lands.
        TestSupport.waitFor(() -> list().getCount() == 2 && !swipe.isRefreshing());
        assertNull(marker(map, "delivery_5002"));
        assertNotNull(marker(map, "delivery_5001"));
        // 5001 expires: the next tick of the one-minute timer empties the list.
        server.withdrawDelivery(5001, 0);
        // Advances the main looper's clock by a minute, so the timer's refresh runs without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(60, TimeUnit.SECONDS);
        // Only the header row remains.
        TestSupport.waitFor(() -> list().getCount() == 1);
        assertEquals(View.VISIBLE, drawer.findViewById(R.id.empty_list_container).getVisibility());
        // Without the server the spinner stops and the error shows.
        server.stop();
        TestSupport.pull(swipe);
        TestSupport.waitFor(() -> drawer.getString(R.string.error_no_connection).equals(TestSupport.popup()));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void acceptsARequestFromTheList()
    {
        TestSupport.waitFor(() -> list().getCount() == 3);
        // Position 1 is the first delivery row, 5001.
        shadowOf(list()).performItemClick(1);
        answerYes();
        TestSupport.waitFor(() -> home() instanceof CurrentDeliveryFragment);
        // Reads the server's own record, so these are the courier and status fields the accept
        // wrote there.
        assertEquals(104, server.getDelivery(5001).get("courier_id").getAsInt());
        assertEquals(3, server.getDelivery(5001).get("delivery_status_id").getAsInt());
        Delivery assigned = DeliveryManager.getInstance().getAssignedDeliveries().get(0);
        assertEquals(5001, assigned.getDeliveryId());
        // Accepting moves 5001 from the pending deliveries to the assigned ones.
        assertNull(DeliveryManager.getInstance().findPendingDelivery(5001));
    }

    @Test
    public void acceptingATakenOrExpiredRequestSaysSoAndRefreshes()
    {
        TestSupport.waitFor(() -> list().getCount() == 3);
        // The list still shows 5001, so the accept reaches the server and is refused there.
        server.withdrawDelivery(5001, 102);
        shadowOf(list()).performItemClick(1);
        answerYes();
        TestSupport.waitFor(() -> drawer.getString(R.string.error_already_assigned_to_others).equals(TestSupport.popup()));
        // The refused accept also refreshes the list, which drops 5001; OK then closes the popup
        // before the next attempt.
        TestSupport.waitFor(() -> list().getCount() == 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_ok_btn).performClick();

        server.withdrawDelivery(5002, 0);
        // After the refresh, row 1 is 5002, which the server now reports as expired.
        shadowOf(list()).performItemClick(1);
        answerYes();
        TestSupport.waitFor(() -> drawer.getString(R.string.error_expired).equals(TestSupport.popup()));
        TestSupport.waitFor(() -> list().getCount() == 1);
        // Both attempts failed, so the screen stays on the list with nothing assigned.
        assertTrue(home() instanceof DeliveriesFragment);
        assertFalse(DeliveryManager.getInstance().hasAssignedDeliveries());
    }

    @Test
    public void acceptsARequestFromTheMap()
    {
        GoogleMap map = map(home(), R.id.map);
        // Markers appear only once the map and a refresh are ready, so the test polls before
        // clicking.
        TestSupport.waitFor(() -> marker(map, "delivery_5002") != null);
        map.clickMarker(marker(map, "delivery_5002"));
        answerYes();
        TestSupport.waitFor(() -> home() instanceof CurrentDeliveryFragment);
        assertEquals(104, server.getDelivery(5002).get("courier_id").getAsInt());
        assertEquals(5002, DeliveryManager.getInstance().getAssignedDeliveries().get(0).getDeliveryId());
    }
}
