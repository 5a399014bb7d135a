/*
 * Edits the look of the picture-based lock screen: shape, border color and opacity, shadow, border
 * and digit visibility, and picture scale, shown live on a LockStylePPictureShapeView preview.
 * onCreate reads every setting from AppPrefs into public fields and applies them to the preview.
 * The shape and color tabs and the setter callbacks change a field, the preview and changedFlag.
 * Pressing apply writes all fields back and then starts SaveSettingsTask on a background thread.
 * onActivityResult chains a picked image into CropPictureActivity, loads the cropped picture into
 * the preview, and passes a request-2 result back to the caller.
 */
package com.jalrilio.applock.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.jalrilio.applock.ui.LockStylePPictureShapeView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.fragment.ColorFragment;
import com.jalrilio.applock.ui.fragment.ShapeFragment;
import com.jalrilio.applock.ui.widget.dialog.DialogHelper;
import com.jalrilio.applock.util.IconUtils;

import java.util.ArrayList;
import java.util.UUID;

public class LockPPictureStyleActivity extends BaseActivity implements View.OnClickListener {

	private Toolbar toolbar;
	AppPrefs prefs;
	ViewPager viewPager;
	private TabLayout tabLayout;
	Handler handler = new Handler();
	Dialog progressDialog;
	DialogHelper styleHelper;
	int unlockStyle;
	private boolean fromOutcome;
	LockStylePPictureShapeView lovePreview;
	/**
	 * These public fields hold the working copy of the style; they are loaded in onCreate and
	 * written to prefs only by saveSettings.
	 */
	public int styleShape;
	public int borderColor;
	public int borderAlpha;
	public boolean showAnimation;
	public boolean showDigit;
	public boolean showShadow;
	public boolean showBorder;
	public float pictureScale;

	/**
	 * Set whenever this screen changes a style value or receives a new cropped picture.
	 */
	boolean changedFlag = false;

	private TextView hintView;

	private Button applyButton;

	private PictureStyleAdapter pagerAdapter;

	private ArrayList tabFragments = new ArrayList();

	private int wallpaperColor;

	private RecyclingImageView backgroundView;

	private Boolean showWallpaper = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_p_picture_style);

		// The intent is null-checked here before reading the extra that decides whether the self
		// lock is paused while this screen is open.
		if (getIntent() != null) {
			this.fromOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
			if (fromOutcome) {
				LockManager.getInstance().getSelfLock().stop();
			}
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		a(toolbar);

		prefs = new AppPrefs(this);

		styleHelper = new DialogHelper(this);

		unlockStyle = prefs.getInt("UNLOCK_STYLE", 0);

		showDigit = prefs.getBoolean("PICTURE_SHOW_DIGIT", true);
		showShadow = prefs.getBoolean("PPICTURE_SHOW_SHADOW", false);
		showBorder = prefs.getBoolean("PPICTURE_SHOW_BORDER", true);
		showAnimation = prefs.getBoolean("PPICTURE_SHOW_ANIMATION", false);
		// Defaults when nothing is saved: border opacity 100, shape 0, scale 1.2, and border color
		// -1, which as an ARGB int is opaque white.
		borderAlpha = prefs.getInt("PPICTURE_BORDER_ALPH", 100);
		styleShape = prefs.getInt("PPICTURE_STYLE_SHAPE", 0);
		pictureScale = prefs.getFloat("PPICTURE_PICTURE_SCALE", 1.2f);
		borderColor = prefs.getInt("PPICTURE_BORDER_COLOR", -1);

		tabFragments.add(ShapeFragment.newInstance());
		tabFragments.add(ColorFragment.newInstance());

		tabLayout = (TabLayout) findViewById(R.id.sliding_tabs_circlestyle);
		viewPager = (ViewPager) findViewById(R.id.pager);
		int[] ids = new int[] {
				R.drawable.style_shape_selector,
				R.drawable.style_color_selector
		};
		pagerAdapter = new PictureStyleAdapter(f(), tabFragments, ids, this);
		viewPager.setAdapter(pagerAdapter);

		tabLayout.setOnTabSelectedListener(new PPictureTabListener(LockPPictureStyleActivity.this));
		tabLayout.setupWithViewPager(viewPager);

		backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

		hintView = (TextView) findViewById(R.id.lockpicture_hint_tv);
		// Drawable alpha runs 0 to 255, so 90 leaves the hint background about 35 percent opaque.
		hintView.getBackground().setAlpha(90);

		applyButton = (Button) findViewById(R.id.button_apply);
		applyButton.setOnClickListener(this);

		viewPager.a(new PPicturePageListener(this));

		// wallpaper
		showWallpaper = prefs.getBoolean("IS_SHOW_WALLPAPER", true);
		wallpaperColor = prefs.getInt("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
		if (showWallpaper) {
			String path = IconUtils.getWallpaperPath(LockApplication.getContext());
			final Bitmap bitmap = ImageCache.getInstance(LockPPictureStyleActivity.this).getBitmap(path);
			if (bitmap != null) {
				backgroundView.setImageBitmap(bitmap);
			} else {
				Glide.with(LockPPictureStyleActivity.this).load(path)
						.signature(new StringSignature(UUID.randomUUID().toString()))
						.into(backgroundView);
			}

		} else {
			backgroundView.setImageResource(0);
			backgroundView.setBackgroundColor(wallpaperColor);
		}
		// picture view
		lovePreview = (LockStylePPictureShapeView) findViewById(R.id.love_locker);

		// Must run after the preview is found and the fields are loaded, so the preview opens
		// showing the saved style.
		applyToPreview();

		lovePreview.setOnLDigitListener(new PPictureDigitListener(this));

		// Setup Progress for screen saving
		View progressView = LayoutInflater.from(LockPPictureStyleActivity.this)
				.inflate(R.layout.view_progress, null);
		// A full-screen translucent dialog wrapping the progress layout; saveSettings shows it
		// before the background save starts.
		progressDialog = new Dialog(LockPPictureStyleActivity.this,
				android.R.style.Theme_Translucent_NoTitleBar);
		progressDialog.setContentView(progressView);

		// Default result for back or home exits; only a request-2 result in onActivityResult
		// replaces it.
		setResult(Activity.RESULT_CANCELED, getIntent());
	}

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

	/**
	 * Apply the current style settings to the preview view
	 */
	private void applyToPreview() {
		try {
			// Any exception or OutOfMemoryError from styling the preview is caught and dropped, so
			// onCreate carries on with the preview unstyled.
			lovePreview.setStyle(2, styleShape, showDigit,
					showShadow,
					showBorder, borderColor, borderAlpha, pictureScale);
		} catch (Exception | OutOfMemoryError e) {
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results arrive before onResume, so the self lock stopped here is started again by
		// onResume right after.
		LockManager.getInstance().getSelfLock().stop();
		try {
			// Request 16 carries a picked image; the same intent is reused to launch the crop
			// screen, which reports back as request 1.
			if (requestCode == 16
					&& resultCode == Activity.RESULT_OK
					&& data != null) {

				data.setClass(LockPPictureStyleActivity.this, CropPictureActivity.class);
				// The target file name is built from HIT_NUMBER; for example a stored "3" gives
				// "ppin_3.jpg", and a missing value gives "ppin_0.jpg".
				data.putExtra("UNLOCK_BITMAP_PATH", "ppin_"
						+ prefs.getString("HIT_NUMBER", "0")
						+ ".jpg");
				startActivityForResult(data, 1);

			} else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
				changedFlag = true;
				// The preview receives the HIT_NUMBER value itself, the same value used to name
				// the cropped file.
				String path = prefs.getString("HIT_NUMBER", "0");
				lovePreview.setPicture(path);
			} else if (requestCode == 2) {

				// Request 2 ends this screen, passing OK or CANCELED on to the caller; exceptions
				// in any branch are caught and the screen stays open.
				if (resultCode == Activity.RESULT_OK) {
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
		// Starts the self lock on every resume, whatever fromOutcome is.
		LockManager.getInstance().getSelfLock().start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_apply:
				saveSettings();
				// Recorded on each apply press, after the settings are written.
				Adjust.trackEvent(new AdjustEvent("3887rk"));
				break;

		}
	}

	private void saveSettings() {
		// The dialog is shown before the preferences are written and the thread starts.
		progressDialog.show();
		// Uses its own AppPrefs instance; showAnimation is written back unchanged, since nothing
		// in this screen changes it.
		AppPrefs prefs = new AppPrefs(this);
		prefs.putInt("PPICTURE_BORDER_COLOR", borderColor);
		prefs.putBoolean("PICTURE_SHOW_DIGIT", showDigit);
		prefs.putBoolean("PPICTURE_SHOW_SHADOW", showShadow);
		prefs.putBoolean("PPICTURE_SHOW_BORDER", showBorder);
		prefs.putInt("PPICTURE_STYLE_SHAPE", styleShape);
		prefs.putInt("PPICTURE_BORDER_ALPH", borderAlpha);
		prefs.putBoolean("PPICTURE_SHOW_ANIMATION", showAnimation);
		prefs.putFloat("PPICTURE_PICTURE_SCALE", pictureScale);
		// The rest of the save runs off the main thread in SaveSettingsTask, which is given this
		// activity.
		new Thread(new SaveSettingsTask(this)).start();

	}

	@Override
	protected void onDestroy() {
		// The preview is recycled and the reference dropped before the activity is torn down.
		if (lovePreview != null) {
			lovePreview.recycle();
			lovePreview = null;
		}
		super.onDestroy();
	}

	@Override
	public void onOptionToggle(boolean value) {

	}

	@Override
	public void setStyleShape(int styleShape) {
		this.changedFlag = true;
		this.styleShape = styleShape;
		lovePreview.setShape(styleShape);
	}

	@Override
	public void setStyleColor(int colorIndex) {
		this.changedFlag = true;
		// colorIndex indexes ColorPalette.COLOR_RES_IDS; the resolved color, not the index, is
		// what gets stored.
		this.borderColor = getResources().getColor(ColorPalette.COLOR_RES_IDS[colorIndex]);
		lovePreview.setBorderColor(borderColor);
	}

	@Override
	public void setShowShadow(boolean showShadow) {
		this.changedFlag = true;
		this.showShadow = showShadow;
		lovePreview.setShowShadow(showShadow);
	}

	@Override
	public void setShowBorder(boolean showBorder) {
		this.changedFlag = true;
		this.showBorder = showBorder;
		lovePreview.setShowBorder(showBorder);
	}

	@Override
	public void setBorderAlpha(int opacity) {
		this.changedFlag = true;
		this.borderAlpha = opacity;
		lovePreview.setBorderAlph(opacity);
	}

	@Override
	public void setPictureScale(float scale) {
		this.pictureScale = scale;
		lovePreview.setScale(scale);
	}

}
