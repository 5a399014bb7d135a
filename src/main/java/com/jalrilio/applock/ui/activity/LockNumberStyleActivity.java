/*
 * Lets the user restyle the digits of the number lock screen over the current wallpaper, then
 * either returns to the caller or moves on to number password setup. onCreate loads the saved
 * shape and color from AppPrefs into fields and into a LockNumberDemo preview. The
 * StyleChangeListener callbacks setStyleShape and setStyleColor change only those fields and the
 * preview, so nothing is stored until the apply button is pressed. onClick then writes the fields
 * and either finishes with RESULT_OK or starts LockNumberPasswordActivity, whose result
 * onActivityResult hands back before finishing.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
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

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jalrilio.applock.ColorPalette;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.adapter.PictureStyleAdapter;
import com.jalrilio.applock.cache.ImageCache;
import com.jalrilio.applock.lockself.LockManager;
import com.jalrilio.applock.prefs.AppPrefs;
import com.jalrilio.applock.ui.LockNumberDemo;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.StyleChangeListener;
import com.jalrilio.applock.ui.fragment.ColorFragment;
import com.jalrilio.applock.ui.fragment.ShapeFragment;
import com.jalrilio.applock.ui.widget.dialog.DialogHelper;
import com.jalrilio.applock.util.IconUtils;

import java.util.ArrayList;
import java.util.UUID;

@SuppressLint("NewApi")
public class LockNumberStyleActivity extends BaseActivity implements View.OnClickListener, StyleChangeListener {

	private android.support.v7.app.a actionBar;
	private AppPrefs prefs;
	private DialogHelper styleHelper;
	ViewPager viewPager;
	/**
	 * The two tab pages, in the same order as the icon ids passed with them to the adapter.
	 */
	private final ArrayList tabFragments = new ArrayList();
	private PictureStyleAdapter pagerAdapter;
	private TabLayout tabLayout;
	/**
	 * Read once from UNLOCK_STYLE; onClick only checks whether it is 0 or 3.
	 */
	private int unlockStyle;

	private LockNumberDemo digitLocker;

	private int digitShapeResId;

	/**
	 * Holds a resolved color int, not a palette index, so it can be stored and passed to the
	 * preview as is.
	 */
	private int digitColor;

	private int wallpaperColor;

	private RecyclingImageView backgroundView;

	private Boolean showWallpaper = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_number_style);

		// When the caller sets this extra, the self lock is stopped here and started again in
		// onPause.
		fromOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
		if (fromOutcome) {
			LockManager.getInstance().getSelfLock().stop();
		}
		actionBar = g();
		actionBar.a(true);
		actionBar.b(true);

		styleHelper = new DialogHelper(this);
		prefs = new AppPrefs(this);
		// get setting Number style
		unlockStyle = prefs.getInt("UNLOCK_STYLE", 0);
		// Falls back to white when no digit color has been saved yet.
		digitColor = prefs.getInt("DIGIT_COLOR", getResources().getColor(android.R.color.white));
		digitShapeResId = prefs.getInt("DIGIT_SHAPE_RESID", 0);

		backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
		digitLocker = (LockNumberDemo) findViewById(R.id.digit_locker);
		digitLocker.setMyView(0.5f);
		digitLocker.setDigitColor(digitColor);

		// wallpaper
		showWallpaper = prefs.getBoolean("IS_SHOW_WALLPAPER", true);
		wallpaperColor = prefs.getInt("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
		if (showWallpaper) {
			String path = IconUtils.getWallpaperPath(LockApplication.getContext());
			// An in-memory cache hit is shown at once; only a miss goes through Glide.
			final Bitmap bitmap = ImageCache.getInstance(LockNumberStyleActivity.this).getBitmap(path);
			if (bitmap != null) {
				backgroundView.setImageBitmap(bitmap);
			} else {
				// A new random signature gives every load a new cache key, so Glide never reuses
				// an earlier cached result for the same path.
				Glide.with(LockNumberStyleActivity.this).load(path)
						.signature(new StringSignature(UUID.randomUUID().toString()))
						.into(backgroundView);
			}

		} else {
			// Clears any image so the plain wallpaper color set next is what shows.
			backgroundView.setImageResource(0);
			backgroundView.setBackgroundColor(wallpaperColor);
		}
		tabFragments.add(ShapeFragment.newInstance());
		tabFragments.add(ColorFragment.newInstance());

		int[] ids = new int[] {
				R.drawable.style_shape_selector,
				R.drawable.style_color_selector
		};

		pagerAdapter = new PictureStyleAdapter(f(), tabFragments, ids, this);

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs_numstyle);
		tabLayout.setOnTabSelectedListener(new NumberTabListener(this));
		tabLayout.setupWithViewPager(viewPager);

		((Button) findViewById(R.id.button_apply)).setOnClickListener(this);

		// Default result, so leaving through back or the home button reports RESULT_CANCELED
		// unless a later branch replaces it.
		setResult(Activity.RESULT_CANCELED, getIntent());

	}

	private boolean fromOutcome;

	@Override
	protected void onPause() {
		if (fromOutcome) {
			// Restarts the self lock that onCreate stopped for this launch.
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
	public void onClick(View v) {
		switch (v.getId()) {
			// Confirm style
			case R.id.button_apply:
				// save number shape
				prefs.putInt("DIGIT_SHAPE_RESID", digitShapeResId);
				// save Number color
				prefs.putInt("DIGIT_COLOR", digitColor);
				// Example: with style 2 and a number password already set, the screen finishes at
				// once with RESULT_OK; with style 0 or 3, or with no password yet, the password
				// screen is always opened.
				if (unlockStyle != 0 && unlockStyle != 3) {
					if (styleHelper.isNumberPasswordSet()) {
						// Add result and close now all settings have been made
						setResult(Activity.RESULT_OK, getIntent());
						finish();
					} else {
						// User has no password so needs to create one
						Intent intent = new Intent(LockNumberStyleActivity.this, LockNumberPasswordActivity.class);
						intent.putExtra("trending_password_style", 1);
						// onActivityResult ignores the request code, so whatever the password
						// screen returns becomes this screen's result.
						startActivityForResult(intent, 1);
					}
				} else {
					// go to password activity
					Intent pwIntent = new Intent(LockNumberStyleActivity.this, LockNumberPasswordActivity.class);
					pwIntent.putExtra("trending_password_style", 1);
					startActivityForResult(pwIntent, 1);
				}

				// Recorded on every apply press, whichever branch ran.
				Adjust.trackEvent(new AdjustEvent("9vxb33"));
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Copies only OK versus anything else, so a back-out from the password screen reports
		// RESULT_CANCELED to the caller.
		if (resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK, getIntent());
		} else {
			setResult(Activity.RESULT_CANCELED, getIntent());
		}
		finish();
	}

	@Override
	public void onResetAction() {

	}

	@Override
	public void setStyleShape(int styleShape) {
		this.digitShapeResId = styleShape;
		digitLocker.setDigitShape(digitShapeResId);
	}

	@Override
	public void setStyleColor(int colorIndex) {
		// colorIndex must be a valid index into ColorPalette.COLOR_RES_IDS; the resource is
		// resolved to an actual color before it is stored and previewed.
		this.digitColor = getResources().getColor(ColorPalette.COLOR_RES_IDS[colorIndex]);
		digitLocker.setDigitColor(digitColor);
	}

	@Override
	public void closeActivity() {
		finish();

	}

	@Override
	public void onOptionToggle(boolean value) {

	}

	@Override
	public void setShowBorder(boolean showBorder) {

	}

	@Override
	public void setPictureScale(float scale) {

	}

	@Override
	public void setBorderAlpha(int opacity) {

	}

	@Override
	public void setShowShadow(boolean showShadow) {

	}
}
