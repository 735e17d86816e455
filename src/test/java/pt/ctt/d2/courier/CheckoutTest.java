/*
 * Drives the checkout of a waypoint and the finish of a delivery through the drawer's screens
 * against the stub server, then reads the stored waypoint, action, delivery and upload records to
 * check the outcome. The server, the drawer and the setup and lookup helpers come from the static
 * import of WaypointTest. Each test calls start, either with an edit of the delivery's JSON or
 * with null, and then opens a waypoint. Screens started for a result are built by started, which
 * keeps their intent in request. Each test then hands the finished activity's result back to the
 * drawer with receiveResult on that same request, because Robolectric does not deliver it by
 * itself.
 */
package pt.ctt.d2.courier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static pt.ctt.d2.courier.WaypointTest.*;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.*;
import android.widget.*;

import com.google.gson.JsonObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity;

import pt.ctt.d2.courier.account.DeliveriesFragment;
import pt.ctt.d2.courier.activities.*;
import pt.ctt.d2.courier.preferences.*;

@RunWith(RobolectricTestRunner.class)
public class CheckoutTest
{
    /**
     * Intent of the last screen found by started. It is read back when a result is handed to the
     * drawer, so started must run before receiveResult.
     */
    private static Intent request;

    @After
    public void stopServer()
    {
        server.stop();
    }

    /** The activity the screen started for a result, run from the intent it was given. */
    static <T extends Activity> T started(Class<T> type)
    {
        // The predicate picks the first intent the drawer started for a result whose explicit
        // component is the given class; intents with no component are skipped before their class
        // name is read.
        request = startedForResult(drawer, i -> i.getComponent() != null && type.getName().equals(i.getComponent().getClassName()));
        // The activity is built from that same intent, so it sees the extras the drawer put in it,
        // such as otp_validated.
        return Robolectric.buildActivity(type, request).setup().get();
    }

    /**
     * Sends one touch event of the given action at x and a fixed y of 10, with a down time of 0,
     * the uptime clock as event time and a meta state of 0.
     */
    static void touch(View view, int action, float x)
    {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0));
    }

    /** A drag across the stars, stopping at the given part of their width. */
    static void rate(View stars, float part)
    {
        // Starts at x=1, near the left edge, then moves and lifts at the stop point. In the tests,
        // a stop at 0.65 of the width is stored as a waypoint rating of 4, and a stop at 0.5 as a
        // client rating of 3.
        touch(stars, MotionEvent.ACTION_DOWN, 1);
        touch(stars, MotionEvent.ACTION_MOVE, stars.getWidth() * part);
        touch(stars, MotionEvent.ACTION_UP, stars.getWidth() * part);
    }

    /**
     * One left-to-right stroke along y=10, from x=10 through 60 and 120 to 150, which is enough
     * for the pad to hide its hint.
     */
    static void sign(View pad)
    {
        touch(pad, MotionEvent.ACTION_DOWN, 10);
        touch(pad, MotionEvent.ACTION_MOVE, 60);
        touch(pad, MotionEvent.ACTION_MOVE, 120);
        touch(pad, MotionEvent.ACTION_UP, 150);
    }

    @Test
    public void checkOutWithTheClientsSignature() throws Exception
    {
        // The origin waypoint starts at status 2, from which this test checks out; success moves
        // it to 3.
        start(d -> d.getAsJsonObject("origin").addProperty("waypoint_status_id", 2));
        View view = open(1).getView();
        // Checking out asks for confirmation, and yes opens the signature screen for a result.
        click(view, R.id.waypoint_detail_checkout_btn);
        answer(R.string.current_delivery_waypoint_checkout, R.id.popup_dialog_yes_btn);
        CheckoutSignatureActivity signature = started(CheckoutSignatureActivity.class);
        View hint = signature.findViewById(R.id.activity_checkout_signature_hint);
        View confirm = signature.findViewById(R.id.activity_checkout_signature_confirm_button);
        View pad = signature.findViewById(R.id.activity_checkout_signature_pad);
        sign(pad);
        // Drawing hides the hint, and Clear brings it back.
        assertFalse(hint.isShown());
        signature.findViewById(R.id.activity_checkout_signature_clear_button).performClick();
        assertTrue(hint.isShown());
        sign(pad);
        // A signature alone leaves confirm disabled: the name is still empty and no stars are
        // given yet.
        assertFalse(confirm.isEnabled());
        ((EditText) signature.findViewById(R.id.activity_checkout_signature_name_text)).setText("Rita Ouro");
        rate(signature.findViewById(R.id.activity_checkout_rating_area), 0.65f);
        confirm.performClick();
        answer(R.string.popup_dialog_signature_text, R.id.popup_dialog_yes_btn);
        // Yes in the confirm popup ends the signature screen, and its result intent is then
        // forwarded to the drawer by hand.
        assertTrue(signature.isFinishing());
        shadowOf(drawer).receiveResult(request, Activity.RESULT_OK, shadowOf(signature).getResultIntent());

        answer(R.string.current_delivery_waypoint_completed_success, R.id.popup_dialog_ok_btn);
        JsonObject origin = waypoint(1);
        // Status 3 marks the waypoint done, the stop at 0.65 of the width is stored as rating 4,
        // and the waypoint's action is stored as object status 2.
        assertEquals(3, origin.get("waypoint_status_id").getAsInt());
        assertEquals(4, origin.get("rating").getAsInt());
        assertEquals(2, action(1).get("object_status_id").getAsInt());
        // The signature is uploaded with the name typed on the screen.
        JsonObject upload = server.getUploads().get(0);
        assertEquals("signature", upload.get("kind").getAsString());
        assertEquals("Rita Ouro", upload.get("name").getAsString());
        // The next waypoint is offered.
        assertEquals(drawer.getString(R.string.current_delivery_next), text(view, R.id.waypoint_detail_finish_btn));
        // Next moves on to the second waypoint, whose client is then shown.
        click(view, R.id.waypoint_detail_finish_btn);
        assertEquals("Pedro Nunes", text(view, R.id.waypoint_detail_client_name));
    }

    /** Blocked while an object is unfilled; with every action rejected, no signature; the photos go with it. */
    @Test
    public void checkOutOfRejectedObjects() throws Exception
    {
        // With the delivery as guide leaves it, the first checkout is refused while one object is
        // unfilled, as the formatted popup text shows.
        start(WaypointTest::guide);
        View view = open(1).getView();
        click(view, R.id.waypoint_detail_checkout_btn);
        answer(String.format(drawer.getString(R.string.current_delivery_not_filled), 1), R.id.popup_dialog_ok_btn);
        // Rejecting the object with the reason in row 0 fills it; the rejection motive stored for
        // that row is 4.
        openObject(view);
        click(view, R.id.waypoint_object_reject_button);
        pick(view.findViewById(R.id.waypoint_reason_list), 0);
        click(view, R.id.waypoint_reason_ok_button);
        TestSupport.waitFor(() -> action(1).get("rejection_motive_id").getAsInt() == 4);
        // A photo is stored for delivery 5003, waypoint 1 and object 70031, so the checkout has
        // one photo to upload.
        CourierPreferences.setDeliveryObjectPhoto(5003, 1, 70031, "aVZCT1J3MEtHZ28=");
        // Back leaves the object for the waypoint detail, where checkout is tried again.
        drawer.onBackPressed();
        click(view, R.id.waypoint_detail_checkout_btn);
        answer(R.string.current_delivery_waypoint_checkout, R.id.popup_dialog_yes_btn);
        answer(R.string.current_delivery_waypoint_completed_success, R.id.popup_dialog_ok_btn);
        // The waypoint is done (3) and the action is stored as object status 3, where the signed
        // checkout gave 2.
        assertEquals(3, waypoint(1).get("waypoint_status_id").getAsInt());
        assertEquals(3, action(1).get("object_status_id").getAsInt());
        // Drains every intent started for a result. None may carry otp_validated, the extra the
        // signature request carries in the destination test, so no signature was asked for.
        for (ShadowActivity.IntentForResult next; (next = shadowOf(drawer).getNextStartedActivityForResult()) != null; )
        {
            assertFalse(next.intent.hasExtra("otp_validated"));
        }
        // The only upload is the object's photo; there is no signature upload.
        assertEquals("object_photo", server.getUploads().get(0).get("kind").getAsString());
        assertEquals(1, server.getUploads().size());
    }

    /** At the destination: missing transport photo, then the OTP warning; Back on the signature cancels. */
    @Test
    public void checkOutWarningsAtTheDestination() throws Exception
    {
        // Origin done and destination at status 2, so the test works on waypoint 2.
        start(d ->
        {
            WaypointTest.guide(d);
            d.getAsJsonObject("origin").addProperty("waypoint_status_id", 3);
            d.getAsJsonObject("destination").addProperty("waypoint_status_id", 2);
        });
        View view = open(2).getView();
        openObject(view);
        // The transport code is typed into the popup, and the test waits for the filled view
        // before leaving the object.
        click(view, R.id.waypoint_object_transport_empty_edit_button);
        type("100000034", R.id.popup_dialog_yes_btn);
        TestSupport.waitFor(() -> shown(view, R.id.waypoint_object_transport_filled));
        drawer.onBackPressed();
        click(view, R.id.waypoint_detail_checkout_btn);
        // Two warnings come in turn, one missing photo and then the OTP, and each is accepted with
        // yes.
        answer(String.format(drawer.getString(R.string.current_delivery_waypoint_checkout_photos), 1), R.id.popup_dialog_yes_btn);
        answer(R.string.current_delivery_confirm_delivery_otp_warning, R.id.popup_dialog_yes_btn);
        CheckoutSignatureActivity signature = started(CheckoutSignatureActivity.class);
        // With a default of true this passes only when the extra is present and false, so the
        // drawer must have put otp_validated as false.
        assertFalse(request.getBooleanExtra("otp_validated", true));
        signature.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(signature).getResultCode());
        shadowOf(drawer).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(signature).getResultIntent());
        TestSupport.waitFor(() -> true);
        // A cancelled signature leaves the destination at status 2 rather than done.
        assertEquals(2, waypoint(2).get("waypoint_status_id").getAsInt());
    }

    @Test
    public void finishTheDeliveryWithTheClientsRating() throws Exception
    {
        // Both waypoints are done, so waypoint 2 offers finishing the delivery instead of
        // checkout.
        start(d ->
        {
            d.getAsJsonObject("origin").addProperty("waypoint_status_id", 3);
            d.getAsJsonObject("destination").addProperty("waypoint_status_id", 3);
        });
        View view = open(2).getView();
        assertEquals(drawer.getString(R.string.current_delivery_finished), text(view, R.id.waypoint_detail_finish_btn));
        click(view, R.id.waypoint_detail_finish_btn);
        // Finishing asks for confirmation, and yes opens the client rating screen for a result.
        answer(R.string.current_delivery_confirm_delivery_warning, R.id.popup_dialog_yes_btn);
        ClientRatingActivity rating = started(ClientRatingActivity.class);
        // The client's name fills in after the screen opens, so the test waits for it before
        // rating.
        TestSupport.waitFor(() -> "Duarte Ferreira".equals(text(rating.getWindow().getDecorView(), R.id.activity_client_rating_comment_client_text).toString()));
        View confirm = rating.findViewById(R.id.activity_client_rating_confirm_button);
        // Confirm stays disabled until stars are given.
        assertFalse(confirm.isEnabled());
        rate(rating.findViewById(R.id.activity_client_rating_area), 0.5f);
        // The comment is edited in a popup, and saving copies the text into the preview.
        rating.findViewById(R.id.activity_client_rating_comment_edit_button).performClick();
        assertTrue(rating.findViewById(R.id.activity_client_rating_comment_popup).isShown());
        ((EditText) rating.findViewById(R.id.activity_client_rating_comment_input_text)).setText("Simpatico");
        rating.findViewById(R.id.activity_client_rating_comment_save_button).performClick();
        assertEquals("Simpatico", text(rating.getWindow().getDecorView(), R.id.activity_client_rating_comment_preview_text).toString());
        confirm.performClick();
        answer(R.string.popup_dialog_client_rating_text, R.id.popup_dialog_yes_btn);
        shadowOf(drawer).receiveResult(request, Activity.RESULT_OK, shadowOf(rating).getResultIntent());

        answer(R.string.current_delivery_completed_success, R.id.popup_dialog_ok_btn);
        JsonObject delivery = server.getDelivery(5003);
        // The finished delivery has status 6, with the client's rating and notes stored on it.
        assertEquals(6, delivery.get("delivery_status_id").getAsInt());
        assertEquals(3, delivery.get("rating_client").getAsInt());
        assertEquals("Simpatico", delivery.get("rating_notes_client").getAsString());
        // After finishing, the drawer returns to the deliveries list and no delivery is left
        // assigned.
        TestSupport.waitFor(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DeliveriesFragment);
        assertFalse(DeliveryManager.getInstance().hasAssignedDeliveries());
    }

    @Test
    public void rejectionThatCancelsTheDelivery() throws Exception
    {
        // null leaves the seeded delivery as it is.
        start(null);
        View view = open(1).getView();
        // Answering no to the pickup question after check-in shows the reason list used below.
        checkInAnsweringPickup(view, R.id.popup_dialog_no_btn);
        ListView reasons = view.findViewById(R.id.waypoint_reason_list);
        // The reason in row 2 cancels the whole delivery: status 10 with rejection motive 98, and
        // the drawer goes back to the deliveries list.
        pick(reasons, 2);
        click(view, R.id.waypoint_reason_ok_button);
        TestSupport.waitFor(() -> drawer.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DeliveriesFragment);
        assertEquals(10, server.getDelivery(5003).get("delivery_status_id").getAsInt());
        assertEquals(98, action(1).get("rejection_motive_id").getAsInt());
        assertFalse(DeliveryManager.getInstance().hasAssignedDeliveries());
    }
}
