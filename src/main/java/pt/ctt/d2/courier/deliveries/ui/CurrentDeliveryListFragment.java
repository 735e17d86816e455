/*
 * Lists the courier's assigned deliveries under a header, read from DeliveryManager on each resume
 * and after each REFRESH_DELIVERIES event. A swipe asks GetAllDeliveriesIntentService to refresh
 * when a session is active. The EventBus handlers, live between onStart and onStop, stop the
 * spinner and then redraw the list, show an error dialog, or swap the screen for
 * DeliveriesFragment once nothing is assigned. Tapping a row records that delivery as selected and
 * moves the parent to its route tab.
 */
package pt.ctt.d2.courier.deliveries.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.adapter.DeliveryAdapter;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.account.CurrentDeliveryFragment;
import pt.ctt.d2.courier.account.DeliveriesFragment;
import pt.ctt.d2.courier.fragments.BaseDataFragment;
import pt.ctt.d2.courier.intentservices.deliveries.GetAllDeliveriesIntentService;
import pt.ctt.d2.courier.messages.Message;
import pt.ctt.d2.courier.messages.TaggedItem;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.SessionManager;
import timber.log.Timber;

public class CurrentDeliveryListFragment extends BaseDataFragment {

    private SwipeRefreshLayout swipeRefresh;
    private View headerView;
    private TextView headerTitle;
    private ListView listView;
    private DeliveryAdapter adapter;

    public static CurrentDeliveryListFragment newInstance() {
        return new CurrentDeliveryListFragment();
    }

    // -------------------------------------------------------------------------------------------------------------
    //  UI
    // -------------------------------------------------------------------------------------------------------------

    private void updateList() {

        // A null list and an empty list are treated alike: the header is hidden and the adapter is
        // emptied.
        List<Delivery> deliveries = DeliveryManager.getInstance().getAssignedDeliveries();
        boolean hasDeliveries = (deliveries != null && !deliveries.isEmpty());

        // The title is set on every update, even when the header ends up hidden.
        headerTitle.setText(R.string.requests_assigned_request);
        headerView.setVisibility(hasDeliveries ? View.VISIBLE : View.GONE);

        if (hasDeliveries) {
            // Clearing before adding makes the rows mirror the manager's list instead of piling up
            // across refreshes.
            adapter.clear();
            adapter.addAll(deliveries);
            adapter.notifyDataSetChanged();
        } else {
            adapter.clear();
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Lifecycle
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up assignments that changed while the fragment was not
        // shown.
        updateList();
    }

    @Override
    public void onStart() {
        super.onStart();
        // This registration is paired with the unregister in onStop. EventBus rejects registering the
        // same subscriber twice, so the two calls must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Once unregistered, events posted while the fragment is stopped never reach the list.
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

    public void requestRefresh() {

        // Returns at once when the fragment is not attached, so neither the service nor the
        // spinner is touched.
        if (!isAdded()) return;

        if (SessionManager.getInstance().isSessionActive()) {
            // The spinner keeps running until one of the REFRESH_DELIVERIES handlers below stops
            // it.
            GetAllDeliveriesIntentService.refresh();
        } else {
            // Without a session no request is made, so the spinner is stopped here.
            swipeRefresh.setRefreshing(false);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Fragment
    // -------------------------------------------------------------------------------------------------------------

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_current_delivery_list, container, false);

        swipeRefresh = root.findViewById(R.id.list_swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestRefresh();
            }
        });

        // Inflated with no parent because the view is handed to the ListView as a header rather
        // than attached to the root layout.
        headerView = inflater.inflate(R.layout.cell_requests_header, null);
        headerTitle = headerView.findViewById(R.id.cell_requests_header_header_title);

        adapter = new DeliveryAdapter(getActivity(), new ArrayList<Delivery>());

        listView = root.findViewById(R.id.current_delivery_list);
        // The header is added as not selectable and takes position 0, so click positions are
        // offset by one: position 1 is the first delivery, and getItemAtPosition resolves it
        // through the header.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Delivery delivery = (Delivery) parent.getItemAtPosition(position);
                // The choice is stored by id before switching tabs. The cast needs
                // getParentFragment() to return a CurrentDeliveryFragment; any other host throws
                // ClassCastException.
                DeliveryManager.getInstance().setSelectedDelivery(delivery.getDeliveryId());
                ((CurrentDeliveryFragment) getParentFragment()).selectRouteTab();
            }
        });

        return root;
    }

    // -------------------------------------------------------------------------------------------------------------
    //  Events
    // -------------------------------------------------------------------------------------------------------------

    public void onEventMainThread(Message event) {

        if ("REFRESH_DELIVERIES".equals(event.text)) {

            List<Delivery> deliveries = DeliveryManager.getInstance().getAssignedDeliveries();

            // A null or empty list after a refresh replaces this fragment in the activity's
            // fragment_container with DeliveriesFragment instead of showing an empty list.
            if (deliveries == null || deliveries.isEmpty()) {
                DeliveriesFragment fragment = DeliveriesFragment.newInstance();
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.commit();
            } else {
                updateList();
            }

            // The spinner and the loading state are cleared on both branches.
            swipeRefresh.setRefreshing(false);
            setLoading(false);
        }
    }

    public void onEventMainThread(TaggedItem taggedItem) {

        // A TaggedItem with this tag stops the spinner and loading and shows the dialog built from
        // its kind, the same helper the accept flow uses for errors.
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
