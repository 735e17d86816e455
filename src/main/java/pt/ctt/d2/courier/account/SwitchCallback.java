/*
 * Handles the result of the vehicle switch's version check, changing package-private state of the
 * task's VehicleFragment. On success the current flag moves from the previously selected type to
 * the new one, the fragment's selection fields are updated, the fragment's list is stored in
 * TransportTypeSession, and user info is refreshed. On error the adapter is put back on the
 * previous selection and a dialog is shown.
 */
package pt.ctt.d2.courier.account;

import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.intentservices.UserInfoIntentService;
import pt.ctt.d2.courier.error.ErrorType;
import pt.ctt.d2.courier.preferences.TransportTypeSession;
import pt.ctt.d2.courier.user.VersionCheckTask;

class SwitchCallback implements VersionCheckTask.VersionCheckCallback {
    final VehicleSwitchTask task;
    final User user;

    SwitchCallback(VehicleSwitchTask task, User user) {
        this.task = task;
        this.user = user;
    }

    @Override
    public void onSuccess() {
        task.fragment.setLoading(false);
        task.fragment.selectedType.setCurrent(false);
        task.type.setCurrent(true);
        task.fragment.selectedType = task.type;
        task.fragment.selectedIndex = task.position;

        // Update the cached information for the current transport type
        TransportTypeSession.getInstance().setUserTransportTypes(task.fragment.transportTypes);
        TransportTypeSession.getInstance().findCurrentUserTransportType();
        UserInfoIntentService.refreshUserInfo(user.getUserId());

    }

    @Override
    public void onError(ErrorType error) {
        task.fragment.setLoading(false);
        task.fragment.vehicleAdapter.setSelectedPosition(task.fragment.selectedIndex);
        task.fragment.buildDialog(error);
    }
}
