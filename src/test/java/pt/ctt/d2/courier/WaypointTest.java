package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Consumer;

import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.waypoint.WaypointDetailFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WaypointTest
{
    static StubServer server;
    static DrawerActivity drawer;

    /** Starts the stub server on the seed, with delivery 5003 changed as the test needs. */
    static void start(Consumer<JsonObject> change) throws Exception
    {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        if (change != null)
        {
            change.accept(seed.getAsJsonArray("deliveries").get(2).getAsJsonObject());
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        server = new StubServer(file.getPath(), StubServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /** courier1 logs in, goes online and opens a waypoint of delivery 5003 from its route. */
    static WaypointDetailFragment open(int waypointId)
    {
        drawer = TestSupport.login("courier1", "secret1");
        drawer.findViewById(R.id.status_change_status_online_btn).performClick();
        LocationManager locations = (LocationManager) drawer.getSystemService(Context.LOCATION_SERVICE);
        TestSupport.waitFor(() ->
        {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(38.7113);
            fix.setLongitude(-9.1383);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            return home() != null;
        });
        DeliveryManager.getInstance().setSelectedDelivery(5003);
        DeliveryManager.getInstance().setSelectedWaypoint(waypointId);
        home().showDeliveryFragment();
        TestSupport.waitFor(() -> screen() != null && text(screen().getView(), R.id.waypoint_detail_address).length() > 0);
        return screen();
    }

    static CurrentDeliveryFragment home()
    {
        Object home = drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return home instanceof CurrentDeliveryFragment ? (CurrentDeliveryFragment) home : null;
    }

    static WaypointDetailFragment screen()
    {
        return (WaypointDetailFragment) home().getChildFragmentManager().findFragmentById(R.id.current_delivery_fragment_container);
    }

    static CharSequence text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText();
    }

    static boolean shown(View parent, int id)
    {
        return parent.findViewById(id).isShown();
    }

    static void click(View parent, int id)
    {
        parent.findViewById(id).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** Waits for a popup with this text (a string resource) and answers it with the button. */
    static void answer(int message, int button)
    {
        answer(drawer.getString(message), button);
    }

    static void answer(String message, int button)
    {
        click(popup(message, R.id.popup_dialog_body).getWindow().getDecorView(), button);
    }

    /** Waits for the input popup, types the value and presses the button. */
    static void type(String value, int button)
    {
        View popup = popup(null, R.id.popup_dialog_edit).getWindow().getDecorView();
        ((TextView) popup.findViewById(R.id.popup_dialog_edit)).setText(value);
        click(popup, button);
    }

    /** The showing popup whose view (shown) has this text, or any text when null. */
    static Dialog popup(String message, int id)
    {
        Dialog[] found = new Dialog[1];
        TestSupport.waitFor(() ->
        {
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

    static JsonObject waypoint(int waypointId)
    {
        JsonObject delivery = server.getDelivery(5003);
        return (waypointId == 50031 ? delivery.getAsJsonObject("origin") : delivery.getAsJsonObject("destination"));
    }

    @Test
    public void seeTheWaypoint() throws Exception
    {
        start(null);
        View view = open(50032).getView();
        assertEquals("Avenida Almirante Reis, 150, 3 Dto, 1150-023 Lisboa", text(view, R.id.waypoint_detail_address).toString());
        assertEquals("Pedro Nunes", text(view, R.id.waypoint_detail_client_name).toString());
        assertEquals("1", text(view, R.id.waypoint_detail_total_quantity_text).toString());
        assertEquals("€12.00", text(view, R.id.waypoint_detail_total_price_text).toString());
        ListView list = view.findViewById(R.id.waypoint_detail_products_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Caixa L", text(row, R.id.cell_delivery_product_description).toString());
        assertEquals("€12.00", text(row, R.id.cell_delivery_product_price).toString());
        assertTrue(shown(view, R.id.waypoint_detail_checkin_btn));
        assertFalse(shown(view, R.id.waypoint_detail_checkout_btn));
        // Check-in only at the next waypoint: the destination waits for the origin.
        click(view, R.id.waypoint_detail_checkin_btn);
        answer(R.string.current_delivery_warning, R.id.popup_dialog_ok_btn);

        // The overlay shows the map; a tap on its pin shows the waypoint again; Back returns to the map.
        click(view, R.id.waypoint_detail_map_overlay);
        assertFalse(shown(view, R.id.waypoint_detail_address));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.waypoint_detail_map)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        map[0].getMarkers().stream().filter(m -> "waypoint_50032".equals(m.getTitle())).forEach(map[0]::clickMarker);
        TestSupport.waitFor(() -> true);
        assertTrue(shown(view, R.id.waypoint_detail_address));
        drawer.onBackPressed();
        assertFalse(shown(view, R.id.waypoint_detail_address));

        // Directions goes home with the directions panel to open.
        CurrentDeliveryFragment before = home();
        click(view, R.id.waypoint_detail_directions_btn);
        TestSupport.waitFor(() -> home() != before && shown(drawer.getWindow().getDecorView(), R.id.delivery_directions_waypoints_list));
    }

    @Test
    public void checkIn() throws Exception
    {
        start(null);
        View view = open(50031).getView();
        click(view, R.id.waypoint_detail_checkin_btn);
        answer(R.string.current_delivery_waypoint_checkin, R.id.popup_dialog_yes_btn);
        answer(R.string.current_delivery_waypoint_checkin_pickup, R.id.popup_dialog_yes_btn);
        assertEquals(2, waypoint(50031).get("waypoint_status_id").getAsInt());
        assertTrue(waypoint(50031).getAsJsonObject("position_chk").has("checkin_lat"));
        TestSupport.waitFor(() -> shown(view, R.id.waypoint_detail_checkout_btn));
    }

    /** No to the pickup question: all pickups rejected with a reason; then one object from its panel. */
    @Test
    public void rejectObjects() throws Exception
    {
        start(null);
        View view = open(50031).getView();
        click(view, R.id.waypoint_detail_checkin_btn);
        answer(R.string.current_delivery_waypoint_checkin, R.id.popup_dialog_yes_btn);
        answer(R.string.current_delivery_waypoint_checkin_pickup, R.id.popup_dialog_no_btn);
        ListView reasons = view.findViewById(R.id.waypoint_reason_list);
        assertEquals("Remetente ausente", ((RejectionMotive) reasons.getItemAtPosition(0)).getDescription());
        assertEquals(3, reasons.getCount());
        click(view, R.id.waypoint_reason_ok_button);
        assertTrue(shown(view, R.id.waypoint_reason_list));
        pick(reasons, 0);
        click(view, R.id.waypoint_reason_ok_button);
        TestSupport.waitFor(() -> action(50031).get("rejection_motive_id").getAsInt() == 4 && shown(view, R.id.waypoint_detail_address));

        ListView objects = view.findViewById(R.id.waypoint_detail_products_list);
        objects.performItemClick(objects, 0, 0);
        TestSupport.waitFor(() -> true);
        click(view, R.id.waypoint_object_reject_button);
        drawer.onBackPressed();
        assertTrue(shown(view, R.id.waypoint_object_card));
        click(view, R.id.waypoint_object_reject_button);
        pick(reasons, 1);
        click(view, R.id.waypoint_reason_ok_button);
        TestSupport.waitFor(() -> action(50031).get("rejection_motive_id").getAsInt() == 5);
        drawer.onBackPressed();
        assertTrue(shown(view, R.id.waypoint_detail_address));
    }

    static void pick(ListView list, int position)
    {
        TestSupport.waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    static JsonObject action(int waypointId)
    {
        return waypoint(waypointId).getAsJsonArray("object_actions").get(0).getAsJsonObject();
    }
}
