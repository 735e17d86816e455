/*
 * Checks the delivery history screen against a stub server started from an edited copy of the
 * default seed, in which courier1 has dated deliveries on two consecutive days, one 570 days
 * older, and one with no date. openHistory logs in, switches the drawer to history and waits for
 * its tabs. tab, header and text then find each tab's view among the children of
 * DeliveryHistoryFragment and read its header and its rows. The tests cover the Day tab's first
 * view and row details, grouping and arrow stepping in all three tabs, and the empty view with
 * pull-to-refresh offline and online.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import pt.ctt.d2.courier.account.DeliveryHistoryFragment;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.history.DayHistoryTab;
import pt.ctt.d2.courier.history.MonthHistoryTab;
import pt.ctt.d2.courier.history.YearHistoryTab;
import pt.ctt.d2.courier.intentservices.deliveries.GetDeliveryHistoryIntentService;
import pt.ctt.d2.courier.preferences.SessionManager;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest
{
    private StubServer server;

    /**
     * The seed with courier1's history at noon (UTC) on 30 and 29 November 2024 (5005, 5006) and
     * 10 May 2023 (5007, a copy of 5005), and one more done delivery without a creation date.
     */
    @Before
    public void startServer() throws Exception
    {
        // Parses the default seed file as UTF-8, so its deliveries can be edited before the server
        // reads them.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray deliveries = seed.getAsJsonArray("deliveries");
        JsonObject done = null;
        for (JsonElement d : deliveries)
        {
            JsonObject delivery = d.getAsJsonObject();
            int id = delivery.get("delivery_id").getAsInt();
            // Only 5005 and 5006 get creation dates, in epoch milliseconds; the two values differ
            // by 86,400,000 ms, one day.
            if (id == 5005 || id == 5006)
            {
                delivery.addProperty("creation_date", id == 5005 ? 1732968000000L : 1732881600000L);
                // done ends as 5005, the template for both copies. If the seed lacks 5005, done
                // stays null and deepCopy below throws NullPointerException.
                done = id == 5005 ? delivery : done;
            }
        }
        // 5007's timestamp is 49,248,000,000 ms earlier than 5005's, which is 570 days; 5008 keeps
        // 5005's fields without a date.
        JsonObject old = done.deepCopy();
        old.addProperty("delivery_id", 5007);
        old.addProperty("creation_date", 1683720000000L);
        JsonObject undated = done.deepCopy();
        undated.addProperty("delivery_id", 5008);
        undated.remove("creation_date");
        deliveries.add(old);
        deliveries.add(undated);
        // The edited seed is written to a temporary file, and the server is started on that file
        // at the default port.
        Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server = new StubServer(file.toString(), StubServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    private static DrawerActivity openHistory(String user, String password)
    {
        DrawerActivity drawer = TestSupport.login(user, password);
        drawer.selectMenuItemById(R.id.nav_history);
        // Waits until the Year tab exists and the Day tab shows either a header or its empty view,
        // which covers couriers both with and without history.
        TestSupport.waitFor(() -> tab(drawer, YearHistoryTab.class) != null && (header(drawer, DayHistoryTab.class).length() > 0
                || tab(drawer, DayHistoryTab.class).findViewById(R.id.history_tab_empty).getVisibility() == View.VISIBLE));
        return drawer;
    }

    @Test
    public void historyOpensOnTheNewestDayAndARowTapShowsItsDetails()
    {
        DrawerActivity drawer = openHistory("courier1", "secret1");
        ViewPager pager = drawer.findViewById(R.id.pager);
        // The pages are Month, Day and Year, and the pager starts on Day, the middle one.
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Month", pager.getAdapter().getPageTitle(0));
        assertEquals("Day", pager.getAdapter().getPageTitle(1));
        assertEquals("Year", pager.getAdapter().getPageTitle(2));
        // The newest dated day is shown first, and it holds only 5005.
        assertEquals("November 30, 2024", header(drawer, DayHistoryTab.class));

        ListView list = tab(drawer, DayHistoryTab.class).findViewById(R.id.history_tab_list_listview);
        assertEquals(1, list.getCount());
        View row = list.getChildAt(0);
        assertEquals("#5005", text(row, R.id.cell_history_day_id_text_view));
        assertEquals("8.00 €", text(row, R.id.cell_history_day_price_text_view));
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_history_day_rating_view).getVisibility());
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.history_day_vehicle_type)).getDrawable());
        // Details start hidden, and each tap on the row toggles them, showing stops, parcels and
        // price.
        assertEquals(View.GONE, row.findViewById(R.id.cell_history_day_details_view).getVisibility());

        row.performClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_history_day_details_view).getVisibility());
        assertEquals("2", text(row, R.id.cell_history_day_details_stops_view));
        assertEquals("1", text(row, R.id.cell_history_day_details_parcels_view));
        assertEquals("8.00 €", text(row, R.id.cell_history_day_details_price_view));
        row.performClick();
        assertEquals(View.GONE, row.findViewById(R.id.cell_history_day_details_view).getVisibility());
    }

    /**
     * Each tab: newest group first, the arrows step to older and back, the dated deliveries of a
     * group oldest first, the undated one in no group.
     */
    @Test
    public void tabsGroupByDayMonthAndYearAndTheArrowsStepBetweenGroups()
    {
        DrawerActivity drawer = openHistory("courier1", "secret1");
        assertGroups(drawer, DayHistoryTab.class, "November 30, 2024 #5005", "November 29, 2024 #5006", "May 10, 2023 #5007");
        assertGroups(drawer, MonthHistoryTab.class, "November 2024 #5006 #5005", "May 2023 #5007");
        assertGroups(drawer, YearHistoryTab.class, "2024 #5006 #5005", "2023 #5007");
    }

    /**
     * Walks a tab from its newest group to its oldest, comparing each header followed by its
     * delivery ids in list order. Next must be visible on every group but the newest, and previous
     * on every group but the oldest. With three groups, next is hidden at 0, previous is hidden at
     * 2 and no click happens there. The final next click then steps back to groups[1], whose
     * header is the text before its first " #". At least two groups are needed, since
     * groups[length - 2] is read.
     */
    private static void assertGroups(DrawerActivity drawer, Class<?> type, String... groups)
    {
        View tab = tab(drawer, type);
        for (int i = 0; i < groups.length; i++)
        {
            StringBuilder shown = new StringBuilder(header(drawer, type));
            ListView list = tab.findViewById(R.id.history_tab_list_listview);
            for (int row = 0; row < list.getCount(); row++)
            {
                shown.append(" #").append(((pt.ctt.d2.courier.datamodel.Delivery) list.getItemAtPosition(row)).getDeliveryId());
            }
            assertEquals(groups[i], shown.toString());
            assertEquals(i > 0, tab.findViewById(R.id.history_tab_header_next).getVisibility() == View.VISIBLE);
            assertEquals(i < groups.length - 1, tab.findViewById(R.id.history_tab_header_previous).getVisibility() == View.VISIBLE);
            if (i < groups.length - 1)
            {
                tab.findViewById(R.id.history_tab_header_previous).performClick();
            }
        }
        tab.findViewById(R.id.history_tab_header_next).performClick();
        assertEquals(groups[groups.length - 2].split(" #")[0], header(drawer, type));
    }

    /**
     * Courier2 has no history: the empty view. Pull-to-refresh fetches again only while online.
     */
    @Test
    public void emptyHistoryAndPullToRefreshOnlyWhileOnline() throws Exception
    {
        // courier2 has no deliveries, so the Day tab shows its empty view and hides the swipe
        // layout.
        DrawerActivity drawer = openHistory("courier2", "secret2");
        View day = tab(drawer, DayHistoryTab.class);
        SwipeRefreshLayout swipe = day.findViewById(R.id.history_tab_list_swipe);
        assertEquals(View.VISIBLE, day.findViewById(R.id.history_tab_empty).getVisibility());
        assertEquals(View.GONE, swipe.getVisibility());

        TestSupport.pull(swipe);
        // Offline, a pull stops at once and starts no service.
        assertFalse(swipe.isRefreshing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        drawer.selectMenuItemById(R.id.nav_home);
        TestSupport.waitFor(() -> drawer.findViewById(R.id.status_change_status_online_btn) != null);
        TestSupport.fix(38.71, -9.14);
        drawer.findViewById(R.id.status_change_status_online_btn).performClick();
        TestSupport.waitFor(() -> SessionManager.getInstance().isSessionActive());
        drawer.selectMenuItemById(R.id.nav_history);
        TestSupport.waitFor(() -> tab(drawer, DayHistoryTab.class) != null);
        SwipeRefreshLayout online = tab(drawer, DayHistoryTab.class).findViewById(R.id.history_tab_list_swipe);
        // Runs the services started so far before the pull, so the next started service checked
        // below comes from the pull.
        TestSupport.runStartedServices();
        TestSupport.pull(online);
        // Online, the pull starts GetDeliveryHistoryIntentService, and the test waits for the
        // spinner to stop.
        assertEquals(GetDeliveryHistoryIntentService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService().getComponent().getClassName());
        TestSupport.waitFor(() -> !online.isRefreshing());
    }

    private static View tab(DrawerActivity drawer, Class<?> type)
    {
        // Returns null unless the container holds DeliveryHistoryFragment; otherwise it returns
        // the view of the first child of the given type, or null if there is none.
        Fragment history = drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (history instanceof DeliveryHistoryFragment)
        {
            for (Fragment child : history.getChildFragmentManager().getFragments())
            {
                if (type.isInstance(child))
                {
                    return child.getView();
                }
            }
        }
        return null;
    }

    private static String header(DrawerActivity drawer, Class<?> type)
    {
        // Needs the tab to be present, since text reads from the returned view.
        return text(tab(drawer, type), R.id.history_tab_header_text);
    }

    private static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
