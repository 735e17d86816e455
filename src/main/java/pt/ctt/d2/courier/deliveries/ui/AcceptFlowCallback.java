/*
 * Middle step of the accept flow. Once the position update succeeds it starts the DeliveryTask for
 * the selected delivery; on failure it clears loading, shows the error dialog and asks the list to
 * refresh.
 */
package pt.ctt.d2.courier.deliveries.ui;

import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.d.delivery.DeliveryTask;
import pt.ctt.d2.courier.d.delivery.LocationUpdateTask;

class AcceptFlowCallback implements LocationUpdateTask.LocationUpdateListener {

    final AcceptDialogCallback dialogCallback;

    AcceptFlowCallback(AcceptDialogCallback dialogCallback) {

        this.dialogCallback = dialogCallback;
    }

    @Override
    public void onSuccess() {
        // The id is read again here from the fragment's selectedDelivery.
        new DeliveryTask(dialogCallback.context, dialogCallback.requestsFragment.selectedDelivery.getDeliveryId(), new AcceptDeliveryCallback(this)).execute(null);
    }

    @Override
    public void onError(ErrorType error) {
        dialogCallback.requestsFragment.setLoading(false);
        dialogCallback.requestsFragment.buildDialog(error);

        dialogCallback.requestsFragment.requestRefresh();
    }
}
