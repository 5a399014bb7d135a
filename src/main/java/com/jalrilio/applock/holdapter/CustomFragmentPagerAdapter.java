/*
 * Backs a ViewPager whose pages are the given fragments and whose tab titles come from the given
 * array, both indexed by page position.
 */
package com.jalrilio.applock.holdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class CustomFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> mFragments;
	private String[] DIY_TAB_TITLE;

	public CustomFragmentPagerAdapter(FragmentManager fm,
			ArrayList<Fragment> fragments, String[] tabTitle) {
		super(fm);
		mFragments = fragments;
		DIY_TAB_TITLE = tabTitle;

	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return DIY_TAB_TITLE[position];
	}

	/**
	 * The page count comes from the titles, so the fragment list needs at least that many entries
	 * or getItem throws IndexOutOfBoundsException.
	 */
	@Override
	public int getCount() {
		return DIY_TAB_TITLE.length;
	}

}
