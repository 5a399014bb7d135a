/*
 * Hosts two tabbed fragment pages over one ViewPager and picks the opening page from the intent.
 * setupWithViewPager links the TabLayout to the pager, so the tab labels come from the titles
 * array given to the adapter, whose order must match the fragment list. The options menu adds one
 * entry that opens LocalThemeActivity on top of this screen; the up arrow closes it.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;

import com.jalrilio.applock.R;
import com.jalrilio.applock.holdapter.CustomFragmentPagerAdapter;
import com.jalrilio.applock.ui.fragment.LiveThemeFragment;
import com.jalrilio.applock.ui.fragment.LocalStyleFragment;

import java.util.ArrayList;

/**
 * Themes and lock styles in two pages: the live themes of the theme market and the lock-style
 * grid. Int extra "start_flag" is the page to open (1 = styles, from the password check and the
 * fingerprint card). The menu opens the installed themes.
 */
public class ThemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // Zero elevation removes the action bar's shadow, so it meets the tab strip without a
            // line.
            actionBar.setElevation(0);
        }
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(LiveThemeFragment.newInstance());
        fragments.add(LocalStyleFragment.newInstance());
        // Same order as the fragments: index 0 is the live themes, 1 the style grid.
        String[] titles = {getString(R.string.theme_tab_live), getString(R.string.theme_tab_style)};
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new CustomFragmentPagerAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        // Without "start_flag" the first page opens; ViewPager clamps a value past the last page
        // to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("start_flag", 0));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_theme, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_local_theme:
                // Started on top, so this screen stays below it and is shown again on back.
                startActivity(new Intent(this, LocalThemeActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
