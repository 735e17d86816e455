/*
 * Handles the answer to the accept dialog. A yes turns on loading and starts a LocationUpdateTask,
 * which sends the courier's position for the selected delivery; its AcceptFlowCallback carries the
 * flow on. A no or a dismiss does nothing.
 */
package pt.ctt.d2.courier.deliveries.ui;

import android.content.Context;
import android.location.Location;

import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.d.delivery.LocationUpdateTask;

class AcceptDialogCallback implements PopupDialogs.DialogCallback {

    final RequestsListFragment requestsFragment;
    final Location location;
    final Context context;

    AcceptDialogCallback(RequestsListFragment requestsFragment, Location location, Context context) {

        this.requestsFragment = requestsFragment;
        this.location = location;
        this.context = context;
    }

    @Override
    public void onPositive() {

        requestsFragment.setLoading(true);

        // The Android fix is wrapped in the app's own Location model before it is sent.
        pt.ctt.d2.courier.datamodel.Location deliveryLocation = new pt.ctt.d2.courier.datamodel.Location(location);
        new LocationUpdateTask(context, deliveryLocation, requestsFragment.selectedDelivery.getDeliveryId(), new AcceptFlowCallback(this)).execute(null);
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onDismiss() {
    }
}
