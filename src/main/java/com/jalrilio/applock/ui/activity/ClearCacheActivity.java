/*
 * Shows a lock screen over the saved wallpaper or a plain colour, using whichever unlock style is
 * stored, and on success sends a clean-data broadcast and closes. onCreate reads preferences,
 * paints the background, then calls applyLockStyle. applyLockStyle picks one of four locker views,
 * falls back to the pattern locker when the password that style needs is missing, and attaches a
 * listener built with this activity. Only the locker picked there is ever assigned, and onDestroy
 * releases whichever one is non-null. sendCleanDataBroadcast sends the broadcast and finishes the
 * activity.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.ImageCache;
import com.jalrilio.applock.lockself.LockManager;
import com.jalrilio.applock.manager.ActivityStack;
import com.jalrilio.applock.prefs.AppPrefs;
import com.jalrilio.applock.ui.AdHelper;
import com.jalrilio.applock.ui.LockNumberView;
import com.jalrilio.applock.ui.LockPatternPictureView;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.ui.LockPictureView;
import com.jalrilio.applock.ui.LockScreenInputView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.dialog.DialogHelper;
import com.jalrilio.applock.utils.IconUtils;

import java.util.UUID;

public class ClearCacheActivity extends AppCompatActivity {
	/**
	 * Shared ActivityStack singleton; onCreate registers this activity in it right after the
	 * layout is set.
	 */
	private ActivityStack lockManager;
	private RecyclingImageView backgroundImage;
	private RelativeLayout styleLayout;
	private LockNumberView digitLocker;
	private LockPictureView digitPictureLocker;
	LockPatternPictureView patternPictureLocker;
	private LinearLayout confirmDigit, confirmPattern;
	private AdHelper lockConfig;
	private AppPrefs prefs;
	/**
	 * Holds the UNLOCK_STYLE preference: per the switch in applyLockStyle, 0 is pattern, 1 digit,
	 * 2 digit picture and 3 pattern picture. applyLockStyle may overwrite it with 0.
	 */
	private int lockStyle;
	private int wallpaperColor;
	/**
	 * When true the wallpaper file is drawn behind the locker; when false the background is filled
	 * with wallpaperColor instead.
	 */
	private Boolean showWallpaper = true;
	DialogHelper styleChecker;
	LockPatternView patternLocker;
	LinearLayout digitLinear;
	Animation translateAnim;
	Handler handler = new Handler();


	String imagePath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_clear_cache);

		this.backgroundImage = (RecyclingImageView) findViewById(R.id.clear_background_bg);
		// Disables LockManager's self lock before any locker view is built.
		LockManager.getInstance().getSelfLock().disable();

		this.lockManager = ActivityStack.getInstance();
		this.lockManager.addActivity(this);

		this.lockConfig = AdHelper.getInstance();

		prefs = new AppPrefs(LockApplication.getInstance());
		styleChecker = new DialogHelper(this);
		lockStyle = prefs.getInt("UNLOCK_STYLE", 0);

		showWallpaper = prefs.getBoolean("IS_SHOW_WALLPAPER", true);
		wallpaperColor = prefs.getInt("WALLPAPER_COLOR",
				Color.rgb(49, 109, 196));

		if (showWallpaper) {
			String path = IconUtils.getWallpaperPath(LockApplication.getInstance());

			// A bitmap that ImageCache already holds for this path is used as is; Glide is only
			// asked to load the file when the cache returns null.
			Bitmap bitMap = ImageCache.getInstance(this).getBitmap(path);
			if (bitMap == null) {
				// A fresh random signature on every load makes Glide's cache key unique, so the
				// wallpaper file is read again rather than an older cached copy being reused.
				Glide.with(this).load(path)
						.signature(new StringSignature(UUID.randomUUID().toString()))
						.into(backgroundImage);

			} else {
				backgroundImage.setImageBitmap(bitMap);
			}

		} else {

			// Resource id 0 clears any drawable, so the solid background colour set next is what
			// shows.
			backgroundImage.setImageResource(0);
			backgroundImage.setBackgroundColor(wallpaperColor);
		}
		// Runs last because it looks up views in the inflated layout and reads prefs and
		// styleChecker, which are both set above.
		applyLockStyle();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// applyLockStyle assigns only one of these four fields, so at most one release call runs;
		// nulling the field drops the reference to the view.
		if (null != patternLocker) {
			patternLocker.release();
			patternLocker = null;
		}
		if (null != digitLocker) {
			digitLocker.release();
			digitLocker = null;
		}
		if (null != digitPictureLocker) {
			digitPictureLocker.release();
			digitPictureLocker = null;
		}
		if (null != patternPictureLocker) {
			patternPictureLocker.release();
			patternPictureLocker = null;
		}
		super.onDestroy();
	}

	private void applyLockStyle() {
		// Styles 0 and 3 need a pattern password and styles 1 and 2 need a digit password; without
		// it the style drops to 0. For example, a stored 2 with no digit password becomes 0 and
		// shows the pattern locker. A stored 0 with no pattern password stays 0.
		if (lockStyle == 0 || lockStyle == 3) {
			if (!styleChecker.hasPatternPassword()) {
				lockStyle = 0;
			}
		}

		if (lockStyle == 1 || lockStyle == 2) {
			if (!styleChecker.hasDigitPassword()) {
				lockStyle = 0;
			}
		}

		// Any value outside 0 to 3 takes the default branch, which sets up the same pattern locker
		// as case 0.
		switch (lockStyle) {
		case 0:
			styleLayout = (RelativeLayout) findViewById(R.id.layout_lock_style_pattern);
			confirmPattern = (LinearLayout) findViewById(R.id.confirm_pattern);
			confirmPattern.setVisibility(View.VISIBLE);
			setupPatternLocker();
			break;
		case 1:
			styleLayout = (RelativeLayout) findViewById(R.id.layout_lock_style_digit);
			confirmDigit = (LinearLayout) findViewById(R.id.confirm_digit);
			confirmDigit.setVisibility(View.VISIBLE);
			setupDigitLocker();
			break;
		case 2:
			styleLayout = (RelativeLayout) findViewById(R.id.layout_lock_style_digit_picture);
			confirmDigit = (LinearLayout) findViewById(R.id.confirm_digit);
			confirmDigit.setVisibility(View.VISIBLE);
			setupDigitPictureLocker();
			break;
		case 3:
			styleLayout = (RelativeLayout) findViewById(R.id.layout_lock_style_pattern_picture);
			confirmDigit = (LinearLayout) findViewById(R.id.confirm_pattern);
			confirmDigit.setVisibility(View.VISIBLE);
			setupPatternPictureLocker();
			break;
		default:
			styleLayout = (RelativeLayout) findViewById(R.id.layout_lock_style_pattern);
			confirmPattern = (LinearLayout) findViewById(R.id.confirm_pattern);
			confirmPattern.setVisibility(View.VISIBLE);
			setupPatternLocker();
			break;
		}
	}

	private void setupPatternLocker() {
		styleLayout.setVisibility(View.VISIBLE);
		patternLocker = (LockPatternView) findViewById(R.id.pattern_locker);
		// Configures the view and then invalidates it so it redraws with the new settings before
		// the listener is attached.
		patternLocker.setup(true, 0.85f);
		patternLocker.invalidate();
		patternLocker
				.setOnPatternListener(new ClearPatternListener(this));
	}

	private void setupDigitLocker() {
		styleLayout.setVisibility(View.VISIBLE);
		digitLinear = (LinearLayout) findViewById(R.id.digit_linear);
		translateAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
		digitLocker = (LockNumberView) findViewById(R.id.digit_locker);
		// The digit colour comes from DIGIT_COLOR and defaults to white when the key is absent;
		// the shape resource id defaults to 0.
		digitLocker.setup(prefs.getInt("DIGIT_COLOR", getResources()
				.getColor(android.R.color.white)),0.8f);
		digitLocker.setShapeResId(prefs.getInt("DIGIT_SHAPE_RESID", 0));
		digitLocker
				.setOnDigitListener(new ClearDigitListener(this));
	}

	private void setupDigitPictureLocker() {
		styleLayout.setVisibility(View.VISIBLE);
		digitLinear = (LinearLayout) findViewById(R.id.digit_linear_dp);
		translateAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
		digitPictureLocker = (LockPictureView) findViewById(R.id.digit_picture_locker);
		// PICTURE_PICTURE_SCALE and PICTURE_FONT_COLOR are the keys that
		// LockDPictureStyleActivity.savePictureStyle writes. When they are absent this falls back
		// to a scale of 1.0 and white.
		digitPictureLocker.setup(2, 0.8f, prefs.getFloat("PICTURE_PICTURE_SCALE", 1.0f), prefs.getInt("PICTURE_FONT_COLOR",Color.WHITE), true);
		digitPictureLocker
				.setOnPictureListener(new ClearPictureListener(this));
	}

	// Marks the first filledCont of the four input dots as filled.
	private void setFilledCount(int filledCont) {
		LockScreenInputView lockScreenInputView;
		// Needs digitLinear, which only the two digit setups assign, to hold at least four
		// LockScreenInputView children. For example, filledCont 2 marks children 0 and 1 and
		// clears 2 and 3; 0 clears all four, and 4 or more fills all four.
		for (int i = 0; i < 4; i++) {
			lockScreenInputView  = (LockScreenInputView) digitLinear.getChildAt(i) ;
			
			if (i < filledCont) {
				lockScreenInputView.setmHasPut(true);
			} else {
				lockScreenInputView.setmHasPut(false);
			}
		}

	}

	private void setupPatternPictureLocker() {
		styleLayout.setVisibility(View.VISIBLE);
		patternPictureLocker = (LockPatternPictureView) findViewById(R.id.pattern_picture_locker);
		// The scale is read from its own PPICTURE_PICTURE_SCALE key and defaults to 1 when absent.
		patternPictureLocker.setup(0.6f,prefs.getFloat("PPICTURE_PICTURE_SCALE", 1f), true);
		patternPictureLocker
				.setOnPatternListener(new ClearPatternPictureListener(this));
	}

	/**
	 * Package-private so other classes in this package can call it. The broadcast only reaches
	 * receivers whose filter lists this exact action string. finish runs right after sending, so
	 * the screen closes without waiting for any receiver.
	 */
	final void sendCleanDataBroadcast() {

		Intent intent = new Intent();
		intent.setAction("com.jalrilio.applock.CleanDataReceiver");
		sendBroadcast(intent);
		finish();
	}

}
