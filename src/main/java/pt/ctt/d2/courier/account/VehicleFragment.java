/*
 * Lists the user's transport types and lets the courier switch the current one. loadTransportTypes
 * fetches the list in a background task, then on the UI thread picks the entry flagged current and
 * passes the list to the adapter. A tap calls selectVehicle: inactive entries restore the old
 * selection and show a message, while active ones start a VehicleSwitchTask. That task and its
 * SwitchCallback read and update transportTypes, selectedType, selectedIndex and vehicleAdapter,
 * which is why those fields are package-private.
 */
package pt.ctt.d2.courier.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.adapter.VehicleAdapter;
import pt.ctt.d2.courier.datamodel.TransportTypeStatus;
import pt.ctt.d2.courier.datamodel.User;
import pt.ctt.d2.courier.datamodel.UserTransportType;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.preferences.CourierPreferences;
import pt.ctt.d2.courier.user.UserTransportTypesTask;

/**
 * Vehicle fragment
 */
public class VehicleFragment extends BaseLocationFragment {

    /**
     * The adapter, list and selected type are read and changed by SwitchCallback and
     * VehicleSwitchTask after a switch.
     */
    VehicleAdapter vehicleAdapter;
    List<UserTransportType> transportTypes;
    UserTransportType selectedType;

    /**
     * Position of the current vehicle in the list, or -1 before any entry was found to be current.
     */
    int selectedIndex;

    @Override
    public void initData() {
    }

    private ListView vehicleList;

    public static VehicleFragment newInstance() {
        return new VehicleFragment();
    }

    private void loadTransportTypes() {

        // Without stored user info no request is made and the list stays empty.
        final User user = CourierPreferences.getUserInfo();
        if (user != null) {
            new AsyncTask<Void, Void, List<UserTransportType>>() {
                @Override
                protected List<UserTransportType> doInBackground(Void... param) {
                    final UserTransportTypesTask task = new UserTransportTypesTask(getActivity(), user.getUserId());
                    final List<UserTransportType> result  = task.execute();
                    // On error the dialog is posted to the UI thread and null is returned, so
                    // onPostExecute changes nothing.
                    if (task.hasError()) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    buildDialog(task.getError());
                                }
                            });
                        }
                        return null;
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(List<UserTransportType> result) {
                    // isAdded keeps a result that arrives after the fragment is detached from
                    // touching its state.
                    if (result != null && isAdded()) {
                        transportTypes = result;
                        // The first entry flagged current wins; if none is, selectedIndex keeps
                        // its value, which is -1 after onCreateView.
                        for (int i = 0; i < result.size(); i++) {
                            UserTransportType vo = result.get(i);
                            if (vo.isCurrent()) {
                                selectedIndex = i;
                                selectedType = vo;
                                break;
                            }
                        }
                        vehicleAdapter.setVehicles(result, selectedIndex);
                    }
                }
            }.execute();
        }
    }

    private void showMessage(int titleResId, int messageResId, int buttonResId) {
        // Create the alert dialog listener
        Context context = getActivity();
        PopupDialogs.DialogCallback mDialogCallback = new PopupDialogs.DialogCallback() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {}

            @Override
            public void onDismiss() {}
        };
        // Create the alert dialog
        PopupDialogs mPopupDialogs = new PopupDialogs(mDialogCallback);
        // Show the alert dialog
        mPopupDialogs.showPopup(context, context.getString(titleResId),
                context.getString(messageResId), context.getString(buttonResId));
    }

    private void selectVehicle(int index, UserTransportType vo) {
        // Only entries with the ACTIVE status id can be switched to.
        if (vo.getTransportTypeStatusId() != TransportTypeStatus.ACTIVE.getId()) {
            // The adapter's highlight is put back on the previously selected position, undoing the
            // tap.
            vehicleAdapter.setSelectedPosition(selectedIndex);
            showMessage(R.string.vehicle_title, R.string.vehicle_not_active, R.string.ok);
        } else {
            setLoading(true);
            // Loading is cleared later by SwitchCallback, or by the task itself when the user
            // fetch fails.
            new VehicleSwitchTask(this, vo, index).execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loading starts after onCreateView, so vehicleAdapter already exists when the result
        // arrives.
        loadTransportTypes();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);
        // Reset on each view creation so a recreated view starts without a selection until the
        // list loads.
        selectedIndex = -1;
        vehicleAdapter = new VehicleAdapter(getActivity());

        vehicleAdapter.setOnVehicleSelectedListener(new VehicleAdapter.OnVehicleSelectedListener() {
            @Override
            public void onVehicleSelected(int index, UserTransportType vo) {
                selectVehicle(index, vo);
            }
        });
        vehicleList = (ListView) view.findViewById(R.id.vehicle_list);
        vehicleList.setAdapter(vehicleAdapter);
        return view;
    }

}
