/*
 * Lets the user choose a pattern lock look from four category tabs, previews it on a
 * LockPatternDemo over the current wallpaper, and then goes on to pattern password setup or back
 * to the caller. Each selection arrives through setPatternIds, which stores the id and color and
 * redraws the preview at scale 0.7. The apply button saves the selection through IconUtils when
 * one has been made, then either finishes with RESULT_OK or starts LockPatternPasswordActivity
 * with request code 2. onActivityResult passes that screen's result to the caller and always
 * finishes.
 */
package com.jalrilio.applock.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.adapter.PictureStyleAdapter;
import com.jalrilio.applock.cache.ImageCache;
import com.jalrilio.applock.lockself.LockManager;
import com.jalrilio.applock.prefs.AppPrefs;
import com.jalrilio.applock.ui.LockPatternDemo;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.fragment.CategoryTabFragment;
import com.jalrilio.applock.ui.widget.dialog.DialogHelper;
import com.jalrilio.applock.util.IconUtils;

import java.util.ArrayList;
import java.util.UUID;

public class LockPatternCategoryActivity extends BaseActivity2 implements View.OnClickListener {

	ViewPager viewPager;
	private TabLayout tabLayout;
	private final ArrayList tabFragments = new ArrayList();
	private PictureStyleAdapter pagerAdapter;

	private LockPatternDemo patternDemo;
	private RecyclingImageView backgroundView;

	private RelativeLayout rootLayout;

	private android.support.v7.app.a actionBar;
	private DialogHelper styleHelper;
	private AppPrefs prefs;

	/**
	 * Both stay 0 until setPatternIds is called; onClick treats a 0 in either as no selection.
	 */
	private int selectedPatternId;
	private int selectedPatternColor;

	private int unlockStyle;

	private Boolean showWallpaper = true;

	private int wallpaperColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_pattern_category);
		// When the caller sets this extra, the self lock stays stopped until onPause restarts it.
		fromOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
		if (fromOutcome) {
			LockManager.getInstance().getSelfLock().stop();
		}
		actionBar = g();
		actionBar.a(true);
		actionBar.b(true);
		styleHelper = new DialogHelper(this);
		prefs = new AppPrefs(this);
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout_bg);

		backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

		// wallpaper
		showWallpaper = prefs.getBoolean("IS_SHOW_WALLPAPER", true);
		wallpaperColor = prefs.getInt("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
		if (showWallpaper) {
			String path = IconUtils.getWallpaperPath(LockApplication.getContext());
			final Bitmap bitmap = ImageCache.getInstance(LockPatternCategoryActivity.this).getBitmap(path);
			if (bitmap != null) {
				backgroundView.setImageBitmap(bitmap);
			} else {
				// A random signature gives each load a unique Glide cache key, so an earlier
				// cached image for this path is not reused.
				Glide.with(LockPatternCategoryActivity.this).load(path)
						.signature(new StringSignature(UUID.randomUUID().toString()))
						.into(backgroundView);
			}

		} else {
			backgroundView.setImageResource(0);
			backgroundView.setBackgroundColor(wallpaperColor);
		}
		
		// get setting Pattern style
		unlockStyle = prefs.getInt("UNLOCK_STYLE", 0);

		patternDemo = (LockPatternDemo) findViewById(R.id.category_pattern_locker);

		// Category indices 0 to 3 match, by position, the four tab icons passed to the adapter
		// below.
		tabFragments.add(CategoryTabFragment.newInstance(0));
		tabFragments.add(CategoryTabFragment.newInstance(1));
		tabFragments.add(CategoryTabFragment.newInstance(2));
		tabFragments.add(CategoryTabFragment.newInstance(3));
		
		int[] icon = new int[] {
				R.drawable.tab_animal,
				R.drawable.tab_fluorescent,
				R.drawable.tab_cartoons,
				R.drawable.tab_christmas
		};
		this.pagerAdapter = new PictureStyleAdapter(f(), tabFragments, icon, this);

		viewPager = (ViewPager) findViewById(R.id.category_pager);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs_patternstyle);
		// Scrollable mode lets all four category tabs sit in one row that can be swiped when they
		// do not fit.
		tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
		tabLayout.setOnTabSelectedListener(new PatternTabListener(this));
		tabLayout.setupWithViewPager(viewPager);

		((Button) findViewById(R.id.button_apply)).setOnClickListener(this);

		setResult(Activity.RESULT_CANCELED, getIntent());

		// Uses the same 0.7 scale that setPatternIds applies when it redraws a selection.
		patternDemo.setScale(0.7f);
		patternDemo.invalidate();
	}

	private boolean fromOutcome;

	@Override
	protected void onPause() {
		if (fromOutcome) {
			LockManager.getInstance().getSelfLock().start();
		}
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 2 changes the result; any other request code finishes with the
		// RESULT_CANCELED set in onCreate.
		if (requestCode == 2) {
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK, getIntent());
			} else {
				setResult(Activity.RESULT_CANCELED, getIntent());
			}
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_apply:
				// With no selection, nothing is saved and the previously stored pattern style
				// stays in effect.
				if (selectedPatternId != 0 && selectedPatternColor != 0) {
					IconUtils.savePatternStyle(LockApplication.getContext(), selectedPatternId,
							selectedPatternColor);
				}
				// go to password activity
				if(unlockStyle != 0 && unlockStyle != 3){
					// Here a style other than 0 or 3 always opens the password screen; only styles
					// 0 and 3 skip it when a pattern password already exists.
					Intent pwIntent = new Intent(
							LockPatternCategoryActivity.this,
							LockPatternPasswordActivity.class);
					pwIntent.putExtra("trending_password_style", 0);
					startActivityForResult(pwIntent,2);
				} else if (styleHelper.isPatternPasswordSet()) {
					// Add result and close now all settings have been made
					setResult(Activity.RESULT_OK, getIntent());
					// Finishes with OK straight away because a pattern password is already set.
					finish();
				} else {
					// User has no password so needs to create one
					Intent intent = new Intent(LockPatternCategoryActivity.this,
							LockPatternPasswordActivity.class);
					intent.putExtra("trending_password_style", 0);
					startActivityForResult(intent, 2);
				}
				// Recorded on every apply press, whichever branch ran.
				Adjust.trackEvent(new AdjustEvent("vk3phw"));
				break;

		}
	}

	/**
	 * Stores the chosen pattern and color for onClick and redraws the preview; before onCreate
	 * finds the preview, only the fields are updated.
	 */
	public void setPatternIds(int id, int color) {
		this.selectedPatternId = id;
		this.selectedPatternColor = color;
		if (patternDemo != null) {
			patternDemo.setPatternStyle(0.7f, id, color);
			patternDemo.invalidate();
		}
	}
}
