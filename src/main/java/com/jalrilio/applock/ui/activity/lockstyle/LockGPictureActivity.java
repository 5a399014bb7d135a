/*
 * Lets the user pick a photo for the grid-picture lock screen, preview it over the lock wallpaper
 * or a solid color, choose a border color, and apply the result as the unlock style. onCreate
 * reads the stored settings (unlock style, grid color, whether a picture was added) and builds the
 * preview, the background and a single color tab. Tapping the add icon or the preview starts image
 * selection; onActivityResult forwards the pick to a crop screen and refreshes the preview when
 * the crop returns. The apply button runs SaveDataTask, which stores the color and, when needed,
 * writes the preview bitmap off the main thread, then routes to password setup or the result
 * screen. When launched with the "lockstyle_outcome" extra, the current app lock is switched off
 * and on across the lifecycle callbacks.
 */
package com.jalrilio.applock.ui.activity.lockstyle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
import com.jalrilio.applock.ui.LockStyleGPictureShapeView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.Titlebar;
import com.jalrilio.applock.ui.activity.CropGridPictureActivity;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.PictureStyleBaseActivity;
import com.jalrilio.applock.ui.fragment.PictureStyleColorFragment;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.ui.widget.lock.LockStyleData;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class LockGPictureActivity extends PictureStyleBaseActivity implements View.OnClickListener,
		Titlebar.OnTitleBarClickListener {

	/**
	 * Request code for the crop screen; onActivityResult uses it to tell a finished crop apart
	 * from the gallery pick and from password verification.
	 */
	public static final int RESULT_PICK_GPICTURE = 0x100;

	private LockStyleData mLockData;
	private ActionBar mActionBar;

	/**
	 * Stored unlock style. Values 1, 2, 4, 5 and 6 gate the ad refresh in onCreate, and 0 or 3
	 * always send the user to password setup after saving.
	 */
	private int mUnlockStyle;

	private BasedSharedPref mBasedSp;

	private ViewPager pager;
	private TabFragmentPagerAdapter mFragmentAdapter;
	private TabLayout mTabLayout;
	private Dialog mPDialog;
	private LockPatternUtil mLockUtil;
	/**
	 * Request code for LockNumberPasswordActivity, which is started from SaveDataTask; a RESULT_OK
	 * reply finishes this screen with RESULT_OK.
	 */
	public static final int REQUEST_VERIFY_PASSWORD = 1;
	private SharedDbManager mSharedDbManager;
	private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

	/**
	 * Grid border and digit color, starting from the "GRID_FONT_COLOR" pref with a default of -1
	 * (0xFFFFFFFF as ARGB). It is updated by changeBorderColor and only persisted by SaveDataTask.
	 */
	private int mGpictureColor;

	private RecyclingImageView mBackgroundView;

	private SaveDataTask mSaveDataTask;

	private boolean isShowStyleApplyAd;
	private ImageView mAddPreView;
	/**
	 * True when launched with "lockstyle_outcome"; it decides whether the lifecycle callbacks
	 * disable the app lock.
	 */
	private boolean isOutcome;
	/**
	 * Mirrors the "GRID_PICTURE_ADDED" pref; the apply button does nothing until this is true.
	 */
	private boolean isPictureAdded = false;
	private LockStyleGPictureShapeView mLockPreview;
	/**
	 * Set by a new crop or a color change. SaveDataTask rewrites the mask bitmap only when this is
	 * true or the mask file is missing.
	 */
	private boolean isPictureChanged = false;
	private boolean mIsShowWallpaper = true;
	private int mWallpaperColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
		}
		setContentView(R.layout.activity_lock_g_picture_style);

		// onPause re-enables the lock that is disabled here.
		isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
		if (isOutcome) {
			AppLockManager.getInstance().getCurrentAppLock().disable();
		}
		mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);

		mActionBar.setTitle(getResources().getText(R.string.gpicture_style));

		mSharedDbManager = SharedDbManager.getInstace();
		mSharedDbManager.init(LockApplication.getAppContext());

		mLockUtil = new LockPatternUtil(this);
		mBasedSp = BasedSharedPref.getInstance(getApplicationContext());
		// Integer.valueOf throws NumberFormatException if the stored value is null or not numeric,
		// so "UNLOCK_STYLE" must already hold a number.
		mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));

		mGpictureColor = mBasedSp.getIntPref("GRID_FONT_COLOR", -1);

		mLockData = LockStyleData.getInstance(LockApplication.getAppContext());

		isShowStyleApplyAd = mBasedSp.getBooleanPref("show_style_apply_ad", true);
		// The ad is refreshed here only for styles 1, 2, 4, 5 and 6; the apply branch in onClick
		// refreshes it for every other style.
		if (isShowStyleApplyAd && (mUnlockStyle == 1
				|| mUnlockStyle == 2
				|| mUnlockStyle == 4
				|| mUnlockStyle == 5
				|| mUnlockStyle == 6)) {
			LockApplication.mPolymerStyleAd.unregisterNativeView();
			LockApplication.mPolymerStyleAd.setPolymer();
		}

		mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
		mLockPreview = (LockStyleGPictureShapeView) findViewById(R.id.grid_locker);
		mAddPreView = (ImageView) findViewById(R.id.image_add);
		isPictureAdded = mBasedSp.getBooleanPref("GRID_PICTURE_ADDED", false);
		// With a picture already added, the add icon is hidden and the preview loads its bitmap.
		// Otherwise only the shape is drawn, and the add icon, sized to the preview, is the way to
		// pick a picture.
		if (isPictureAdded) {
			hideAddView();
			setLockView();
		} else {
			setLockViewWithoutLoadBitmap();
		}

		// Boolean.valueOf gives false for null or for any string other than "true"
		// (case-insensitive), so a missing entry shows the solid color.
		mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
		mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));

		if (mIsShowWallpaper) {
			String path = ComUtils.getLockerPath(LockApplication.getAppContext());
			// A cached wallpaper bitmap is used directly and blurred when the preference asks for
			// it; otherwise ViewUtils loads it into the view.
			Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
			boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();
			if (bm != null) {
				if (isWallpaperBlur) {
					bm = ImageUtils.BoxBlurFilter(bm);
				}
				mBackgroundView.setImageBitmap(bm);
			} else {
				ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
			}
		} else {
			// Clearing the image lets the background color show through.
			mBackgroundView.setImageResource(0);
			mBackgroundView.setBackgroundColor(mWallpaperColor);
		}

		mFragments.add(PictureStyleColorFragment.newInstance());
		// One tab icon per fragment; the adapter gets a single tab for the color fragment.
		int[] title = { R.drawable.style_color_selector };
		mFragmentAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments, title, this);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(mFragmentAdapter);

		mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_numstyle);
		mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				pager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		mTabLayout.setupWithViewPager(pager);

		Button okButton = (Button) findViewById(R.id.button_apply);
		okButton.setOnClickListener(this);

		View chooseView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
		mPDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		mPDialog.setContentView(chooseView);
		// Canceled is the default result, so leaving by back, home or the title bar reports
		// RESULT_CANCELED unless password verification sets OK first.
		LockGPictureActivity.this.setResult(RESULT_CANCELED, getIntent());
	}

	private void hideAddView() {
		if (mAddPreView != null) {
			mAddPreView.setVisibility(View.GONE);
		}

	}

	/**
	 * Draws the grid shape at scale 0.6 without a picture, then centers the add icon at the
	 * preview's reported width and height so it covers the grid. Any Exception or OutOfMemoryError
	 * is printed and ignored, leaving the views as they were.
	 */
	private void setLockViewWithoutLoadBitmap() {
		try {
			mLockPreview.setMyShapeViewWithoutLoadBitmap(0.6F,
					mLockData.gridBorderShape, mLockData.gridShowDigit, mLockData.gridShowBorder, mGpictureColor,
					mLockData.gridBorderAlph, mLockData.gridScale);
			mLockPreview.invalidate();

			RelativeLayout.LayoutParams preParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			preParams.height = mLockPreview.getViewHeight();
			preParams.width = mLockPreview.getmViewWidth();
			preParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			mAddPreView.setLayoutParams(preParams);

			mAddPreView.setImageResource(R.drawable.grid_add);
			mAddPreView.setOnClickListener(this);

		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used when a picture exists. It configures the shape, makes the preview itself the click
	 * target for picking a new image, and loads the bitmap through setLockPreView.
	 */
	private void setLockView() {
		try {
			mLockPreview.setMyShapeViewWithoutLoadBitmap(0.6F,
					mLockData.gridBorderShape, mLockData.gridShowDigit, mLockData.gridShowBorder, mGpictureColor,
					mLockData.gridBorderAlph, mLockData.gridScale);
			mLockPreview.setOnClickListener(this);

			setLockPreView();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reloads the picture bitmap, marks the view ready to draw and requests a redraw; also called
	 * after every successful crop.
	 */
	private void setLockPreView() {
		mLockPreview.reLoadNumberBitmap();
		mLockPreview.setmIsPrepare(true);
		mLockPreview.invalidate();
	}

	@Override
	protected void onPause() {
		// Turns the lock back on while leaving, pairing with the disable in onCreate and onResume.
		if (isOutcome) {
			AppLockManager.getInstance().getCurrentAppLock().enable();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When launched with the extra, the lock stays disabled while editing; otherwise it is
		// enabled on every resume.
		if (isOutcome) {
			AppLockManager.getInstance().getCurrentAppLock().disable();
		} else {
			AppLockManager.getInstance().getCurrentAppLock().enable();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			this.finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// Finishing without calling super keeps the result that onCreate or password verification
		// already set.
		this.finish();

	}

	/**
	 * Shape changes have no effect here; among the style callbacks, only changeBorderColor updates
	 * the preview.
	 */
	@Override
	public void changePictureShape(int shapIndex) {
	}

	/**
	 * colorIndex indexes AppConfig.TEXT_TEMPLATE_COLORID, and an index outside that array throws
	 * ArrayIndexOutOfBoundsException. The new color stays in memory until apply persists it.
	 */
	@Override
	public void changeBorderColor(int colorIndex) {
		isPictureChanged = true;
		int color = getResources().getColor(AppConfig.TEXT_TEMPLATE_COLORID[colorIndex]);
		mGpictureColor = color;
		mLockPreview.changeBorderColor(color);
	}

	@Override
	public void showDigitNum(boolean isShowDigit) {
	}

	@Override
	public void showBorder(boolean isShowBorder) {
	}

	@Override
	public void setBorderAlph(int borderAlph) {
	}

	@Override
	public void showAnimation(boolean isShowAnimation) {
	}

	@Override
	public void setPictureScale(float scale) {
	}

	@Override
	public void onBackButtonClick() {
		LockGPictureActivity.this.finish();
	}

	@Override
	public void onRightButtonClick() {

	}

	@Override
	public void showShadow(boolean isShowShadow) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The loaded preview and the add icon both start image selection; onActivityResult handles
		// the pick under ComUtils.RESULT_SELECT_IMAGE.
		case R.id.grid_locker:
		case R.id.image_add:
			ComUtils.selectImage(LockGPictureActivity.this);
			break;
		case R.id.button_apply:
			if (isPictureAdded) {
				if (isShowStyleApplyAd && mUnlockStyle != 1
						&& mUnlockStyle != 2
						&& mUnlockStyle != 4
						&& mUnlockStyle != 5
						&& mUnlockStyle != 6) {
					LockApplication.mPolymerStyleAd.unregisterNativeView();
					LockApplication.mPolymerStyleAd.setPolymer();
				}
				// Applying a picture style clears the theme style and theme wallpaper flags, which
				// are stored as strings.
				mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
				mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));

				// Saving runs in an AsyncTask so bitmap writing stays off the main thread. A new
				// task is created on each click because an AsyncTask instance can execute only
				// once.
				mSaveDataTask = new SaveDataTask();
				mSaveDataTask.execute((Void[]) null);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// onActivityResult runs before onResume, which sets the lock again according to the
		// launch extra, so this disable only covers the rest of this callback.
		AppLockManager.getInstance().getCurrentAppLock().disable();
		// Only OK results are handled, so a cancelled pick or crop leaves the preview unchanged.
		if (resultCode == Activity.RESULT_OK) {
			try {
				// Image picked from the gallery, forwarded to the crop screen
				if (requestCode == ComUtils.RESULT_SELECT_IMAGE && data != null) {
					// The selection intent, with its image data, is retargeted at the crop screen
					// and sent on.
					data.setClass(this, CropGridPictureActivity.class);
					this.startActivityForResult(data, RESULT_PICK_GPICTURE);
				} else if (requestCode == RESULT_PICK_GPICTURE) {
					// The first successful crop persists the added flag, removes the add icon and
					// makes the preview the click target for later picks.
					if (!isPictureAdded) {
						isPictureAdded = true;
						mBasedSp.putBooleanPref("GRID_PICTURE_ADDED", true);
						hideAddView();
						mLockPreview.setOnClickListener(this);
					}
					isPictureChanged = true;
					setLockPreView();
				} else if (requestCode == REQUEST_VERIFY_PASSWORD) {
					if (resultCode == Activity.RESULT_OK) {
						setResult(Activity.RESULT_OK, getIntent());
					} else {
						setResult(Activity.RESULT_CANCELED, getIntent());
					}
					this.finish();
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the preview's bitmaps and drops the reference before the activity is destroyed.
		if (mLockPreview != null) {
			mLockPreview.recycleBitmap();
			mLockPreview = null;
		}
		super.onDestroy();

	}

	private class SaveDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog covers the screen until onPostExecute dismisses it.
			mPDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			BasedSharedPref basedsp;
			try {
				basedsp = BasedSharedPref.getInstance(getApplicationContext());
				basedsp.putIntPref("GRID_FONT_COLOR", mGpictureColor);

				// Mask file for index "0". Because of the existence check, the first apply writes
				// the mask even when nothing was changed.
				File file = new File(ComUtils.getMaskGridNINPath(getApplicationContext(), String.valueOf(0)));
				if (isPictureChanged || !file.exists()) {
					mLockPreview.saveBitmap();
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mPDialog.dismiss();
			// Styles 0 and 3 always go to number password setup with style 6. Any other style goes
			// straight to the result screen and records unlock style 6 when a saved password
			// exists, and to password setup otherwise.
			if (mUnlockStyle == 0
					|| mUnlockStyle == 3) {
				Intent intent = new Intent(LockGPictureActivity.this, LockNumberPasswordActivity.class);
				intent.putExtra("trending_password_style", 6);
				LockGPictureActivity.this.startActivityForResult(intent, REQUEST_VERIFY_PASSWORD);
			} else {
				if (mLockUtil.savedPasswordExists()) {
					mSharedDbManager.updateSharedPreferences("UNLOCK_STYLE", String.valueOf(6));
					Intent intent = new Intent(LockGPictureActivity.this, LockStyleResultActivity.class);
					LockGPictureActivity.this.startActivity(intent);
					LockGPictureActivity.this.finish();
				} else {
					Intent intent = new Intent(LockGPictureActivity.this, LockNumberPasswordActivity.class);
					intent.putExtra("trending_password_style",
							6);
					LockGPictureActivity.this.startActivityForResult(intent, REQUEST_VERIFY_PASSWORD);
				}
			}

			// An Adjust event is tracked after every save, whichever branch ran above.
			AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN"
				);
			Adjust.trackEvent(event);
		}
	}

}
