/*
 * Lets the user set up the picture lock style: it loads saved settings from BasedSharedPref, shows
 * them on a live LockStylePictureShapeView preview, and has three tabbed fragment pages for
 * shapes, colors and settings. The change callbacks at the end update the setting fields and the
 * preview together. Tapping a digit on the preview opens an image picker; the picked image is
 * cropped and the result is reloaded into that digit. Apply saves the settings, writes the preview
 * bitmap on a worker thread, and then opens either the result screen or the number password
 * screen. The isOutcome flag controls whether the app lock is disabled or enabled across the
 * lifecycle.
 */
package com.jalrilio.applock.ui.activity.lockstyle;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.holdapter.TabFragmentPagerAdapter;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.LockStylePictureShapeView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.activity.CropPictureActivity;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.PictureStyleBaseActivity;
import com.jalrilio.applock.ui.fragment.PictureStyleColorFragment;
import com.jalrilio.applock.ui.fragment.PictureStyleSettingFragment;
import com.jalrilio.applock.ui.fragment.PictureStyleShapesFragment;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class LockLPictureStyleActivity extends PictureStyleBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the crop step; its OK result reloads the hit digit's picture in
	 * onActivityResult.
	 */
	public static final int RESULT_PICK_NUMBER = 1;
	/**
	 * Request code for LockNumberPasswordActivity; its result is passed on to this screen's caller
	 * before this screen finishes.
	 */
	public static final int RESULT_SET_PASSWORD = 2;
	/**
	 * Drawable alpha on the 0–255 scale, so 90 draws the hint background at roughly 35% opacity.
	 */
	public static final int ALPHA_HINT_TV = 90;
	private static final String TAG = "LockDPictureStyleActivity";
	/**
	 * Set from the "lockstyle_outcome" extra; when true, the app lock is kept disabled while this
	 * screen is in front and re-enabled in onPause.
	 */
	private boolean isOutcome;
	private Toolbar mToolbar;
	private TabLayout mTabLayout;
	private ViewPager mPager;
	private TabFragmentPagerAdapter mFragmentAdapter;
	private Button mApplyButton;

	private LockStylePictureShapeView mLockShapView;
	private SharedDbManager mSharedDbManager;
	private BasedSharedPref mBasedPref;

	// picture style settings
	public int pictureBorderAlph;
	public int pictureBorderShape;
	public boolean pictureShowDigit;
	public int pictureFontColor;
	public boolean pictureShowShadow;
	public boolean pictureShowBorder;
	public boolean pictureShowAnimation;

	public float pictureScale;

	/**
	 * Set by preview edits and by a finished crop; applyStyle only re-saves the preview bitmap
	 * when this is true or when the mask file is missing.
	 */
	private boolean isPictureChanged = false;

	// background preference
	private RecyclingImageView mBackgroundView;
	private LockPatternUtil mLockUtil;
	/**
	 * Parsed from UNLOCK_STYLE; it decides the ad refresh branch and whether applyStyle may skip
	 * the password screen.
	 */
	private int mUnlockStyle;

	private TextView mLockPictureHintTV;

	// progress dialog
	private Dialog mPDialog;
	/**
	 * Page order must match the icon array given to the adapter: shapes, colors, settings.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Created on the main thread with the activity, so runnables posted from the worker thread in
	 * applyStyle run on the UI thread.
	 */
	private Handler mHandler = new Handler();

	private boolean mIsShowWallpaper = true;
	private int mWallpaperColor;

	private boolean isShowStyleApplyAd;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Colored status bar drawn by the window
			Window window = getWindow();
			// Clear flags
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			// Lay out content behind status and navigation bars
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			// Add draw system bar flags
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Set status bar color
			window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));

		}

		setContentView(R.layout.activity_lock_circle_style);

		if (getIntent() != null) {
			// A null intent leaves isOutcome false, so the lock is managed normally in onResume.
			isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
			if (isOutcome) {
				AppLockManager.getInstance().getCurrentAppLock().disable();
			}
		}

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		mToolbar.setTitle(getResources().getText(R.string.lpicture_style));
		setSupportActionBar(mToolbar);

		mSharedDbManager = SharedDbManager.getInstace();
		mSharedDbManager.init(LockApplication.getAppContext());
		mBasedPref = BasedSharedPref.getInstance(getApplicationContext());
		mLockUtil = new LockPatternUtil(this);

		String unlockStyle = mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE");
		// The stored value must be a decimal integer string, or Integer.valueOf throws and
		// creation fails.
		mUnlockStyle = Integer.valueOf(unlockStyle);

		pictureShowDigit = mBasedPref.getBooleanPref("LPICTURE_SHOW_DIGIT", true);
		pictureShowShadow = mBasedPref.getBooleanPref("LPICTURE_SHOW_SHADOW", false);
		pictureShowBorder = mBasedPref.getBooleanPref("LPICTURE_SHOW_BORDER", true);
		pictureShowAnimation = mBasedPref.getBooleanPref("LPICTURE_SHOW_ANIMATION", false);
		pictureBorderAlph = mBasedPref.getIntPref("LPICTURE_BORDER_ALPH", 200);
		pictureBorderShape = mBasedPref.getIntPref("LPICTURE_STYLE_SHAPE", 0);
		// Defaults here must match what the preview and the settings fragment expect on first run;
		// applyStyle writes the same keys back.
		pictureScale = mBasedPref.getFloatPref("LPICTURE_PICTURE_SCALE", 1.25f);
		pictureFontColor = mBasedPref.getIntPref("LPICTURE_FONT_COLOR", Color.WHITE);

		isShowStyleApplyAd = mBasedPref.getBooleanPref("show_style_apply_ad", true);

		// For styles 1, 2, 4, 5 and 6 the ad refresh happens here. The apply button handles every
		// other style, so each visit refreshes it at most once.
		if (isShowStyleApplyAd) {

			if (mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5 || mUnlockStyle == 6) {
				LockApplication.mPolymerStyleAd.unregisterNativeView();
				LockApplication.mPolymerStyleAd.setPolymer();
			}

		}

		mFragments.add(PictureStyleShapesFragment.newInstance());
		mFragments.add(PictureStyleColorFragment.newInstance());
		mFragments.add(PictureStyleSettingFragment.newInstance(pictureShowDigit, pictureShowShadow, pictureShowBorder, pictureBorderAlph, 5, pictureShowAnimation, pictureScale));

		// Give the TabLayout the ViewPager
		mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_circlestyle);
		mPager = (ViewPager) findViewById(R.id.pager);
		mFragmentAdapter = new TabFragmentPagerAdapter(
				getSupportFragmentManager(),
				mFragments,
				new int[]{ R.drawable.style_shape_selector, R.drawable.style_color_selector, R.drawable.style_setting_selector },
				this);
		mPager.setAdapter(mFragmentAdapter);

		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab arg0) {

			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab arg0) {

			}
		});

		// setupWithViewPager keeps the tabs and pages in sync; the listener above also moves the
		// pager when a tab is tapped.
		mTabLayout.setupWithViewPager(mPager);

		mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

		mLockPictureHintTV = (TextView) findViewById(R.id.lockpicture_hint_tv);
		mLockPictureHintTV.getBackground().setAlpha(ALPHA_HINT_TV);
		mApplyButton = (Button) findViewById(R.id.button_apply);

		mApplyButton.setOnClickListener(this);
		mPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener());

		String isShowWallpaper = mSharedDbManager
				.selectSharedPreferences("IS_SHOW_WALLPAPER");
		// Boolean.valueOf gives false for null or any text other than "true" (case ignored), so a
		// missing entry shows the solid color.
		mIsShowWallpaper = Boolean.valueOf(isShowWallpaper);
		mWallpaperColor = mBasedPref.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));

		if (mIsShowWallpaper) {
			String photo_path = ComUtils.getLockerPath(LockApplication.getAppContext());
			Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(photo_path);
			boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();
			// A cached bitmap is used at once and blurred on each load if blur is on; without a
			// cache hit, ViewUtils loads the wallpaper from the path with the same blur flag.
			if (bm != null) {
				if (isWallpaperBlur) {
					bm = ImageUtils.BoxBlurFilter(bm);
				}
				mBackgroundView.setImageBitmap(bm);
			} else {
				ViewUtils.loadViewBlurWallpaper(
						LockLPictureStyleActivity.this,
						isWallpaperBlur,
						photo_path,
						mBackgroundView);
			}

		} else {
			// Clearing the image resource lets the background color show through.
			mBackgroundView.setImageResource(0);
			mBackgroundView.setBackgroundColor(mWallpaperColor);
		}

		mLockShapView = (LockStylePictureShapeView) findViewById(R.id.love_locker);
		setLockShapView();

		mLockShapView.setOnLDigitListener(new LockStylePictureShapeView.OnLDigitListener() {

			@Override
			public void onLDigitDetected(String lDigit) {
				// An empty digit string is ignored. Otherwise the digit is stored as HIT_NUMBER so
				// the crop step and the reload in onActivityResult know which digit's picture to
				// replace.
				if (!TextUtils.isEmpty(lDigit)) {
					mLockShapView.resetDigit();
					mBasedPref.putStringPref("HIT_NUMBER", lDigit);
					ComUtils.selectImage(LockLPictureStyleActivity.this);
					// update database flag to indicate a photo is used for unlock
					mSharedDbManager
							.updateSharedPreferences(
									"IS_UNLOCK_PHOTO",
									String.valueOf(true));
				}

			}
		});

		View chooseView = LayoutInflater.from(this).inflate(
				R.layout.view_progress, null);
		// A translucent progress dialog that applyStyle shows while the bitmap is being saved.
		mPDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mPDialog.setContentView(chooseView);
		// The default result is CANCELED, so back or finish reports a cancel unless the password
		// step sets OK.
		setResult(RESULT_CANCELED, getIntent());
	}

	@Override
	protected void onPause() {
		if (isOutcome) {
			// Pairs with the disable calls in onCreate and onResume, so the lock is active again
			// whenever this outcome screen leaves the foreground.
			AppLockManager.getInstance().getCurrentAppLock().enable();
		}
		super.onPause();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Pushes the current fields into the preview; any Exception or OutOfMemoryError is swallowed,
	 * leaving the preview as it was.
	 */
	private void setLockShapView() {
		try {
			mLockShapView.setMyShapeView(4, pictureBorderShape, pictureShowDigit, pictureShowShadow, pictureShowBorder, pictureFontColor, pictureBorderAlph, pictureScale);
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// onActivityResult runs before onResume, so the lock is disabled while the result is
		// handled and then re-enabled by onResume unless this screen is an outcome.
		AppLockManager.getInstance().getCurrentAppLock().disable();

		try {
			// A picked image goes on to CropPictureActivity under RESULT_PICK_NUMBER, and its OK
			// result lands in the next branch. The crop target is named from the stored hit
			// number: HIT_NUMBER "3" gives "lnin_3.jpg". A missing value gives "lnin_0.jpg".
			if (requestCode == ComUtils.RESULT_SELECT_IMAGE && resultCode == RESULT_OK && imageReturnedIntent != null) {
				imageReturnedIntent.setClass(this, CropPictureActivity.class);

				imageReturnedIntent.putExtra("UNLOCK_BITMAP_PATH",
						"lnin_" + mBasedPref.getStringPref("HIT_NUMBER", "0") + ".jpg");
				startActivityForResult(imageReturnedIntent, RESULT_PICK_NUMBER);

			} else if (requestCode == RESULT_PICK_NUMBER && resultCode == RESULT_OK) {
				// Marks the picture as changed so the next apply writes the new bitmap even when
				// the mask file already exists.
				isPictureChanged = true;
				mLockShapView.reLoadNumberBitmap(mBasedPref.getStringPref("HIT_NUMBER", "0"));
			} else if (requestCode == RESULT_SET_PASSWORD) {
				if (resultCode == RESULT_OK) {
					// Passes the password screen's outcome to this screen's caller, then closes
					// this screen either way.
					setResult(RESULT_OK, getIntent());
				} else {
					setResult(RESULT_CANCELED, getIntent());
				}
				finish();
			}
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onActivityResult's disable, so a normal screen has its lock re-enabled here
		// and an outcome screen stays unlocked.
		if (isOutcome) {
			AppLockManager.getInstance().getCurrentAppLock().disable();
		} else {
			AppLockManager.getInstance().getCurrentAppLock().enable();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_apply :
				if (isShowStyleApplyAd) {

					boolean isShowApplyAd = false;

					if (mUnlockStyle != 1 && mUnlockStyle != 2 && mUnlockStyle != 4 && mUnlockStyle != 5 && mUnlockStyle != 6) {
						isShowApplyAd = true;
					}
					if (isShowApplyAd) {
						LockApplication.mPolymerStyleAd.unregisterNativeView();
						LockApplication.mPolymerStyleAd.setPolymer();
					}
				}

				// Clearing both theme flags makes this picture style take effect in place of any
				// applied theme.
				mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
				mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
				applyStyle();

				// Adjust:
				AdjustEvent adjustEvent = new AdjustEvent("er1ccx");
				// Reports an Adjust analytics event each time apply is tapped, after applyStyle
				// has started its worker thread.
				Adjust.trackEvent(adjustEvent);
				break;
			default :
				break;
		}
	}

	/**
	 * Preferences are written on the UI thread before the worker starts, so they are stored even
	 * if saving the bitmap fails.
	 */
	private void applyStyle() {
		mPDialog.show();
		BasedSharedPref basedsp = BasedSharedPref
				.getInstance(getApplicationContext());

		basedsp.putIntPref("LPICTURE_FONT_COLOR",
				pictureFontColor);
		basedsp.putBooleanPref("LPICTURE_SHOW_DIGIT", pictureShowDigit);
		basedsp.putBooleanPref("LPICTURE_SHOW_SHADOW", pictureShowShadow);
		basedsp.putBooleanPref("LPICTURE_SHOW_BORDER", pictureShowBorder);
		basedsp.putIntPref("LPICTURE_STYLE_SHAPE", pictureBorderShape);
		basedsp.putIntPref("LPICTURE_BORDER_ALPH", pictureBorderAlph);
		basedsp.putBooleanPref("LPICTURE_SHOW_ANIMATION", pictureShowAnimation);
		basedsp.putFloatPref("LPICTURE_PICTURE_SCALE", pictureScale);

		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					File unlock_mask_file = new File(ComUtils.getDataFilePath(getApplicationContext(), "lnin_mask_1.jpg"));
					// only save the bitmap again if the picture changed or
					// the mask file is missing
					if (isPictureChanged || !unlock_mask_file.exists()) {
						// Writing the bitmap can be slow, so it runs off the UI thread while the
						// progress dialog is shown.
						mLockShapView.saveBitmap();
					}

					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mPDialog.dismiss();
							// Styles 0 and 3 always go to the password screen. Any other style
							// goes to the result screen only when a saved password exists; in that
							// case UNLOCK_STYLE is set to "4" here.
							if (mUnlockStyle != 0 && mUnlockStyle != 3) {
								if (mLockUtil.savedPasswordExists()) {
									mSharedDbManager.updateSharedPreferences(
											"UNLOCK_STYLE",
											String.valueOf(4));

									Intent successResult = new Intent(
											LockLPictureStyleActivity.this,
											LockStyleResultActivity.class);
									startActivity(successResult);
									finish();
								} else {
									Intent passwordActivity = new Intent(
											LockLPictureStyleActivity.this,
											LockNumberPasswordActivity.class);
									// Extra value 4 is the style passed to
									// LockNumberPasswordActivity; its result comes back under
									// RESULT_SET_PASSWORD and finishes this screen.
									passwordActivity
											.putExtra(
													"trending_password_style",
													4);
									startActivityForResult(passwordActivity,
											RESULT_SET_PASSWORD);
								}
							} else {
								// to lock password activity
								Intent passwordActivity = new Intent(
										LockLPictureStyleActivity.this,
										LockNumberPasswordActivity.class);
								passwordActivity.putExtra(
										"trending_password_style", 4);
								startActivityForResult(passwordActivity,
										RESULT_SET_PASSWORD);
							}

						}
					});

				} catch (Exception e) {
					// On failure the dialog is only dismissed: nothing changes screen and the user
					// stays here.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							mPDialog.dismiss();
						}
					});
				}
			}

		}).start();

	}

	/**
	 * All of its callbacks are empty; page and tab syncing comes from setupWithViewPager.
	 */
	private class TabLayoutOnPageChangeListener implements
			ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {

		}

	}

	@Override
	protected void onDestroy() {
		// Frees the preview's bitmaps and drops the reference so it is not used after destruction.
		if (mLockShapView != null) {
			mLockShapView.recycleBitmap();
			mLockShapView = null;
		}
		super.onDestroy();
	}

	@Override
	public void changePictureShape(int shapeNumber) {
		isPictureChanged = true;
		// Each edit below stores the value for applyStyle and updates the preview at once.
		pictureBorderShape = shapeNumber;
		mLockShapView.changeShape(shapeNumber);
	}

	@Override
	public void changeBorderColor(int colorNumber) {
		isPictureChanged = true;
		// colorNumber indexes AppConfig.TEXT_TEMPLATE_COLORID, so a value outside the array
		// throws. The resolved color is kept in pictureFontColor and saved as LPICTURE_FONT_COLOR.
		int rawColor = getResources().getColor(AppConfig.TEXT_TEMPLATE_COLORID[colorNumber]);
		pictureFontColor = rawColor;
		mLockShapView.changeBorderColor(rawColor);
	}

	@Override
	public void showDigitNum(boolean showDigit) {
		isPictureChanged = true;
		pictureShowDigit = showDigit;
		mLockShapView.showDigit(showDigit);
	}

	@Override
	public void showShadow(boolean showShodow) {
		isPictureChanged = true;
		pictureShowShadow = showShodow;
		mLockShapView.showShadow(showShodow);
	}

	@Override
	public void showBorder(boolean showBorder) {
		isPictureChanged = true;
		pictureShowBorder = showBorder;
		mLockShapView.showBorder(showBorder);
	}

	@Override
	public void setBorderAlph(int alphValue) {
		isPictureChanged = true;
		pictureBorderAlph = alphValue;
		mLockShapView.setBorderAlph(alphValue);
	}

	@Override
	public void showAnimation(boolean showAnimation) {
		// Only stored, with no preview update and no isPictureChanged flag; applyStyle saves it as
		// LPICTURE_SHOW_ANIMATION.
		pictureShowAnimation = showAnimation;

	}

	@Override
	public void setPictureScale(float scaleValue) {
		// Updates the preview but does not set isPictureChanged, so a scale-only change is not
		// re-saved while the mask file exists.
		pictureScale = scaleValue;
		mLockShapView.setScale(scaleValue);
	}

}
