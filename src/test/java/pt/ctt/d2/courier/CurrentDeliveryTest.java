/*
 * Logs courier1 in and online against a fresh stub server before each test, and waits until the
 * home fragment is the current delivery screen with its list and refreshes are done. home is
 * looked up again on each use because navigation replaces the container's fragment; text and
 * panelShown read from whichever fragment is there at that moment. The tests change the server's
 * assignments and pull to refresh, remove deliveries from DeliveryManager directly, move the
 * location fix or click map markers and panel rows. They then check what the list, map, panel and
 * selection state show.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.ctt.d2.courier.TestSupport.fix;
import static pt.ctt.d2.courier.RequestsTest.map;
import static pt.ctt.d2.courier.RequestsTest.marker;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pt.ctt.d2.courier.account.ContactCenterFragment;
import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.account.DeliveriesFragment;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.deliveries.ui.CurrentDeliveryListFragment;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.waypoint.WaypointDetailFragment;
import stubserver.StubServer;

/**
 * The assigned delivery (courier1 has 5003): its list, its route map, the directions panel and
 * opening a waypoint.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrentDeliveryTest
{
    /**
     * A new server is started for each test and stopped after it.
     */
    private StubServer server;
    private DrawerActivity drawer;

    @Before
    public void goOnline() throws Exception
    {
        server = new StubServer().start();
        drawer = TestSupport.goOnline("courier1", "secret1");
        // The list is found through the drawer in the tests, so the wait covers the list view as
        // well as the fragment.
        TestSupport.waitFor(() -> home() instanceof CurrentDeliveryFragment && drawer.findViewById(R.id.current_delivery_list) != null);
        // Also waits on TestSupport.refreshesDone, so the tests begin from a settled list.
        TestSupport.waitFor(TestSupport::refreshesDone);
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /**
     * Looked up on each call, because a kept reference would point at a fragment that navigation
     * has already replaced.
     */
    private Fragment home()
    {
        return drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private String text(int id)
    {
        return ((TextView) home().getView().findViewById(id)).getText().toString();
    }

    private boolean panelShown()
    {
        // isShown also needs every ancestor to be visible, so the panel counts as hidden when its
        // container is hidden.
        return home().getView().findViewById(R.id.delivery_directions_waypoints_list).isShown();
    }

    @Test
    public void listsTheAssignedDeliveriesAndSelectsOne() throws Exception
    {
        ViewPager pager = home().getView().findViewById(R.id.viewpager);
        // Page 1 is shown first; page 0 holds the list that the row click below uses.
        assertEquals(1, pager.getCurrentItem());
        ListView list = drawer.findViewById(R.id.current_delivery_list);
        // At the start, position 1 holds the only assigned delivery, 5003.
        assertEquals(5003, ((Delivery) list.getItemAtPosition(1)).getDeliveryId());
        // 5001 is assigned to courier1 meanwhile: a pull shows it too.
        server.withdrawDelivery(5001, 101);
        TestSupport.pull(drawer.findViewById(R.id.list_swipe_refresh_layout));
        TestSupport.waitFor(() -> list.getCount() == 3);
        pager.setCurrentItem(0);
        // The order of 5001 and 5003 is not fixed, so the row of 5001 is taken as 1 if position 1
        // holds it, otherwise as 2.
        int row = ((Delivery) list.getItemAtPosition(1)).getDeliveryId() == 5001 ? 1 : 2;
        // Clicking a row selects that delivery and returns the pager to page 1.
        shadowOf(list).performItemClick(row);
        TestSupport.waitFor(() -> pager.getCurrentItem() == 1);
        assertEquals(Integer.valueOf(5001), DeliveryManager.getInstance().getSelectedDeliveryId());
        // The route follows the selection.
        assertEquals("Delivery 5001", text(R.id.delivery_directions_name_text));
        // The map's markers are redrawn for 5001's waypoints.
        assertNotNull(marker(map(home(), R.id.fragment_current_delivery_map), "waypoint_1"));
    }

    @Test
    public void rowsFinishedElsewhereGoWhenTheListComesBack()
    {
        // Starts with two rows; after every assigned delivery is removed from DeliveryManager, one
        // row is left.
        ListView list = drawer.findViewById(R.id.current_delivery_list);
        assertEquals(2, list.getCount());
        // Iterates a copy, so removals never change the collection being walked even if the getter
        // returns the live one.
        for (Delivery delivery : new ArrayList<>(DeliveryManager.getInstance().getAssignedDeliveries()))
        {
            DeliveryManager.getInstance().removeAssignedDelivery(delivery);
        }
        // The list goes to the background and comes back, as when the user switches apps.
        FragmentManager pages = home().getChildFragmentManager();
        // Capping a page at STARTED pauses it, and raising the cap to RESUMED resumes it.
        // commitNow applies each step at once, so the list reflects DeliveryManager before its
        // count is read.
        for (Fragment page : pages.getFragments())
        {
            if (page instanceof CurrentDeliveryListFragment)
            {
                pages.beginTransaction().setMaxLifecycle(page, Lifecycle.State.STARTED).commitNow();
                pages.beginTransaction().setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
            }
        }
        assertEquals(1, list.getCount());
    }

    @Test
    public void withNothingAssignedAfterARefreshTheRequestsShow() throws Exception
    {
        // With 5003 withdrawn, courier1 has nothing assigned, and after the pull home switches to
        // DeliveriesFragment.
        server.withdrawDelivery(5003, 0);
        TestSupport.pull(drawer.findViewById(R.id.list_swipe_refresh_layout));
        TestSupport.waitFor(() -> home() instanceof DeliveriesFragment);
    }

    @Test
    public void drawsTheRouteAndMovesTheCourier()
    {
        assertEquals("Delivery 5003", text(R.id.delivery_directions_name_text));
        GoogleMap map = map(home(), R.id.fragment_current_delivery_map);
        // Three markers: the two waypoints and the courier, the one marker looks up with null.
        TestSupport.waitFor(() -> map.getMarkers().size() == 3);
        assertEquals(38.7113, marker(map, "waypoint_1").getPosition().latitude, 1e-9);
        assertEquals(-9.134, marker(map, "waypoint_2").getPosition().longitude, 1e-9);
        // The camera is centred within 0.01 degrees of latitude 38.72, near the route.
        assertEquals(38.72, map.getCameraPosition().target.latitude, 0.01);
        // A new fix moves the courier's marker.
        fix(38.7, -9.15);
        // The fix reaches the marker later, so the test polls until its latitude is exactly 38.7.
        TestSupport.waitFor(() -> marker(map, null) != null && marker(map, null).getPosition().latitude == 38.7);
    }

    @Test
    public void showsTheDirectionsPanel()
    {
        // Shown by itself the first time.
        TestSupport.waitFor(() -> panelShown() && "client1".equals(text(R.id.delivery_directions_user_info_text)));
        ListView list = home().getView().findViewById(R.id.delivery_directions_waypoints_list);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Rows are numbered from 1 in their marker text.
        assertEquals("1", ((TextView) row.findViewById(R.id.cell_delivery_directions_marker_text)).getText().toString());
        // With none closed, waypoint 1 is the next stop.
        assertEquals(R.drawable.ic_waypoint_status_next, shadowOf(((ImageView) row.findViewById(R.id.cell_delivery_directions_status_image)).getDrawable()).getCreatedFromResId());
        assertEquals("Contact: Joalharia Ouro", ((TextView) row.findViewById(R.id.cell_delivery_directions_instructions)).getText().toString());
        // Close hides the panel, the directions button brings it back, and the call button
        // switches home to the contact centre.
        home().getView().findViewById(R.id.delivery_directions_close_btn).performClick();
        assertFalse(panelShown());
        home().getView().findViewById(R.id.delivery_directions_btn).performClick();
        assertTrue(panelShown());
        home().getView().findViewById(R.id.delivery_directions_call_btn).performClick();
        TestSupport.waitFor(() -> home() instanceof ContactCenterFragment);
    }

    @Test
    public void opensAWaypointFromAPinOrARow()
    {
        GoogleMap map = map(home(), R.id.fragment_current_delivery_map);
        TestSupport.waitFor(() -> marker(map, "waypoint_2") != null);
        // A pin click opens that waypoint's details in the child container and sets the current
        // waypoint and the selected delivery.
        map.clickMarker(marker(map, "waypoint_2"));
        TestSupport.waitFor(() -> home().getChildFragmentManager().findFragmentById(R.id.current_delivery_fragment_container) instanceof WaypointDetailFragment);
        // INVISIBLE rather than GONE, so the tab view keeps its space in the layout.
        assertEquals(View.INVISIBLE, home().getView().findViewById(R.id.current_delivery_tab_view).getVisibility());
        assertEquals(2, DeliveryManager.getInstance().getCurrentWaypointId());
        assertEquals(5003, DeliveryManager.getInstance().getSelectedDelivery().getDeliveryId());
        // The waypoint's Directions button goes Home with the panel open; a row opens its waypoint.
        drawer.findViewById(R.id.waypoint_detail_directions_btn).performClick();
        TestSupport.waitFor(() -> home() instanceof CurrentDeliveryFragment && home().getView() != null && panelShown());
        ListView list = home().getView().findViewById(R.id.delivery_directions_waypoints_list);
        // Row 0 of the panel opens waypoint 1.
        shadowOf(list).performItemClick(0);
        TestSupport.waitFor(() -> home().getChildFragmentManager().findFragmentById(R.id.current_delivery_fragment_container) instanceof WaypointDetailFragment);
        assertEquals(1, DeliveryManager.getInstance().getCurrentWaypointId());
    }
}
