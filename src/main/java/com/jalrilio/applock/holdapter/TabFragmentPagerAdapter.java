package com.jalrilio.applock.holdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.ArrayList;

/**
 * Pager over a fixed fragment list whose tabs show an icon instead of a title. TabLayout takes
 * its tabs from getPageTitle, so each title is one character drawn as the tab's icon.
 */
public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> mFragments;
    private int[] mTabIcons;
    private Context mContext;

    public TabFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments,
                                   int[] tabIcons, Context context) {
        super(fm);
        mFragments = fragments;
        mTabIcons = tabIcons;
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        Drawable icon = mContext.getResources().getDrawable(mTabIcons[position]);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        SpannableString title = new SpannableString(" ");
        title.setSpan(new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return title;
    }
}
