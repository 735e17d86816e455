package pt.ctt.d2.courier.account;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Locale;

import timber.log.Timber;
import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.deliveries.ui.MapFragment;
import pt.ctt.d2.courier.deliveries.ui.RequestsListFragment;
import pt.ctt.d2.courier.fragments.BaseDataFragment;
import pt.ctt.d2.courier.fragments.BaseLocationFragment;
import pt.ctt.d2.courier.intentservices.deliveries.GetAllDeliveriesIntentService;

/**
 * Two-page pager with a requests list and a map. Deliveries are refreshed on a timer while the
 * fragment is between onResume and onPause.
 */
public class DeliveriesFragment extends BaseLocationFragment {

    private ViewPager viewPager;
    private DeliveriesPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private CountDownTimer refreshTimer;

    public static DeliveriesFragment newInstance() {
        return new DeliveriesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the deliveries once a minute until the timer is cancelled
        refreshTimer = new CountDownTimer(Long.MAX_VALUE, 60000) {

            @Override
            public void onTick(final long millisUntilFinished) {
                GetAllDeliveriesIntentService.refresh();
            }

            @Override
            public void onFinish() {

            }
        };
        refreshTimer.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer_pedidos, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        pagerAdapter = new DeliveriesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // With only two pages, a limit of 1 keeps the page not on screen alive as well.
        viewPager.setOffscreenPageLimit(1);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume creates a new timer every time it runs. Without this cancel, earlier timers
        // would keep refreshing alongside the new one. This assumes onResume ran first, since
        // refreshTimer is set only there.
        refreshTimer.cancel();
    }

    class DeliveriesPagerAdapter extends FragmentPagerAdapter {

        private BaseDataFragment currentFragment;

        public DeliveriesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);

            // Compared by identity, so the same fragment reported again is only logged. The
            // previous fragment gets onTabHide before the new one gets onTabVisible.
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

        @Override
        public Fragment getItem(int pos) {
            // Only positions 0 and 1 produce a page; any other position gives null.
            switch (pos) {
                case 0:
                    return RequestsListFragment.newInstance(true);

                case 1:
                    return MapFragment.newInstance();
                default:
                    return null;
            }

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.requests_requests).toUpperCase(Locale.getDefault());
                case 1:
                    return getString(R.string.requests_map).toUpperCase(Locale.getDefault());
            }

            return "";
        }
    }

    @Override
    public void initData() {

    }
}
