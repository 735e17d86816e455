/*
 * Shows delivery history one period at a time; the subclass decides the period through getGroupKey
 * and its label through formatGroupLabel. A swipe sends a refresh to
 * GetDeliveryHistoryIntentService. When an InfoMessage with the matching text arrives over
 * EventBus, loadDeliveries regroups DeliveryManager's deliveries, selects the latest group and
 * calls refreshView, which shows either that group or the empty view. The previous and next arrows
 * move currentIndex one step and call refreshView again.
 */
package pt.ctt.d2.courier.history;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.core.util.Pair;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.adapter.DeliveryHistoryAdapter;
import pt.ctt.d2.courier.datamodel.Delivery;
import pt.ctt.d2.courier.messages.InfoMessage;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.deliveries.GetDeliveryHistoryIntentService;
import pt.ctt.d2.courier.preferences.DeliveryManager;
import pt.ctt.d2.courier.preferences.SessionManager;

public abstract class DeliveryHistoryTab extends BaseLocationFragment {

    private View emptyView;

    private TextView headerText;
    private ImageView previousButton;
    private ImageView nextButton;

    private SwipeRefreshLayout swipeRefresh;
    private ListView listView;
    private DeliveryHistoryAdapter adapter;

    /**
     * Groups in ascending key order, so the oldest period comes first; the list is replaced as a
     * whole on each load and is null until the first load.
     */
    private List<Pair<Long, List<Delivery>>> deliveryGroups;
    /**
     * Index into deliveryGroups; any value outside its range, including -1, makes refreshView show the
     * empty state.
     */
    private int currentIndex;


    /**
     * Increments without clamping. showGroup only shows the next arrow when a later group exists,
     * so clicks normally stay in range; a missing or empty list forces -1.
     */
    private void showNextGroup() {
        currentIndex = deliveryGroups == null || deliveryGroups.isEmpty() ? -1 : currentIndex + 1;
        refreshView();
    }

    private void showPreviousGroup() {
        currentIndex = deliveryGroups == null || deliveryGroups.isEmpty() ? -1 : currentIndex - 1;
        refreshView();
    }

    /**
     * The TreeMap keeps keys sorted ascending, so newDeliveryGroups ends up oldest first. Null
     * deliveries and those whose key is null are skipped.
     */
    private void loadDeliveries() {
        List<Delivery> deliveries = DeliveryManager.getInstance().getDeliveries();
        TreeMap<Long, List<Delivery>> groups = new TreeMap<>();

        if (deliveries != null) {
            for (Delivery delivery : deliveries) {
                if (delivery == null) {
                    continue;
                }

                Long key = getGroupKey(delivery);
                if (key == null) {
                    continue;
                }

                List<Delivery> group = groups.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(key, group);
                }

                group.add(delivery);
            }
        }

        List<Pair<Long, List<Delivery>>> newDeliveryGroups = new ArrayList<>();
        for (Map.Entry<Long, List<Delivery>> entry : groups.entrySet()) {
            // Orders each group by ascending creation date; comparing the longs rather than
            // subtracting them avoids overflow when the result would be cast to int.
            Collections.sort(entry.getValue(), new Comparator<Delivery>() {
                @Override
                public int compare(Delivery lhs, Delivery rhs) {
                    long l = lhs.getCreationDate();
                    long r = rhs.getCreationDate();
                    return l == r ? 0 : l > r ? 1 : -1;
                }
            });
            newDeliveryGroups.add(new Pair<Long, List<Delivery>>(entry.getKey(), entry.getValue()));
        }

        deliveryGroups = newDeliveryGroups;
        // Starts on the newest group; with no groups this yields -1 and refreshView shows the
        // empty state.
        currentIndex = deliveryGroups.size() - 1;

        refreshView();

    }

    private void refreshView() {
        setLoading(false);

        if (deliveryGroups == null) {
            showEmpty();
        } else if (currentIndex < 0 || currentIndex >= deliveryGroups.size()) {
            showEmpty();
        } else {
            Pair<Long, List<Delivery>> currentGroup = deliveryGroups.get(currentIndex);
            showGroup(currentGroup.first, currentGroup.second);
        }
    }

    /**
     * Hides both arrows and the list, and clears the adapter so rows from a previous group don't
     * remain.
     */
    private void showEmpty() {
        headerText.setText(null);
        previousButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);
        adapter.clear();
        adapter.notifyDataSetChanged();
        swipeRefresh.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);

    }

    private void showGroup(long key, List<Delivery> group) {
        String label = formatGroupLabel(key);
        headerText.setText(label);
        // With three groups, index 0 shows only next, index 1 shows both and index 2 shows only
        // previous; a single group shows neither.
        previousButton.setVisibility(currentIndex > 0 ? View.VISIBLE : View.INVISIBLE);
        nextButton.setVisibility(currentIndex + 1 < deliveryGroups.size() ? View.VISIBLE : View.INVISIBLE);

        adapter.clear();
        adapter.addAll(group);
        adapter.notifyDataSetChanged();
        swipeRefresh.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Because the fragment registers in onStart and unregisters in onStop, a message posted
        // while it is stopped is not delivered here, and the groups keep their last contents.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without an active session no service runs and no refresh message will follow, so the spinner
     * is stopped here.
     */
    public void refreshDeliveries() {
        if (SessionManager.getInstance().isSessionActive()) {
            GetDeliveryHistoryIntentService.start(getActivity());
        } else {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_delivery_history_tab, container, false);

        // find views
        previousButton = view.findViewById(R.id.history_tab_header_previous);
        nextButton = view.findViewById(R.id.history_tab_header_next);
        headerText = view.findViewById(R.id.history_tab_header_text);

        swipeRefresh = view.findViewById(R.id.history_tab_list_swipe);
        listView = view.findViewById(R.id.history_tab_list_listview);
        emptyView = view.findViewById(R.id.history_tab_empty);

        // adapter/list view
        adapter = new DeliveryHistoryAdapter(getActivity(), new ArrayList<Delivery>());
        listView.setAdapter(adapter);


        swipeRefresh.setColorSchemeResources(R.color.colorSecondary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshDeliveries();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreviousGroup();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextGroup();
            }
        });

        return view;
    }

    /**
     * EventBus calls this on the main thread for each posted InfoMessage. Only this exact text
     * rebuilds the groups, and it also ends the swipe spinner started by refreshDeliveries.
     */
    public void onEventMainThread(InfoMessage message) {
        if ("ACTION_REFRESH_DELIVERY_HITORY".equals(message.text)) {
            loadDeliveries();
            swipeRefresh.setRefreshing(false);
            setLoading(false);
        }
    }

    /**
     * Returning null leaves the delivery out of every group; deliveries that share a key form one
     * group.
     */
    abstract Long getGroupKey(Delivery delivery);

    abstract String formatGroupLabel(long key);
}
