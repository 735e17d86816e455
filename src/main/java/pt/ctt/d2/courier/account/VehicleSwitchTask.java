package pt.ctt.d2.courier.account;

import android.os.AsyncTask;

import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.user.UserFetchTask;
import pt.ctt.d2.courier.user.VersionCheckTask;

/**
 * Switches the current vehicle. It fetches a fresh user in the background to get its version, then
 * sends the update from the old to the new registration id. The outcome is handled by
 * SwitchCallback.
 */
class VehicleSwitchTask extends AsyncTask<Void, Void, User> {

    final VehicleFragment fragment;

    final UserTransportType type;

    final int position;

    VehicleSwitchTask(VehicleFragment fragment, UserTransportType type, int position) {
        this.fragment = fragment;
        this.type = type;
        this.position = position;
    }

    @Override
    protected User doInBackground(Void... param) {
        // A stored user must exist, because its id is read without a null check.
        final UserFetchTask task = new UserFetchTask(fragment.getActivity(), CourierPreferences.getUserInfo().getUserId());
        final User result = task.execute();
        if (task.hasError()) {
            if (fragment.getActivity() != null) {
                fragment.getActivity().runOnUiThread(new ShowErrorRunnable(this, task));
            }
            return null;
        }
        return result;
    }


    @Override
    protected void onPostExecute(User user) {
        if (user == null) {
            /* error occurred */
            fragment.setLoading(false);
        } else {
            // With no previous vehicle, the new one stands in as the old one, so both registration
            // ids sent are the same.
            if (fragment.selectedType == null) {
                // No vehicle was selected before
                fragment.selectedType = type;
            }

            new VersionCheckTask(fragment.getActivity(),
                    CourierPreferences.getUserInfo().getUserId(),
                    fragment.selectedType.getRegistrationId(),
                    type.getRegistrationId(),
                    user.getVersion(), new SwitchCallback(this, user)
            ).send(null);
        }
    }
}
