package com.alsatra.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over the given fragment list, in list order.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
	/**
	 * Held as given, not copied; later changes to the caller's list show after
	 * notifyDataSetChanged.
	 */
	private List<Fragment> fragments;

	public FragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Position must be below the list size; FragmentPagerAdapter calls this only for pages it
		// has no fragment for.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	/** A fragment no longer in the list, such as a replaced map, has its page made again. */
	@Override
	public int getItemPosition(Object object) {
		return fragments.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
	}
}
