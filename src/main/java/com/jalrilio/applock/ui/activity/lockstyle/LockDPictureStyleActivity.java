/*
 * Previews and saves a picture-based lock screen style. onCreate reads the saved options from
 * BasedSharedPref into the picture* fields, draws the wallpaper behind a LockStylePictureShapeView
 * preview, and hosts three tab fragments. The overridden change, show and set callbacks update
 * those fields and the preview as options change. Tapping a digit on the preview starts an image
 * pick, whose result is cropped and reloaded as that digit's picture. Apply writes the fields back
 * to preferences, saves the preview bitmap on a worker thread when needed, then finishes or opens
 * password setup, whose result ends this screen; the current app lock is toggled across the
 * lifecycle by the lockstyle_outcome extra.
 */
package com.jalrilio.applock.ui.activity.lockstyle;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class LockDPictureStyleActivity extends PictureStyleBaseActivity implements View.OnClickListener {
	private static final String TAG = LockDPictureStyleActivity.class.getSimpleName();
	/**
	 * Request code for the crop step; its OK result marks the picture as changed and reloads the
	 * chosen digit's bitmap.
	 */
	public static final int RESULT_PICK_NUMBER = 1;
	/**
	 * Request code for the password setup screen; whatever it returns, this activity copies OK or
	 * CANCELED into its own result and finishes.
	 */
	public static final int RESULT_SET_PASSWORD = 2;
	/**
	 * Alpha for the hint text background drawable, on the 0 to 255 scale of Drawable.setAlpha, so
	 * 90 leaves it mostly transparent.
	 */
	public static final int ALPHA_HINT_TV = 90;
	private RecyclingImageView mBackgroundView;
	private Toolbar mToolbar;
	private TextView mLockPictureHintTV;
	private Button mApplyButton;
	private LockPatternUtil mLockUtil;
	private SharedDbManager mSharedDbManager;
	private TabFragmentPagerAdapter mFragmentAdapter;
	private TabLayout mTabLayout;
	private ViewPager mPager;
	/**
	 * Set by a newly cropped picture and by every preview change except animation and scale;
	 * applyStyle re-saves the preview bitmap only when this is true or the mask file is absent.
	 */
	private boolean isPictureChanged = false;
	private LockStylePictureShapeView mLockShapView;
	private boolean isShowStyleApplyAd;
	/**
	 * Working copies of the style options, loaded from preferences in onCreate, changed by the
	 * callbacks below and written back only in applyStyle; leaving with back or home discards
	 * them.
	 */
	public boolean pictureShowDigit;
	public boolean pictureShowShadow;
	public boolean pictureShowBorder;
	public int pictureBorderAlph;
	public int pictureBorderShape;
	public float pictureScale;
	public int pictureFontColor;
	public boolean pictureShowAnimation;
	private BasedSharedPref mBasedPref;
	private Dialog mPDialog;
	/**
	 * True when started with the lockstyle_outcome extra; it decides whether onResume disables or
	 * enables the current app lock.
	 */
	private boolean isOutcome;
	/**
	 * Parsed from the UNLOCK_STYLE string in SharedDbManager; its value picks which ad rebind
	 * branch runs and whether apply must go through password setup.
	 */
	private int mUnlockStyle;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private Handler mHandler = new Handler();
	/**
	 * Overwritten in onCreate by Boolean.valueOf of the stored string, which yields true only for
	 * "true" in any letter case, so a missing value gives the solid color background.
	 */
	private boolean mIsShowWallpaper = true;
	private int mWallpaperColor;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On Lollipop and later the layout extends under the status and navigation bars, which are
		// drawn opaque, with the status bar in the menu container color instead of translucent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// status bar background color
			window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
		}
		setContentView(R.layout.activity_lock_circle_style);
		if (null != getIntent()) {
			isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);

			if (isOutcome) {
				//disable the app lock
				AppLockManager.getInstance().getCurrentAppLock().disable();
			}
		}
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mSharedDbManager = SharedDbManager.getInstace();
		mSharedDbManager.init(LockApplication.getAppContext());
		mBasedPref = BasedSharedPref.getInstance(getApplicationContext());
		mLockUtil = new LockPatternUtil(this);
		mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));

		pictureShowDigit = mBasedPref.getBooleanPref("PICTURE_SHOW_DIGIT", true);
		pictureShowShadow = mBasedPref.getBooleanPref("PICTURE_SHOW_SHADOW", false);
		pictureShowBorder = mBasedPref.getBooleanPref("PICTURE_SHOW_BORDER", true);
		pictureShowAnimation = mBasedPref.getBooleanPref("PICTURE_SHOW_ANIMATION", false);
		pictureBorderAlph = mBasedPref.getIntPref("PICTURE_BORDER_ALPH", 200);
		pictureBorderShape = mBasedPref.getIntPref("PICTURE_STYLE_SHAPE", 0);
		pictureScale = mBasedPref.getFloatPref("PICTURE_PICTURE_SCALE", 1.25f);
		pictureFontColor = mBasedPref.getIntPref("PICTURE_FONT_COLOR", Color.WHITE);
		isShowStyleApplyAd = mBasedPref.getBooleanPref("show_style_apply_ad", true);
		// With the ad flag on, styles 1, 2, 4, 5 and 6 rebind here when the screen opens, while
		// onClick rebinds for every other style when Apply is pressed, so for a given style the
		// rebind happens in only one of the two places.
		if (isShowStyleApplyAd && (mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5 || mUnlockStyle == 6)) {
			// 先解绑 后绑定
			LockApplication.mPolymerStyleAd.unregisterNativeView();
			LockApplication.mPolymerStyleAd.setPolymer();
		}
		mFragments.add(PictureStyleShapesFragment.newInstance());
		mFragments.add(PictureStyleColorFragment.newInstance());
		// The literal 5 is passed as given; the other arguments seed the setting tab with the
		// loaded values.
		mFragments.add(PictureStyleSettingFragment.newInstance(pictureShowDigit, pictureShowShadow, pictureShowBorder, pictureBorderAlph, 5, pictureShowAnimation, pictureScale));
		mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_circlestyle);
		mPager = (ViewPager) findViewById(R.id.pager);

		mFragmentAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments, new int[] { R.drawable.style_shape_selector, R.drawable.style_color_selector, R.drawable.style_setting_selector }, this);
		mPager.setAdapter(mFragmentAdapter);
		// Selecting a tab moves the pager; setupWithViewPager below links the pager back to the
		// tabs.
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				mPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
		mTabLayout.setupWithViewPager(mPager);
		mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
		mLockPictureHintTV = (TextView) findViewById(R.id.lockpicture_hint_tv);
		mLockPictureHintTV.getBackground().setAlpha(ALPHA_HINT_TV);

		mApplyButton = (Button) findViewById(R.id.button_apply);
		mApplyButton.setOnClickListener(this);
		mPager.addOnPageChangeListener(new TabLayoutOnPageChangeListener());
		mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
		mWallpaperColor = mBasedPref.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
		if (mIsShowWallpaper) {
			String path = ComUtils.getLockerPath(LockApplication.getAppContext());
			Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
			boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();

			// A memory-cached wallpaper is blurred here on the UI thread when blur is on;
			// otherwise ViewUtils loads it from the path with the same blur flag.
			if (null != bm) {
				if (isWallpaperBlur) {  //壁纸模糊
					bm = ImageUtils.BoxBlurFilter(bm);
				}
				mBackgroundView.setImageBitmap(bm);
			} else {
				ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
			}
		} else {
			// Clearing the image with resource 0 lets the background color show through.
			mBackgroundView.setImageResource(0);
			mBackgroundView.setBackgroundColor(mWallpaperColor);
		}
		mLockShapView = (LockStylePictureShapeView) findViewById(R.id.love_locker);
		setLockShapView();
		mLockShapView.setOnLDigitListener(new LockStylePictureShapeView.OnLDigitListener() {

			@Override
			public void onLDigitDetected(String digit) {
				// An empty digit string is ignored; otherwise the digit is stored under HIT_NUMBER
				// so onActivityResult can name the cropped file after it, and the preview's digit
				// state is reset before the picker opens.
				if (!TextUtils.isEmpty(digit)) {
					mLockShapView.resetDigit();
					mBasedPref.putStringPref("HIT_NUMBER", digit);
					ComUtils.selectImage(LockDPictureStyleActivity.this);
					mSharedDbManager.updateSharedPreferences("IS_UNLOCK_PHOTO", String.valueOf(true));
				}
			}
		});
		View chooseView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
		mPDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mPDialog.setContentView(chooseView);

		// 0 equals RESULT_CANCELED, so the caller sees a cancel unless the password setup path
		// later sets RESULT_OK.
		setResult(0, getIntent());
	}

	@Override
	protected void onPause() {
		// Re-enables the lock while the screen is hidden, since onCreate and onResume keep it
		// disabled when shown as an outcome.
		if (isOutcome) {
			//enable the app lock again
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
		// Finishes without calling applyStyle, so option changes not yet applied are dropped.
		finish();
	}

	private void setLockShapView() {
		try {
			// Exceptions and out-of-memory errors while building the preview are caught, so they
			// do not stop the screen from opening.
			mLockShapView.setMyShapeView(2, pictureBorderShape, pictureShowDigit, pictureShowShadow, pictureShowBorder, pictureFontColor, pictureBorderAlph, pictureScale);
		} catch (Exception | OutOfMemoryError e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, so the lock is disabled while the result is
		// handled and is enabled again in onResume unless this screen is shown as an outcome.
		AppLockManager.getInstance().getCurrentAppLock().disable();

		try {
			// The returned pick intent is redirected to the crop screen; for HIT_NUMBER "3" the
			// output name is "pnin_3.jpg", and "0" is used when no digit was stored.
			if (requestCode == ComUtils.RESULT_SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
				data.setClass(this, CropPictureActivity.class);
				data.putExtra("UNLOCK_BITMAP_PATH", "pnin_" + mBasedPref.getStringPref("HIT_NUMBER", "0") + ".jpg");
				startActivityForResult(data, RESULT_PICK_NUMBER);
			} else if (requestCode == RESULT_PICK_NUMBER && resultCode == Activity.RESULT_OK) {
				isPictureChanged = true;
				mLockShapView.reLoadNumberBitmap(mBasedPref.getStringPref("HIT_NUMBER", "0"));
			} else if (requestCode == RESULT_SET_PASSWORD) {
				if (RESULT_OK == resultCode) {
					setResult(Activity.RESULT_OK, getIntent());
				} else {
					setResult(Activity.RESULT_CANCELED, getIntent());
				}
				finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// When shown as an outcome the lock stays off while visible; otherwise it is turned back
		// on after the disable in onActivityResult.
		if (isOutcome) {
			//disable the app lock
			AppLockManager.getInstance().getCurrentAppLock().disable();
		} else {
			//enable the app lock again
			AppLockManager.getInstance().getCurrentAppLock().enable();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_apply:
			// Rebinds the ad only for the styles not handled in onCreate.
			if (isShowStyleApplyAd
					&& mUnlockStyle != 1
					&& mUnlockStyle != 2
					&& mUnlockStyle != 4
					&& mUnlockStyle != 5
					&& mUnlockStyle != 6) {
				// 先解绑 后绑定
				LockApplication.mPolymerStyleAd.unregisterNativeView();
				LockApplication.mPolymerStyleAd.setPolymer();
			}
			// Marks that the picture style, not a theme style or theme wallpaper, is now applied.
			mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
			mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
			applyStyle();
			// Reports the apply tap to Adjust with a fixed event token.
			AdjustEvent event = new AdjustEvent("m3we7y");
			Adjust.trackEvent(event);
			break;
		default:
			break;
		}
	}

	private void applyStyle() {
		// The progress dialog stays up until the worker thread posts back to the UI thread.
		mPDialog.show();

		BasedSharedPref basedsp = BasedSharedPref.getInstance(getApplicationContext());
		basedsp.putIntPref("PICTURE_FONT_COLOR", pictureFontColor);
		basedsp.putBooleanPref("PICTURE_SHOW_DIGIT", pictureShowDigit);
		basedsp.putBooleanPref("PICTURE_SHOW_SHADOW", pictureShowShadow);
		basedsp.putBooleanPref("PICTURE_SHOW_BORDER", pictureShowBorder);
		basedsp.putIntPref("PICTURE_STYLE_SHAPE", pictureBorderShape);
		basedsp.putIntPref("PICTURE_BORDER_ALPH", pictureBorderAlph);
		basedsp.putBooleanPref("PICTURE_SHOW_ANIMATION", pictureShowAnimation);
		basedsp.putFloatPref("PICTURE_PICTURE_SCALE", pictureScale);
		// Saving the bitmap runs off the UI thread; mHandler was created on the main thread, so
		// the posted runnables dismiss the dialog and start activities there.
		new Thread(new Runnable() {
			public void run() {
				try {
					File file = new File(ComUtils.getDataFilePath(getApplicationContext(), "pnin_mask_1.jpg"));
					// For example, after a scale-only change the flag is still false, so the
					// bitmap is saved again only if pnin_mask_1.jpg is missing.
					if (isPictureChanged || !file.exists()) {
						mLockShapView.saveBitmap();
					}
					// The preview bitmaps are recycled in onDestroy, once the view is no longer
					// drawn.

					mHandler.post(new Runnable() {
						public void run() {
							mPDialog.dismiss();
							// Styles 0 and 3 always go through password setup; other styles skip
							// it when a saved password exists, switching UNLOCK_STYLE to 2 and
							// showing the result screen.
							if (mUnlockStyle == 0 || mUnlockStyle == 3) {
								Intent intent = new Intent(LockDPictureStyleActivity.this, LockNumberPasswordActivity.class);
								intent.putExtra("trending_password_style", 2);
								startActivityForResult(intent, RESULT_SET_PASSWORD);
							} else {
								if (mLockUtil.savedPasswordExists()) {
									mSharedDbManager.updateSharedPreferences("UNLOCK_STYLE", String.valueOf(2));
									Intent intent = new Intent(LockDPictureStyleActivity.this, LockStyleResultActivity.class);
									startActivity(intent);
									finish();
								} else {
									Intent intent = new Intent(LockDPictureStyleActivity.this, LockNumberPasswordActivity.class);
									intent.putExtra("trending_password_style", 2);
									startActivityForResult(intent, RESULT_SET_PASSWORD);
								}
							}
						}
					});
				} catch (Exception e) {
					// On failure only the dialog is dismissed; the user stays on this screen with
					// the options already written to preferences.
					mHandler.post(new Runnable() {
						public void run() {
							mPDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Every callback is empty; tab and page syncing comes from setupWithViewPager.
	 */
	private class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

	}

	protected void onDestroy() {
		// Releases the preview bitmaps and drops the view reference; the null check makes a second
		// call do nothing.
		if (mLockShapView != null) {
			mLockShapView.recycleBitmap();
			mLockShapView = null;
		}
		super.onDestroy();
	}

	@Override
	public void changePictureShape(int shapeIndex) {
		isPictureChanged = true;
		pictureBorderShape = shapeIndex;
		mLockShapView.changeShape(shapeIndex);
	}

	@Override
	public void changeBorderColor(int colorIndex) {
		isPictureChanged = true;
		// colorIndex indexes AppConfig.TEXT_TEMPLATE_COLORID, a table of color resource IDs; the
		// resolved color goes into pictureFontColor, the same value saved as PICTURE_FONT_COLOR
		// and passed to setMyShapeView.
		int color = getResources().getColor(AppConfig.TEXT_TEMPLATE_COLORID[colorIndex]);
		pictureFontColor = color;
		mLockShapView.changeBorderColor(color);
	}

	@Override
	public void showDigitNum(boolean isShowDigit) {
		isPictureChanged = true;
		pictureShowDigit = isShowDigit;
		mLockShapView.showDigit(isShowDigit);
	}

	@Override
	public void showShadow(boolean isShowShadow) {
		isPictureChanged = true;
		pictureShowShadow = isShowShadow;
		mLockShapView.showShadow(isShowShadow);
	}

	@Override
	public void showBorder(boolean isShowBorder) {
		isPictureChanged = true;
		pictureShowBorder = isShowBorder;
		mLockShapView.showBorder(isShowBorder);
	}

	@Override
	public void setBorderAlph(int borderAlph) {
		isPictureChanged = true;
		pictureBorderAlph = borderAlph;
		mLockShapView.setBorderAlph(borderAlph);
	}

	@Override
	public void showAnimation(boolean isShowAnimation) {
		// Only stored: the preview is not updated and isPictureChanged is left alone.
		pictureShowAnimation = isShowAnimation;
	}

	@Override
	public void setPictureScale(float scale) {
		// Updates the preview but does not set isPictureChanged, so a scale-only change is saved
		// as a preference without re-saving the bitmap unless the mask file is missing.
		pictureScale = scale;
		mLockShapView.setScale(scale);
	}
}
