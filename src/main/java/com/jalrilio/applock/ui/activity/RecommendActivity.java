/*
 * Confirmation screen shown after a theme is applied or a wallpaper is downloaded, selected by the
 * recommend_type extra. It offers a facebook share button that is always shown, line and
 * com.tencent.mm share buttons only when those packages are installed, and a rate row until
 * HAD_RATE_DIY is stored. It also shows a promo card for home.solo.launcher.free when that package
 * is absent. Because the window status bar is made translucent, a statusBar ImageView is painted
 * with a darkened theme primary color on API 19 and later.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ShareUtils;

public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "RecommendActivity";

	/**
	 * Intent extra key for the screen variant. A missing extra or missing intent falls back to
	 * RECOMMEND_APPLY.
	 */
	public static final String RECOMMEND_TYPE = "recommend_type";
	public static final int RECOMMEND_APPLY = 1;
	/**
	 * The only value that changes the layout: it swaps the saved message for the
	 * wallpaper-download text.
	 */
	public static final int RECOMMEND_WALLPAPER = 2;
	private BasedSharedPref mBasedSp;
    private ImageView mStatusBar;
	private Toolbar mToolbar;
	private int primaryColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		Window window = getWindow();
		// With a translucent status bar the content sits beneath it, so the statusBar view
		// supplies the visible bar color.
		window.setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mStatusBar = (ImageView) findViewById(R.id.statusBar);
		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		// status bar
		if (Build.VERSION.SDK_INT >= 19) {
			TypedValue typedValue = new TypedValue();
			getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
			// resolveAttribute with resolveRefs true leaves the final colorPrimary value in data.
			primaryColor = typedValue.data;
			mStatusBar.setImageDrawable(new ColorDrawable(darkenColor(primaryColor)));
		}

		setSupportActionBar(mToolbar);
		mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
		// get recommend type
		int recommendType = RECOMMEND_APPLY;
		Intent intent = getIntent();
		if (intent != null) {
			recommendType = intent.getIntExtra(RECOMMEND_TYPE, RECOMMEND_APPLY);
		}
		// layout
		if (recommendType == RECOMMEND_WALLPAPER) {
			((TextView) findViewById(R.id.save_tv)).setText(R.string.wallpaper_download_succeed);
		}
		findViewById(R.id.share_facebook).setOnClickListener(this);
		findViewById(R.id.share_facebook).setVisibility(View.VISIBLE);
		findViewById(R.id.button_ok).setOnClickListener(this);

		// The line and com.tencent.mm buttons get click listeners only when they are made visible.
		if (ComUtils.isAppInstalled(this,"jp.naver.line.android")){
			findViewById(R.id.share_line).setOnClickListener(this);
			findViewById(R.id.share_line).setVisibility(View.VISIBLE);
		}
		if (ComUtils.isAppInstalled(this, "com.tencent.mm")) {
			findViewById(R.id.share_weixin).setVisibility(View.VISIBLE);
			findViewById(R.id.share_weixin).setOnClickListener(this);
		}

		mBasedSp = BasedSharedPref.getInstance(getApplicationContext());
		// The rate row stays visible on every visit until the star is tapped once, which stores
		// HAD_RATE_DIY.
		boolean hasRatedDiy = mBasedSp.getBooleanPref("HAD_RATE_DIY", false);
		if(!hasRatedDiy){
			findViewById(R.id.rate_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.rate_star).setOnClickListener(this);
		}
		recommendSolo();

	}

	/**
	 * Scales the HSV value component by 0.8 and leaves hue and saturation alone, so a value of 1.0
	 * becomes 0.8. The rebuilt color is fully opaque.
	 */
	protected int darkenColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *=0.8f; // value component
		color =Color.HSVToColor(hsv);
		return color;
	}

	private void recommendSolo() {
		CardView layout = (CardView) findViewById(R.id.recommend_layout);
		// The promo card is shown only when the package is not installed. It hides the network
		// icon in favour of the local logo, and a tap calls ComUtils.recommendSolo.
		if(!ComUtils.isAppInstalled(this, "home.solo.launcher.free")){
			layout.setVisibility(View.VISIBLE);
			NetworkImageView iconView = (NetworkImageView) findViewById(R.id.app_logo);
			ImageView solo_logo = (ImageView) findViewById(R.id.app_logo_solo);
			TextView titleView = (TextView) findViewById(R.id.app_name);
			TextView descView = (TextView) findViewById(R.id.app_desc);
			iconView.setVisibility(View.GONE);
			titleView.setText(R.string.diy_solo);
			descView.setText(R.string.solo_desc);
			solo_logo.setVisibility(View.VISIBLE);
			layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ComUtils.recommendSolo(RecommendActivity.this);
				}
			});
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_line:
			// Line and com.tencent.mm shares pass the screenshot temp path. The facebook share
			// passes argument 0 instead.
			ShareUtils.startShareActivity(RecommendActivity.this, "jp.naver.line.android",
					ComUtils.getScreenShotTempPath(RecommendActivity.this));
			break;
		case R.id.share_weixin:
			ShareUtils.openWeiXinFriends(RecommendActivity.this, ComUtils.getScreenShotTempPath(this));
            break;
		case R.id.share_facebook:
			ShareUtils.openFaceBook(this,0);
            break;
		case R.id.rate_star:
			ComUtils.rateAndGaUpdate(this);
			// The flag is written after the rating call, so the rate row is hidden on the next
			// onCreate.
			mBasedSp.putBooleanPref("HAD_RATE_DIY", true);
			break;
		case R.id.button_ok:
			finish();
			break;

		default:
			break;
		}

	}
}
