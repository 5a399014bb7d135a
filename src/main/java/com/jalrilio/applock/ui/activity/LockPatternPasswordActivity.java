/*
 * Runs a two-draw setup for a new unlock pattern. The first draw must have at least four cells,
 * and a second matching draw saves it through LockPatternUtil, records the unlock style in
 * SharedDbManager and opens LockStyleResultActivity. Both pattern views report completed draws to
 * the same updateStage state machine. updateStage steps through Stage values and uses a delayed
 * Runnable on a Handler to wipe the drawn path. Theme flags read in onCreate choose the style and
 * background, and onStop clears them unless they were already true. With the lockstyle_outcome
 * extra, the app's own lock is disabled in onCreate and re-enabled in onPause.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.LockPatternPictureView;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.dialogfragment.QuestionDialog;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.ThemeResourcesUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Screen where the user draws a new unlock pattern twice. passwordStyle picks the view: 0 shows
 * the plain pattern view and 3 the picture view, while any other value leaves both hidden.
 */
public class LockPatternPasswordActivity extends BaseActivity implements
		View.OnClickListener, QuestionDialog.OnDialogOkClick {

	/**
	 * Source of the picture-view scale and the plain wallpaper colour.
	 */
	private BasedSharedPref mBasedSp;
	private GlobalSize mGlobalSize;
	private static final String TAG = "LockPatternPasswordActivity";
	private LockPatternUtil mLockUtil;

	/**
	 * First accepted draw as a patternToString string; null until a draw of four or more cells is
	 * accepted, and reset to null on a mismatch, a too-short draw or the reset button.
	 */
	private String mChosenPattern;

	private TextView mButtonReset;

	private RecyclingImageView mBackgroundView;

	/**
	 * Starts empty and is replaced by the theme list in setBackground.
	 */
	private ArrayList<String> mPackageNames = new ArrayList<String>();

	/**
	 * Starts as NONE so the updateStage(null) call at the end of onCreate moves the screen to
	 * NeedToInput.
	 */
	private Stage mUiStage = Stage.NONE;

	/**
	 * Starts from the trending_password_style extra and is replaced by THEME_PREVIEW_UNLOCK_STYLE
	 * when the theme flag is set; finishSetting stores it as UNLOCK_STYLE.
	 */
	private int passwordStyle;
	private TextView mPatternTip;
	private boolean mIsShowWallpaper = true;
	private int mWallpaperColor;
	private Toolbar mToolbar;

	/**
	 * The isApply flags are read after the theme extra may force them true, so they drive this
	 * screen's style and background.
	 */
	private boolean isApplyThemeStyle = false;
	private boolean isApplyThemeWallpaper = false;
	/**
	 * The isKeep flags are read before that forcing, so they hold the state from before this
	 * screen and decide whether onStop clears the flags.
	 */
	private boolean isKeepThemeStyle = false;
	private boolean isKeepThemeWallpaper = false;
	private LockPatternView mLockPattern;
	private LockPatternPictureView mLockPatternPicture;
	private String mExtraContent;
	/**
	 * Set from the lockstyle_outcome extra; pairs the lock disable in onCreate with the enable in
	 * onPause.
	 */
	private boolean isOutcome;
	private ThemeDbManager mThemeDbManager;
	private SharedDbManager mSharedDbManager;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From Lollipop on, the window draws behind both system bars with a transparent status
		// bar; KitKat gets translucent bars through flags instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(
					R.color.app_lock_transparent_color));
			window.setNavigationBarColor(getResources().getColor(
					R.color.app_lock_semitransparent_color));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			getWindow()
					.addFlags(
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		setContentView(R.layout.activity_lock_pattern);
		// Must be initialised before any selectSharedPreferences call below.
		mSharedDbManager = SharedDbManager.getInstace();
		mSharedDbManager.init(LockApplication.getAppContext());
		if (getIntent() != null) {
			passwordStyle = getIntent().getIntExtra("trending_password_style",
					0);
			isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
			if (isOutcome) {
				AppLockManager.getInstance().getCurrentAppLock().disable();
			}
			// Boolean.valueOf gives true only for the string "true" ignoring case, so a null or
			// missing value reads as false.
			isKeepThemeStyle = Boolean
					.valueOf(mSharedDbManager
							.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
			isKeepThemeWallpaper = Boolean
					.valueOf(mSharedDbManager
							.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));
			LogWrapper.d(TAG, "isKeepThemeWallpaper = " + isKeepThemeWallpaper);
			mExtraContent = getIntent().getStringExtra(
					"extra_theme_start_activity");
			LogWrapper.d(TAG, "mExtraContent = " + mExtraContent);
			// The theme launch marker forces both theme flags true before isApplyThemeStyle and
			// isApplyThemeWallpaper are read below.
			if (!TextUtils.isEmpty(mExtraContent)
					&& mExtraContent.equals("extra_theme_start_activity_content")) {
				AppLockManager.getInstance().getCurrentAppLock().disable();
				mSharedDbManager.updateSharedPreferences(
						"IS_APPLY_THEME_STYLE",
						String.valueOf(true));
				mSharedDbManager.updateSharedPreferences(
						"IS_APPLY_THEME_WALLPAPER",
						String.valueOf(true));
			}
		}
		mGlobalSize = GlobalSize.getInstance();
		mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		mLockUtil = new LockPatternUtil(getApplicationContext());
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		mToolbar.setTitleTextColor(getResources().getColor(
				android.R.color.white));
		mButtonReset = (TextView) findViewById(R.id.button_linear);
		mButtonReset.setOnClickListener(this);

		mLockPattern = (LockPatternView) findViewById(R.id.pattern_locker);
		mLockPatternPicture = (LockPatternPictureView) findViewById(R.id.pattern_picture_locker);
		isApplyThemeStyle = Boolean
				.valueOf(mSharedDbManager
						.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
		isApplyThemeWallpaper = Boolean
				.valueOf(mSharedDbManager
						.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));
		LogWrapper.d(TAG, "isApplyThemeWallpaper = " + isApplyThemeWallpaper);

		if (isApplyThemeStyle) {
			SharedDbManager shareDbManager = SharedDbManager.getInstace();
			shareDbManager.init(LockApplication.getAppContext());
			// Only in the theme flow, the preview's stored style overrides the intent extra.
			passwordStyle = Integer.valueOf(shareDbManager
					.selectSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE"));
		}

		// Style 0 shows the plain grid at 0.85 scale; style 3 shows the picture grid at 0.65 with
		// the user's stored picture scale, defaulting to 1.0.
		if (passwordStyle == 0) {
			mLockPattern.setVisibility(View.VISIBLE);
			mLockPattern.resetPatternColor();
			mLockPattern.reloadPattern(false, (float) 0.85);
			mLockPattern.invalidate();
		} else if (passwordStyle == 3) {
			mLockPatternPicture.setVisibility(View.VISIBLE);
			mLockPatternPicture
					.setMyView((float) 0.65, mBasedSp.getFloatPref(
							"PPICTURE_PICTURE_SCALE", 1.0f),
							true);
		}

		mPatternTip = (TextView) findViewById(R.id.pattern_tip);
		mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

		// Starting a draw cancels any pending path clear, so a wipe scheduled by the last draw
		// cannot erase the new one.
		mLockPattern.setOnPatternListener(new LockPatternView.OnPatternListener() {

			@Override
			public void onPatternStart() {
				mPatternTip.setText(getResources().getString(
						R.string.app_setup_release_finger));
				mHandler.removeCallbacks(cleanRunnable);
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				// Only a completed draw advances the stage.
				updateStage(pattern);
			}
		});

		mLockPatternPicture
				.setOnPatternListener(new LockPatternPictureView.OnPatternListener() {

					@Override
					public void onPatternStart() {
						mPatternTip.setText(getResources().getString(
								R.string.app_setup_release_finger));
						mHandler.removeCallbacks(cleanRunnable);
					}

					@Override
					public void onPatternCleared() {
					}

					@Override
					public void onPatternCellAdded(
							List<LockPatternView.Cell> pattern) {
					}

					@Override
					public void onPatternDetected(
							List<LockPatternView.Cell> pattern) {
						updateStage(pattern);
					}
				});

		mIsShowWallpaper = Boolean
				.valueOf(mSharedDbManager
						.selectSharedPreferences("IS_SHOW_WALLPAPER"));
		// Falls back to rgb(49, 109, 196) when no colour is stored.
		mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR",
				Color.rgb(49, 109, 196));
		setBackground();
		// With the stage at NONE and no chosen pattern, this clears both grids and asks for the
		// first draw.
		updateStage(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (isOutcome) {
			AppLockManager.getInstance().getCurrentAppLock().enable();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// Leaves via Home without setting a result.
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void updateStage(List<LockPatternView.Cell> pattern) {
		// Reached only with a null pattern, from onCreate or the reset button.
		if (mUiStage == Stage.NONE) {
			if (mChosenPattern == null) {
				mUiStage = Stage.NeedToInput;
				mPatternTip.setText(R.string.draw_pattern);
				mLockPattern.clearPattern();
				mLockPatternPicture.clearPattern();
			}
		} else if (mUiStage == Stage.NeedToInput) {
			// The string is taken before the length check and dropped again if the draw is too
			// short.
			mChosenPattern = LockPatternUtil.patternToString(pattern);
			// Example: a three-cell draw shows the dots tip and stays in NeedToInput, while a
			// four-cell draw moves to NeedToConfirm.
			if (pattern.size() < 4) {
				mPatternTip.setText(getResources().getString(
						R.string.app_setup_dots));
				mChosenPattern = null;
				mLockPattern
						.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternPicture
						.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
				mUiStage = Stage.NeedToInput;
				// The Wrong display stays visible until cleanRunnable runs 800 ms later.
				cleanPath();
			} else {
				mPatternTip.setText(R.string.draw_pattern_again);
				mUiStage = Stage.NeedToConfirm;
				cleanPath();
			}
		} else if (mUiStage == Stage.NeedToConfirm) {
			// TextUtils.equals compares the two strings and treats two nulls as equal.
			if (TextUtils.equals(mChosenPattern,
					LockPatternUtil.patternToString(pattern))) {
				// finishSetting starts the result screen and finishes, and the tip and stage are
				// then set on the closing activity.
				finishSetting();
				mPatternTip.setText(R.string.app_setup_release_finger);
				mUiStage = Stage.Over;
			} else {
				mPatternTip.setText(R.string.app_setup_patterns);
				mChosenPattern = null;
				mLockPattern
						.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				mLockPatternPicture
						.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
				mUiStage = Stage.NeedToInput;
				cleanPath();
			}
		} else if (mUiStage == Stage.Over) {
			mChosenPattern = null;
			mUiStage = Stage.NeedToInput;
			mPatternTip.setText(R.string.draw_pattern);
			mLockPattern.clearPattern();
			mLockPatternPicture.clearPattern();
		}
	}

	/**
	 * Created on the thread that builds the activity, so cleanRunnable runs on that thread's
	 * looper.
	 */
	private Handler mHandler = new Handler();
	// Clears the drawn path on both pattern views
	private Runnable cleanRunnable = new Runnable() {

		@Override
		public void run() {
			if (mLockPattern != null) {
				mLockPattern.clearPattern();
			}
			if (mLockPatternPicture != null) {
				mLockPatternPicture.clearPattern();
			}
		}
	};

	/**
	 * Wipes both grids after 800 ms unless a new draw starts first.
	 */
	private void cleanPath() {
		mHandler.postDelayed(cleanRunnable, 800);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The launching intent comes back as RESULT_OK only after a confirmed pattern;
			// otherwise the default result is left.
			if (mUiStage == Stage.Over) {
				setResult(Activity.RESULT_OK, getIntent());
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Restarts from NONE, which updateStage immediately turns into NeedToInput.
		case R.id.button_linear:
			mChosenPattern = null;
			mUiStage = Stage.NONE;
			updateStage(null);
			break;
		// Runs finishSetting with whatever is chosen; if nothing is, saving is skipped but the
		// style is still stored.
		case R.id.positive_button:
			finishSetting();
			break;
		}
	}

	@Override
	public void onOkClick(int position) {
		// Closes the screen when the dialog's OK is pressed.
		finish();

	}

	private void finishSetting() {
		// Day of the month; for example, day 12 against a stored mark of 11 sends RATE_RECEIVE if
		// the app has not been rated.
		int day = Calendar.getInstance().get(Calendar.DATE);
		AppLockerPreference helper = new AppLockerPreference(
				LockApplication.getAppContext());
		int dayMark = helper.getDayMark();

		if (mBasedSp.getBooleanPref("is_app_rate", false) == false
				&& day != dayMark) {
			Intent i1 = new Intent("RATE_RECEIVE");
			sendBroadcast(i1);
		}

		// Saves only a non-empty pattern, turned back into cells.
		if (!TextUtils.isEmpty(mChosenPattern)) {
			mLockUtil.saveLockPattern(LockPatternUtil
					.stringToPattern(mChosenPattern));
		}
		if (passwordStyle == 0) {
			mSharedDbManager.updateSharedPreferences(
					"UNLOCK_STYLE", String.valueOf(0));
		} else if (passwordStyle == 3) {
			mSharedDbManager.updateSharedPreferences(
					"UNLOCK_STYLE", String.valueOf(3));
		}
		// Outside the theme flow, any passwordStyle value is stored. In the theme flow, only 0 or
		// 3 are written by the branches above.
		if (!isApplyThemeStyle) {
			mSharedDbManager.updateSharedPreferences(
					"UNLOCK_STYLE",
					String.valueOf(passwordStyle));
		}
		Intent intent = new Intent(this, LockStyleResultActivity.class);
		// Passes the theme marker on when this screen ran in the theme flow.
		if (isApplyThemeStyle) {
			intent.putExtra("extra_theme_start_activity",
					"extra_theme_start_activity_content");
		}
		startActivity(intent);
		finish();
	}

	/**
	 * Steps of the setup that updateStage moves through.
	 */
	public enum Stage {
		NONE,

		NeedToInput,

		NeedToConfirm,

		Retry,

		Over
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears each theme flag unless it was already true before this screen forced it.
		if (!isKeepThemeStyle) {
			mSharedDbManager.updateSharedPreferences(
					"IS_APPLY_THEME_STYLE",
					String.valueOf(false));
		}
		if (!isKeepThemeWallpaper) {
			mSharedDbManager.updateSharedPreferences(
					"IS_APPLY_THEME_WALLPAPER",
					String.valueOf(false));
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the views' bitmaps and nulls the fields, so cleanRunnable skips the views if it
		// fires after destruction.
		if (mLockPatternPicture != null) {
			mLockPatternPicture.recycleBitmap();
			mLockPatternPicture = null;
		}
		if (mLockPattern != null) {
			mLockPattern.recycle();
			mLockPattern = null;
		}
		super.onDestroy();
	}

	private void setBackground() {
		LogWrapper.d(TAG, "setBackground");
		if (isApplyThemeWallpaper) {
			try {
				// The stored position is 1-based, so position 1 selects index 0 of the theme list.
				int theme_position = Integer.valueOf(mSharedDbManager
						.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));
				mThemeDbManager = ThemeDbManager.getInstace();
				mThemeDbManager.init(LockApplication.getAppContext());
				mPackageNames = mThemeDbManager.selectAllTheme();
				String packageName = mPackageNames.get(theme_position - 1);
				Context mThemeContext = createPackageContext(packageName,
						CONTEXT_IGNORE_SECURITY);
				// The load target is empty, so the theme package's theme_background drawable is
				// shown as the placeholder.
				Glide.with(this)
						.load("")
						.placeholder(
								ThemeResourcesUtils.getDrawable(mThemeContext,
										packageName, "theme_background"))
						.into(mBackgroundView);

			} catch (Exception e) {
				// On any failure, such as a missing package or a bad position, the background
				// stays unchanged.
				e.printStackTrace();
			}
		} else if (mIsShowWallpaper) {
			String lockerPath = ComUtils
					.getLockerPath(LockApplication.getAppContext());
			// A cached wallpaper bitmap is used directly and blurred first if blur is enabled;
			// otherwise ViewUtils loads it.
			Bitmap bm = BitmapCacheManager.getInstance(this)
					.getBitmapFromMemCache(lockerPath);
			boolean isBlur = new AppLockerPreference(
					LockApplication.getAppContext()).isWallpaperBlur();
			if (bm != null) {
				if (isBlur)
					bm = ImageUtils.BoxBlurFilter(bm);
				mBackgroundView.setImageBitmap(bm);
			} else {
				ViewUtils.loadViewBlurWallpaper(this, isBlur, lockerPath,
						mBackgroundView);
			}

		} else {
			// Drops any image so the solid stored colour shows through.
			mBackgroundView.setImageResource(0);
			mBackgroundView.setBackgroundColor(mWallpaperColor);
		}
	}
}
