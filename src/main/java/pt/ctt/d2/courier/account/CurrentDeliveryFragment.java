/*
 * Hosts the current delivery as two swipeable tabs, a list and a route map, and can swap the tabs
 * out for a waypoint detail view. onCreate asks for a deliveries refresh when a session is active.
 * onCreateView builds the pager and opens it on the route tab. The inner pager adapter tracks
 * which page is on screen and tells each page when it is shown or hidden. showDeliveryFragment
 * uses views set in onCreateView, so it must run after that.
 */
package pt.ctt.d2.courier.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import timber.log.Timber;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.deliveries.ui.CurrentDeliveryListFragment;
import pt.ctt.d2.courier.deliveries.ui.CurrentDeliveryMapFragment;
import pt.ctt.d2.courier.fragments.BaseDataFragment;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.deliveries.GetAllDeliveriesIntentService;
import pt.ctt.d2.courier.preferences.SessionManager;
import pt.ctt.d2.courier.waypoint.WaypointDetailFragment;

public class CurrentDeliveryFragment extends BaseLocationFragment {

    private ViewPager viewPager;
    private CurrentDeliveryPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private LinearLayout tabContainerView;
    private FrameLayout deliveryContainer;

    public static CurrentDeliveryFragment newInstance() {
        return new CurrentDeliveryFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SessionManager sessionManager = SessionManager.getInstance();
        if (sessionManager.isSessionActive())
            GetAllDeliveriesIntentService.refresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_current_delivery, container, false);

        tabContainerView = (LinearLayout) view.findViewById(R.id.current_delivery_tab_view);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new CurrentDeliveryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, an offscreen limit of 1 keeps both pages alive, so swiping between
        // them does not recreate either.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        deliveryContainer = (FrameLayout) view.findViewById(R.id.current_delivery_fragment_container);

        selectRouteTab();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Page 1 is the map page, titled with the route string. The null check makes this do nothing
     * before onCreateView has run.
     */
    public void selectRouteTab() {
        if (viewPager != null)
            viewPager.setCurrentItem(1);
    }

    /**
     * Hides the tabs and shows the detail container in their place. INVISIBLE keeps the tab area's
     * layout space. The detail fragment is added, not replaced, so each call puts a new
     * WaypointDetailFragment into the container. The transaction is skipped while this fragment is
     * being removed or is detached, but the visibility change still happens.
     */
    public void showDeliveryFragment() {
        tabContainerView.setVisibility(View.INVISIBLE);
        deliveryContainer.setVisibility(View.VISIBLE);
        if (!isRemoving() && !isDetached()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.current_delivery_fragment_container, WaypointDetailFragment.newInstance());
            transaction.commit();
        }
    }

    /**
     * Both pages must extend BaseDataFragment, because setPrimaryItem casts whichever page is
     * primary to it.
     */
    class CurrentDeliveryPagerAdapter extends FragmentPagerAdapter {

        /**
         * The page last reported as primary, or null until the first setPrimaryItem call.
         */
        private BaseDataFragment currentFragment;

        public CurrentDeliveryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // Compared by identity, so the same fragment reported again as primary is only logged.
            // The previous fragment gets onTabHide and the new one gets onTabVisible, in that order.
            if (object != currentFragment) {
                Timber.d("setPrimaryItem: %s - setting current fragment", object.getClass().getSimpleName());

                // old fragment not visible any longer
                if (currentFragment != null)
                    currentFragment.onTabHide();

                currentFragment = (BaseDataFragment) object;

                // new fragment became visible
                currentFragment.onTabVisible();
            } else {
                Timber.d("setPrimaryItem: %s - ignored", object.getClass().getSimpleName());
            }
        }

        /**
         * Positions other than 0 and 1 return null. getCount keeps the pager from asking for them.
         */
        @Override
        public Fragment getItem(int pos) {
            switch (pos) {
                case 0:
                    return CurrentDeliveryListFragment.newInstance();

                case 1:
                    return CurrentDeliveryMapFragment.newInstance();
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Titles are uppercased in the device's default locale, and any other position gets an
         * empty title.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.requests_requests).toUpperCase(Locale.getDefault());
                case 1:
                    return getString(R.string.requests_route).toUpperCase(Locale.getDefault());
            }

            return "";
        }
    }

    @Override
    public void initData() {

    }
}
