/*
 * Shows delivery history in a pager whose pages come from HistoryPagerAdapter, with a tab strip
 * above it, and asks for fresh history each time the fragment resumes.
 */
package pt.ctt.d2.courier.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.adapter.HistoryPagerAdapter;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.deliveries.GetDeliveryHistoryIntentService;

public class DeliveryHistoryFragment extends BaseLocationFragment {

    private ViewPager pager;
    private HistoryPagerAdapter historyAdapter;

    public static DeliveryHistoryFragment newInstance() {
        return new DeliveryHistoryFragment();
    }

    @Override
    public void onResume() {
        super.onResume();

        // History is requested again every time onResume runs. The loading state set here stays on until
        // it is cleared elsewhere.
        GetDeliveryHistoryIntentService.start(getActivity());
        setLoading(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_delivery_history, container, false);
        pager = (ViewPager) view.findViewById(R.id.pager);
        historyAdapter = new HistoryPagerAdapter(getChildFragmentManager(), getActivity());
        PagerTabStrip pagerTabStrip = (PagerTabStrip) view.findViewById(R.id.pager_header);
        // The strip draws only the indicator under the current tab, in the background color, with
        // no full-width line.
        pagerTabStrip.setDrawFullUnderline(false);
        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getActivity(), R.color.background));
        pager.setAdapter(historyAdapter);
        // The pager opens on page 1, so page 0 is reached by swiping back.
        pager.setCurrentItem(1);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        return view;
    }

    @Override
    public void initData() {

    }
}
