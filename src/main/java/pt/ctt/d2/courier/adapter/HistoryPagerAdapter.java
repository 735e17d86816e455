package pt.ctt.d2.courier.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import pt.ctt.d2.courier.R;
import pt.ctt.d2.courier.history.DayHistoryTab;
import pt.ctt.d2.courier.history.MonthHistoryTab;
import pt.ctt.d2.courier.history.YearHistoryTab;

/**
 * Pager adapter for the history tab.
 *
 */
public class HistoryPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;
	private Context context;

	/**
	 * Each tab fragment is created once here and reused for the adapter's whole life.
	 */
	public HistoryPagerAdapter(FragmentManager fm, Context context) {
		super(fm);
		this.context = context;
		// Order here must match the titles in getPageTitle: month, day, year.
		fragments=new Fragment[] {
				MonthHistoryTab.create(),
				DayHistoryTab.create(),
				YearHistoryTab.create()
		};
	}

	/**
	 * Title of the page at the given position.
	 */
	@Override
	public CharSequence getPageTitle(final int position) {
		switch (position) {
			case 0: return context.getString(R.string.history_tab_title_month);
			case 1: return context.getString(R.string.history_tab_title_day);
			case 2: return context.getString(R.string.history_tab_title_year);
		}
		// Positions outside 0 to 2 get an empty title.
		return "";
	}


	/**
	 * Fragment shown at the given position.
	 */
	@Override
	public Fragment getItem(int position) {
		return fragments[position];
	}

	/**
	 * Number of pages.
	 */
	@Override
	public int getCount() {
		// Must equal the length of fragments; a larger count makes getItem index past the array.
		return 3;
	}
}
