/*
 * Lists pending delivery requests and runs the courier's accept flow. A row tap stores the row in
 * selectedDelivery and requests one location fix. The fix opens a yes/no dialog whose
 * AcceptDialogCallback sends the position; AcceptFlowCallback and AcceptDeliveryCallback then
 * accept the delivery, each reading selectedDelivery and driving loading, dialogs and refresh on
 * this fragment. When DeliveryManager already has assigned deliveries, the list is not shown and
 * the activity goes home. Refreshes go through GetAllDeliveriesIntentService and come back as
 * EventBus events handled between onStart and onStop.
 */
package pt.ctt.d2.courier.deliveries.ui;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;
import rx.Subscription;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.activities.DrawerActivity;
import pt.ctt.d2.courier.adapter.DeliveryAdapter;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.dialogs.PopupDialogs;
import pt.ctt.d2.courier.fragments.BaseDataFragment;
import pt.ctt.d2.courier.intentservices.deliveries.GetAllDeliveriesIntentService;
import pt.ctt.d2.courier.messages.Message;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.SessionManager;
import timber.log.Timber;

public class RequestsListFragment extends BaseDataFragment {

    private SwipeRefreshLayout swipeRefresh;
    private View headerView;
    private TextView headerTitle;
    private ListView listView;

    private DeliveryAdapter adapter;
    /**
     * Package-private so the accept callbacks can read its id; replaced on every row tap.
     */
    Delivery selectedDelivery;

    private View emptyContainer;

    /**
     * The one pending location request; null before the first tap.
     */
    private Subscription locationSubscription;

    public static RequestsListFragment newInstance(boolean assignedDelivery) {

        Bundle arguments = new Bundle();
        arguments.putBoolean("assignedDelivery", assignedDelivery);

        RequestsListFragment fragment = new RequestsListFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    // -------------------------------------------------------------------------------------------------------------
    //  UI
    // -------------------------------------------------------------------------------------------------------------

    private void updateList() {

        // Cleared first, so even the goHome path leaves no stale rows.
        adapter.clear();

        // With any assigned delivery the activity goes home instead; the cast needs a
        // DrawerActivity host and throws ClassCastException otherwise.
        if (DeliveryManager.getInstance().hasAssignedDeliveries()) {

            // If we have assigned deliveries, we don't show pending deliveries

            DrawerActivity activity = (DrawerActivity) getActivity();
            activity.goHome();

        } else {

            headerTitle.setText(R.string.requests_select_request);

            List<Delivery> deliveries = DeliveryManager.getInstance().getPendingDeliveries();

            // A null or empty pending list hides the header and shows the empty container; a
            // non-empty one does the reverse.
            if (deliveries != null && !deliveries.isEmpty()) {

                adapter.addAll(deliveries);
                adapter.notifyDataSetChanged();

                headerView.setVisibility(View.VISIBLE);
                emptyContainer.setVisibility(View.GONE);

            } else {

                headerView.setVisibility(View.GONE);
                emptyContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    private void showAlert(int title, int message, int button) {

        Context context = getActivity();

        // Empty callbacks: the popup is informational, and no answer starts any action.
        new PopupDialogs(new PopupDialogs.DialogCallback() {
            @Override
            public void onNegative() {
            }

            @Override
            public void onPositive() {
            }

            @Override
            public void onDismiss() {
            }
        }).showPopup(context, context.getString(title), context.getString(message), context.getString(button));
    }

    private void showAcceptDialog(int title, int message, int yesButton, int noButton, Location location) {

        Context context = getActivity();

        // AcceptDialogCallback keeps this fragment, the fix and the context, and a yes answer
        // starts the accept chain from there.
        new PopupDialogs(new AcceptDialogCallback(this, location, context)).showYesNoPopup(context, context.getString(title), context.getString(message), context.getString(yesButton), context.getString(noButton));
    }

    private void stopLocationUpdates() {

        Timber.i("stopLocationUpdates");

        // Null until the first request, hence the check.
        if (locationSubscription != null) {
            locationSubscription.unsubscribe();
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Lifecycle
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilt on every resume, which may also send the activity home.
        updateList();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Cancelled before unregistering, so a fix that arrives after onStop no longer opens a
        // dialog.
        stopLocationUpdates();

        EventBus.getDefault().unregister(this);
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Tabs
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onTabHide() {
        Timber.d("onTabHide");
    }

    @Override
    public void onTabVisible() {
        Timber.d("onTabVisible");
    }

    protected void startLocationUpdates() {

        Timber.d("locate");

        // Without permission only a warning is logged, and no request is made.
        if (checkLocationPermission()) {

            // A request still waiting for its fix from an earlier tap is dropped first.
            stopLocationUpdates();
            locationSubscription = requestLocation().subscribe(new Observer<Location>() {
                @Override
                public void onNext(Location location) {
                    Timber.w("mLocationUpdatesObservable: onNext");

                    // Loading is turned off as soon as a fix arrives, and also in onError.
                    setLoading(false);

                    if (location != null) {
                        Timber.i("setLocation: lat:%s lon:%s acc:%s", location.getLatitude(), location.getLongitude(), location.getAccuracy());

                        // Checked again at fix time, since deliveries may have been assigned after
                        // the tap; if so, only a warning alert is shown.
                        if (!DeliveryManager.getInstance().hasAssignedDeliveries()) {

                            // The fix travels into the dialog callback, which sends it for the
                            // selected delivery if the courier says yes.
                            showAcceptDialog(R.string.popup_dialog_request, R.string.requests_request_accept, R.string.popup_dialog_yes, R.string.popup_dialog_no, location);

                        } else {
                            showAlert(R.string.requests_warning, R.string.requests_request_accept_denied, R.string.popup_dialog_ok);
                        }

                    } else {
                        Timber.w("setLocation: location is null");
                    }
                }

                @Override
                public void onCompleted() {
                    Timber.w("mLocationUpdatesObservable: onCompleted");
                }

                @Override
                public void onError(Throwable e) {
                    Timber.w("mLocationUpdatesObservable: onError");

                    // Errors show the no-location message and clear loading; onCompleted only
                    // logs.
                    showNoLocationError();
                    setLoading(false);
                }
            });
        } else {
            Timber.w("unabled check permissions");
        }
    }

    public void requestRefresh() {

        // Returns when detached, so neither the service nor the spinner is touched. Without a
        // session the spinner is stopped at once; otherwise the event handlers below stop it when
        // the refresh result arrives.
        if (!isAdded()) return;

        if (SessionManager.getInstance().isSessionActive()) {
            GetAllDeliveriesIntentService.refresh();
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.fragment_pedidos, container, false);

        swipeRefresh = root.findViewById(R.id.list_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });

        // Inflated without a parent because it is added to the ListView as a header.
        headerView = inflater.inflate(R.layout.cell_requests_header, null);

        headerTitle = headerView.findViewById(R.id.cell_requests_header_header_title);

        emptyContainer = root.findViewById(R.id.empty_list_container);

        adapter = new DeliveryAdapter(getActivity(), new ArrayList<Delivery>());

        listView = root.findViewById(R.id.list);
        // The header is not selectable and sits at position 0, so a tap at position 1 yields the
        // first pending delivery through getItemAtPosition.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedDelivery = (Delivery) parent.getItemAtPosition(position);

                // Taps are ignored while deliveries are assigned, and the check is made again when
                // the fix arrives.
                if (selectedDelivery != null && !DeliveryManager.getInstance().hasAssignedDeliveries()) {
                    startLocationUpdates();
                }
            }
        });

        return root;
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Events
    // -------------------------------------------------------------------------------------------------------------

    public void onEventMainThread(Message event) {

        if ("REFRESH_DELIVERIES".equals(event.text)) {

            // updateList may leave this screen through goHome when deliveries are already
            // assigned.
            updateList();

            // The spinner and the loading state are cleared whether or not updateList left the
            // screen.
            swipeRefresh.setRefreshing(false);
            setLoading(false);

        }
    }

    public void onEventMainThread(TaggedItem taggedItem) {

        // A TaggedItem with the same tag stops the spinner and loading and shows the dialog built
        // from its kind.
        if ("REFRESH_DELIVERIES".equals(taggedItem.tag)) {

            swipeRefresh.setRefreshing(false);
            setLoading(false);

            buildDialog(taggedItem.kind);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Data
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void initData() {
    }
}
