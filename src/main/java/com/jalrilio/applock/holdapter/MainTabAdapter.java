/*
 * Serves a list of fragments as pager pages, with titles taken from a string array at the same
 * position.
 */
package com.jalrilio.applock.holdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

public class MainTabAdapter extends FragmentStatePagerAdapter {


	/**
	 * Static, so all instances share one title array: each new adapter replaces it for every other
	 * instance, and that also changes their getCount.
	 */
	private static String[] DIY_TAB_TITLE;
	private  ArrayList<android.support.v4.app.Fragment> mFragments;
	public MainTabAdapter(				 FragmentManager fm,
											  ArrayList<android.support.v4.app.Fragment> fragments,
											  String[] tabTitle) {
		super(fm);
		mFragments = fragments;
		DIY_TAB_TITLE = tabTitle;
	}

	@Override
	public android.support.v4.app.Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// String.valueOf turns a null title into the text "null".
		return String.valueOf(DIY_TAB_TITLE[position]);
	}

	@Override
	public int getCount() {
		return DIY_TAB_TITLE.length;
	}
}
