/*
 * Finishes the accept flow once DeliveryTask answers. Both outcomes first clear the loading state
 * on the requests list fragment, which is reached through the flow and dialog callbacks. A failure
 * shows an error dialog; a success stores the delivery's new status and interrupts the location
 * service.
 */
package pt.ctt.d2.courier.deliveries.ui;

import de.greenrobot.event.EventBus;

import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.location.LocationService;
import pt.ctt.d2.courier.messages.ErrorMessage;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.d.delivery.DeliveryTask;

class AcceptDeliveryCallback implements DeliveryTask.DeliveryListener {

    final AcceptFlowCallback flowCallback;

    AcceptDeliveryCallback(AcceptFlowCallback flowCallback) {

        this.flowCallback = flowCallback;
    }

    @Override
    public void onError(ErrorType error) {

        flowCallback.dialogCallback.requestsFragment.setLoading(false);
        flowCallback.dialogCallback.requestsFragment.buildDialog(error);

        EventBus.getDefault().post(new ErrorMessage("ACTION_ACCEPT_DELIVERY"));
    }

    @Override
    public void onDelivery(Delivery delivery) {

        flowCallback.dialogCallback.requestsFragment.setLoading(false);

        DeliveryManager.getInstance().updateDeliveryStatus(delivery);
        LocationService.interruptService();

        // Posted on success as well, with the same ErrorMessage text as the failure path.
        EventBus.getDefault().post(new ErrorMessage("ACTION_ACCEPT_DELIVERY"));
    }
}
