/*
 * Robolectric tests drive the waypoint detail screen of delivery 5003 against a stub server. start
 * reads the default seed, applies an optional edit to its third delivery, writes it to a temp file
 * and starts the server there. open then logs in courier1, goes online and feeds location fixes
 * until a CurrentDeliveryFragment is home, selects the delivery and waypoint in DeliveryManager
 * and shows the detail screen. Tests act through the click, answer and type helpers, which wait on
 * TestSupport's popup lookups. They check the views, the server's JSON through waypoint and
 * action, and values stored in DeliveryManager and CourierPreferences. The server and drawer are
 * static so that the static helpers share them, and the server stops after each test.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.PackageManager;
import android.graphics.*;
import android.location.*;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.widget.*;

import com.google.android.gms.maps.*;
import com.google.gson.*;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.function.*;

import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.activities.*;
import pt.ctt.d2.courier.datamodel.RejectionMotive;
import pt.ctt.d2.courier.preferences.*;
import pt.ctt.d2.courier.utils.FileUtils;
import pt.ctt.d2.courier.waypoint.WaypointDetailFragment;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WaypointTest
{
    /**
     * Reassigned by each test's start call; read by waypoint and action, and stopped after each
     * test.
     */
    static StubServer server;
    /**
     * Set by open and used by every helper that looks up the home fragment or a popup.
     */
    static DrawerActivity drawer;

    /** Starts the stub server on the seed, with delivery 5003 changed as the test needs. */
    static void start(Consumer<JsonObject> change) throws Exception
    {
        // The whole seed file is read as UTF-8 and parsed into a mutable tree, so a test's edit
        // applies before the server loads it.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        if (change != null)
        {
            // Index 2 is the third delivery in the seed's array; a null change leaves the seed as
            // it is.
            change.accept(seed.getAsJsonArray("deliveries").get(2).getAsJsonObject());
        }
        // Written to a temp file, so the edit never touches the default seed.
        java.nio.file.Path file = Files.createTempFile("seed", ".json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        server = new StubServer(file.toString(), StubServer.DEFAULT_PORT).start();
    }

    @After
    public void stopServer()
    {
        server.stop();
    }

    /** courier1 logs in, goes online and opens a waypoint of delivery 5003 from its route. */
    static WaypointDetailFragment open(int waypointId)
    {
        // login returns the drawer, whose status screen already offers the online button, so it is
        // pressed without an earlier fix.
        drawer = TestSupport.login("courier1", "secret1");
        drawer.findViewById(R.id.status_change_status_online_btn).performClick();
        LocationManager locations = (LocationManager) drawer.getSystemService(Context.LOCATION_SERVICE);
        // The fix carries only an accuracy and a time, so it is not tied to a place.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setAccuracy(5);
        TestSupport.waitFor(() ->
        {
            // The time is refreshed on every poll, so each simulated fix is current until the home
            // screen appears.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(fix);
            return home() != null;
        });
        // The delivery and waypoint are chosen first; the wait below then holds until the address
        // is filled, meaning the detail screen has loaded its data.
        DeliveryManager.getInstance().setSelectedDelivery(5003);
        DeliveryManager.getInstance().setSelectedWaypoint(waypointId);
        home().showDeliveryFragment();
        TestSupport.waitFor(() -> screen() != null && text(screen().getView(), R.id.waypoint_detail_address).length() > 0);
        return screen();
    }

    static CurrentDeliveryFragment home()
    {
        Object home = drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Null while another fragment is home, so open's waitFor can keep polling instead of
        // failing on a cast.
        return home instanceof CurrentDeliveryFragment ? (CurrentDeliveryFragment) home : null;
    }

    static WaypointDetailFragment screen()
    {
        // Assumes home() is non-null and that the child container holds a WaypointDetailFragment,
        // or this call throws.
        return (WaypointDetailFragment) home().getChildFragmentManager().findFragmentById(R.id.current_delivery_fragment_container);
    }

    static String text(View parent, int id)
    {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static boolean shown(View parent, int id)
    {
        // isShown is true only when the view and all its ancestors are visible and attached, so it
        // detects panels hidden by a parent.
        return parent.findViewById(id).isShown();
    }

    static void click(View parent, int id)
    {
        parent.findViewById(id).performClick();
        // The condition is already true, so waitFor skips its loop and only idles the main looper,
        // running any work the click posted.
        TestSupport.waitFor(() -> true);
    }

    /** Waits for a popup with this text (a string resource) and answers it with the button. */
    static void answer(int message, int button)
    {
        answer(drawer.getString(message), button);
    }

    static void answer(String message, int button)
    {
        // The dialog is found by its body text, and the button is then looked up inside that same
        // dialog's window.
        click(TestSupport.popup(message, R.id.popup_dialog_body).getWindow().getDecorView(), button);
    }

    /** Checks in at the open waypoint and answers the pickup question with the button. */
    static void checkInAnsweringPickup(View view, int pickupButton)
    {
        click(view, R.id.waypoint_detail_checkin_btn);
        // Check-in first asks for confirmation, then asks the pickup question, which the caller
        // answers.
        answer(R.string.current_delivery_waypoint_checkin, R.id.popup_dialog_yes_btn);
        answer(R.string.current_delivery_waypoint_checkin_pickup, pickupButton);
    }

    /** Waits for the input popup, types the value and presses the button. */
    static void type(String value, int button)
    {
        // With a null message, any shown dialog holding the input field matches.
        View popup = TestSupport.popup(null, R.id.popup_dialog_edit).getWindow().getDecorView();
        ((TextView) popup.findViewById(R.id.popup_dialog_edit)).setText(value);
        click(popup, button);
    }

    /** The next activity started for a result that passes the test. */
    static Intent startedForResult(Activity activity, Predicate<Intent> which)
    {
        Intent[] found = new Intent[1];
        TestSupport.waitFor(() ->
        {
            ShadowActivity.IntentForResult next;
            // Drains activities started for a result until one passes the test; the ones skipped
            // are consumed and not seen by later calls.
            while (found[0] == null && (next = shadowOf(activity).getNextStartedActivityForResult()) != null)
            {
                found[0] = which.test(next.intent) ? next.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static JsonObject waypoint(int waypointId)
    {
        // Waypoint 1 maps to the origin and any other id to the destination, read fresh from the
        // server on each call.
        return server.getDelivery(5003).getAsJsonObject(waypointId == 1 ? "origin" : "destination");
    }

    @Test
    public void seeTheWaypoint() throws Exception
    {
        start(null);
        View view = open(2).getView();
        assertEquals("Avenida Almirante Reis, 150, 3 Dto, 1150-023 Lisboa", text(view, R.id.waypoint_detail_address));
        assertEquals("Pedro Nunes", text(view, R.id.waypoint_detail_client_name));
        assertEquals("1", text(view, R.id.waypoint_detail_total_quantity_text));
        assertEquals("€12.00", text(view, R.id.waypoint_detail_total_price_text));
        ListView list = view.findViewById(R.id.waypoint_detail_products_list);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Caixa L", text(row, R.id.cell_delivery_product_description));
        assertEquals("€12.00", text(row, R.id.cell_delivery_product_price));
        // Before check-in only the check-in button shows.
        assertTrue(shown(view, R.id.waypoint_detail_checkin_btn));
        assertFalse(shown(view, R.id.waypoint_detail_checkout_btn));
        // Check-in only at the next waypoint: the destination waits for the origin.
        click(view, R.id.waypoint_detail_checkin_btn);
        // The origin is still pending, so checking in at the destination yields the warning popup
        // instead.
        answer(R.string.current_delivery_warning, R.id.popup_dialog_ok_btn);

        // The overlay shows the map; a tap on its pin shows the waypoint again; Back returns to the map.
        click(view, R.id.waypoint_detail_map_overlay);
        // With the map showing, the address panel is hidden.
        assertFalse(shown(view, R.id.waypoint_detail_address));
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen().getChildFragmentManager().findFragmentById(R.id.waypoint_detail_map)).getMapAsync(m -> map[0] = m);
        TestSupport.waitFor(() -> map[0] != null);
        // Clicks every marker titled waypoint_2, which brings the detail panel back.
        map[0].getMarkers().stream().filter(m -> "waypoint_2".equals(m.getTitle())).forEach(map[0]::clickMarker);
        TestSupport.waitFor(() -> true);
        assertTrue(shown(view, R.id.waypoint_detail_address));
        drawer.onBackPressed();
        assertFalse(shown(view, R.id.waypoint_detail_address));

        // Directions goes home with the directions panel to open.
        CurrentDeliveryFragment before = home();
        click(view, R.id.waypoint_detail_directions_btn);
        // A new CurrentDeliveryFragment replaces the old one, so the instance comparison detects
        // the navigation.
        TestSupport.waitFor(() -> home() != before && shown(drawer.getWindow().getDecorView(), R.id.delivery_directions_waypoints_list));
    }

    @Test
    public void checkIn() throws Exception
    {
        start(null);
        View view = open(1).getView();
        checkInAnsweringPickup(view, R.id.popup_dialog_yes_btn);
        // The server records the check-in status and a position whose check-in latitude the app
        // sent.
        assertEquals(2, waypoint(1).get("waypoint_status_id").getAsInt());
        assertTrue(waypoint(1).getAsJsonObject("position_chk").has("checkin_lat"));
        TestSupport.waitFor(() -> shown(view, R.id.waypoint_detail_checkout_btn));
    }

    /** No to the pickup question: all pickups rejected with a reason; then one object from its panel. */
    @Test
    public void rejectObjects() throws Exception
    {
        start(null);
        View view = open(1).getView();
        checkInAnsweringPickup(view, R.id.popup_dialog_no_btn);
        ListView reasons = view.findViewById(R.id.waypoint_reason_list);
        // The reasons come from the app's rejection motives; three are offered.
        assertEquals("Remetente ausente", ((RejectionMotive) reasons.getItemAtPosition(0)).getDescription());
        assertEquals(3, reasons.getCount());
        // OK with no reason picked leaves the reason list up.
        click(view, R.id.waypoint_reason_ok_button);
        assertTrue(shown(view, R.id.waypoint_reason_list));
        pick(reasons, 0);
        click(view, R.id.waypoint_reason_ok_button);
        // Reason 0 is sent as motive 4 on the waypoint's first object action, and the screen
        // returns to the waypoint.
        TestSupport.waitFor(() -> action(1).get("rejection_motive_id").getAsInt() == 4 && shown(view, R.id.waypoint_detail_address));

        openObject(view);
        click(view, R.id.waypoint_object_reject_button);
        // Back on the object's reason list closes it without rejecting, leaving the object card.
        drawer.onBackPressed();
        assertTrue(shown(view, R.id.waypoint_object_card));
        click(view, R.id.waypoint_object_reject_button);
        // Reason 1 is sent as motive 5.
        pick(reasons, 1);
        click(view, R.id.waypoint_reason_ok_button);
        TestSupport.waitFor(() -> action(1).get("rejection_motive_id").getAsInt() == 5);
        // The object is now rejected, so editing its guide yields a popup instead of the input.
        click(view, R.id.waypoint_object_transport_empty_edit_button);
        answer(R.string.current_delivery_barcode_invalid_was_rejected, R.id.popup_dialog_ok_btn);
        drawer.onBackPressed();
        assertTrue(shown(view, R.id.waypoint_detail_address));
    }

    /** Back on the reasons for the pickup question cancels it: a later rejection is the object's alone. */
    @Test
    public void backCancelsTheRejectionOfAllPickups() throws Exception
    {
        start(null);
        View view = open(1).getView();
        checkInAnsweringPickup(view, R.id.popup_dialog_no_btn);
        // Back here cancels the reject-all, so the motive 5 seen below comes only from the
        // object's own rejection.
        drawer.onBackPressed();
        TestSupport.waitFor(() -> !shown(view, R.id.waypoint_reason_list));
        openObject(view);
        click(view, R.id.waypoint_object_reject_button);
        pick(view.findViewById(R.id.waypoint_reason_list), 1);
        click(view, R.id.waypoint_reason_ok_button);
        TestSupport.waitFor(() -> action(1).get("rejection_motive_id").getAsInt() == 5);
        assertTrue(shown(view, R.id.waypoint_object_card));
    }

    static void pick(ListView list, int position)
    {
        // Waits until the list has laid out enough rows, then clicks the row view itself.
        TestSupport.waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
    }

    static JsonObject action(int waypointId)
    {
        // The first object action recorded on the waypoint on the server.
        return waypoint(waypointId).getAsJsonArray("object_actions").get(0).getAsJsonObject();
    }

    /** The delivery needs a transport guide; its object carries the guide of the order, another object one more. */
    static void guide(JsonObject delivery)
    {
        delivery.addProperty("require_transportation_guide", true);
        // Status 2 is what checkIn finds the origin set to after a check-in, so the object panel
        // opens without checking in first.
        delivery.getAsJsonObject("origin").addProperty("waypoint_status_id", 2);
        delivery.getAsJsonArray("objects").get(0).getAsJsonObject().addProperty("transport_auth", "100000034");
        // A deep copy, so changing the second object's id and guide leaves the first unchanged;
        // its guide is what the duplicate-guide case hits.
        JsonObject other = delivery.getAsJsonArray("objects").get(0).getAsJsonObject().deepCopy();
        other.addProperty("object_id", 70032);
        other.addProperty("transport_auth", "123456785");
        delivery.getAsJsonArray("objects").add(other);
    }

    /** Opens the panel of the waypoint's object. */
    static void openObject(View view)
    {
        ListView objects = view.findViewById(R.id.waypoint_detail_products_list);
        // Opens the first object's panel, then expands its transport guide section.
        objects.performItemClick(objects, 0, 0);
        TestSupport.waitFor(() -> shown(view, R.id.waypoint_object_card));
        click(view, R.id.waypoint_object_transport_expand_button);
    }

    @Test
    public void transportAuthorisationTypedOrScanned() throws Exception
    {
        start(WaypointTest::guide);
        View view = open(1).getView();
        openObject(view);
        ViewGroup pickup = view.findViewById(R.id.waypoint_object_tab_pickup);
        assertTrue(pickup.isSelected());
        // The pickup tab's counter shows 1 while the object lacks its guide and 0 once the guide
        // is accepted.
        assertEquals("1", ((TextView) pickup.getChildAt(1)).getText().toString());
        // Each wrong input paired with the popup it raises: empty, badly formed, already on the
        // other object, and not matching the order's guide.
        String[][] wrong = {{"", "A guia fornecida não pode ser vazia"}, {"123", "A guia fornecida não tem um formato válido"},
                {"123456785", "Já existe um objeto com essa guia"}, {"876543216", "A guia fornecida não coincide com a do pedido"}};
        for (String[] value : wrong)
        {
            click(view, R.id.waypoint_object_transport_empty_edit_button);
            type(value[0], R.id.popup_dialog_yes_btn);
            answer(value[1], R.id.popup_dialog_ok_btn);
        }
        click(view, R.id.waypoint_object_transport_empty_edit_button);
        // Typed with spaces, the guide is stored and shown without them.
        type("100 000 034", R.id.popup_dialog_yes_btn);
        TestSupport.waitFor(() -> server.getDelivery(5003).getAsJsonArray("objects").get(0).getAsJsonObject().has("transport_auth")
                && shown(view, R.id.waypoint_object_transport_filled));
        assertEquals("100000034", text(view, R.id.waypoint_object_transport_filled_value));
        assertEquals("0", ((TextView) pickup.getChildAt(1)).getText().toString());
        // Removing the guide returns the section to its empty state.
        click(view, R.id.waypoint_object_transport_filled_remove_button);
        assertTrue(shown(view, R.id.waypoint_object_transport_empty));

        // Scanned: the camera's picture holds a QR code of the guide.
        click(view, R.id.waypoint_object_transport_empty_barcode_button);
        // Robolectric only records the start, so the test builds the scanner from that intent,
        // feeds its camera result and passes its result code 1 back to the drawer.
        Intent scan = startedForResult(drawer, i -> i.getComponent() != null && i.getComponent().getClassName().equals(ScannerActivity.class.getName()));
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, scan).setup().get();
        Intent camera = startedForResult(scanner, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        // Writes the QR picture to the cache file that the scanner is expected to read after the
        // camera returns.
        picture("barcode.jpg", "100000034");
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(1, shadowOf(scanner).getResultCode());
        shadowOf(drawer).receiveResult(scan, 1, shadowOf(scanner).getResultIntent());
        TestSupport.waitFor(() -> shown(view, R.id.waypoint_object_transport_filled));
        assertEquals("100000034", DeliveryManager.getInstance().getTransportAuth(5003, 70031));
    }

    /** The camera's picture: a QR code of the text. */
    static void picture(String file, String text) throws Exception
    {
        // A 200 by 200 QR matrix is painted pixel by pixel, black for set modules, and saved as
        // PNG whatever the file name, so the quality argument of 100 has no effect.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++)
        {
            for (int y = 0; y < 200; y++)
            {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        try (FileOutputStream out = new FileOutputStream(FileUtils.cacheFilePath(file)))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void photos() throws Exception
    {
        start(WaypointTest::guide);
        View view = open(1).getView();
        openObject(view);
        click(view, R.id.waypoint_object_photo_transport_button);
        assertEquals(drawer.getString(R.string.waypoint_photo_popup_transport_title), text(view, R.id.waypoint_object_photo_title));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The permission is granted on the application, then the pending camera request is
        // answered, after which the app asks for the camera.
        permission(PackageManager.PERMISSION_GRANTED);
        Intent camera = startedForResult(drawer, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        picture("temp_photo.img", "photo");
        shadowOf(drawer).receiveResult(camera, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> shown(view, R.id.waypoint_object_photo_image));
        // The photo is stored under delivery 5003, waypoint 1 and object 70031, and removing it
        // clears that entry.
        assertNotNull(CourierPreferences.getDeliveryTransportAuthPhoto(5003, 1, 70031));
        click(view, R.id.waypoint_object_photo_remove_button);
        assertNull(CourierPreferences.getDeliveryTransportAuthPhoto(5003, 1, 70031));
        assertFalse(shown(view, R.id.waypoint_object_photo_image));
    }

    static void permission(int result)
    {
        ShadowActivity.PermissionsRequest request = shadowOf(drawer).getLastRequestedPermission();
        // The last permission request must be for the camera; its result is then passed to the
        // drawer as the system would deliver it.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        drawer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {result});
        TestSupport.waitFor(() -> true);
    }

    @Test
    public void objectDocument() throws Exception
    {
        start(null);
        View view = open(1).getView();
        ListView objects = view.findViewById(R.id.waypoint_detail_products_list);
        TestSupport.waitFor(() -> objects.getChildCount() > 0);
        // The document icon on the first product row leads to a save-as request with the suggested
        // file name checked below.
        objects.getChildAt(0).findViewById(R.id.cell_delivery_product_doc_icon).performClick();
        Intent save = startedForResult(drawer, i -> Intent.ACTION_CREATE_DOCUMENT.equals(i.getAction()));
        assertEquals("ETI-EC100000031PT.pdf_ETI", save.getStringExtra(Intent.EXTRA_TITLE));
        Uri place = Uri.parse("content://com.android.providers.downloads.documents/document/7");
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        // Writes to that URI land in the byte array, so the saved bytes can be checked.
        shadowOf(drawer.getContentResolver()).registerOutputStream(place, pdf);
        shadowOf(drawer).receiveResult(save, Activity.RESULT_OK, new Intent().setData(place));
        TestSupport.waitFor(() -> true);
        // ISO-8859-1 maps each byte to one character, so the PDF header bytes compare directly.
        assertTrue(new String(pdf.toByteArray(), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // After saving, a chooser is started.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(drawer).getNextStartedActivity().getAction());
    }

    @Test
    public void clientOtp() throws Exception
    {
        start(d ->
        {
            // The origin is set to status 3 and the destination to 2, so the destination is the
            // active waypoint and carries the OTP to check.
            d.getAsJsonObject("origin").addProperty("waypoint_status_id", 3);
            d.getAsJsonObject("destination").addProperty("waypoint_status_id", 2);
            d.getAsJsonObject("destination").addProperty("otp_code", "AB12");
        });
        View view = open(2).getView();
        click(view, R.id.waypoint_otp_validation_text);
        // A wrong code only produces the invalid-OTP toast.
        type("zz", R.id.popup_dialog_yes_btn);
        assertEquals(drawer.getString(R.string.current_delivery_invalid_otp_warning), ShadowToast.getTextOfLatestToast());
        // The lowercase code is accepted against the stored AB12 and shown as typed, so the
        // comparison ignores case.
        type("ab12", R.id.popup_dialog_yes_btn);
        assertEquals("ab12", text(view, R.id.waypoint_otp_value_text));
        // Validated: check-out opens the signature without the OTP warning.
        click(view, R.id.waypoint_detail_checkout_btn);
        answer(R.string.current_delivery_waypoint_checkout, R.id.popup_dialog_yes_btn);
        // The activity started for the signature carries otp_validated set to true.
        assertTrue(startedForResult(drawer, i -> i.hasExtra("otp_validated")).getBooleanExtra("otp_validated", false));
    }
}

