/*
 * Lets the user style a picture-based lock screen. onCreate loads the saved appearance settings
 * from preferences into the public picture fields and draws them on a LockStylePPictureShapeView
 * preview, shown over the wallpaper or a solid color. The overridden change methods then update
 * those fields and the preview together. Tapping a digit on the preview starts image selection,
 * and the chosen image goes through CropPictureActivity before being reloaded into that digit.
 * Apply writes the fields back to preferences and saves the mask bitmap on a worker thread, then
 * either shows the result screen or opens pattern password setup. The current app lock is disabled
 * or enabled in onResume, onPause and onActivityResult depending on the lockstyle_outcome extra.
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
import com.jalrilio.applock.ui.LockStylePPictureShapeView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.activity.CropPictureActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.PictureStyleBaseActivity;
import com.jalrilio.applock.ui.fragment.PictureStyleColorFragment;
import com.jalrilio.applock.ui.fragment.PictureStyleShapesFragment;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

public class LockPPictureStyleActivity extends PictureStyleBaseActivity implements View.OnClickListener {

    /**
     * Alpha for the hint background's Drawable.setAlpha, whose range is 0 to 255, so 90 leaves it
     * roughly 35% opaque.
     */
    public static final int ALPHA_HINT_TV = 90;

    private static final String TAG = "LockDPictureStyleActivity";

    /**
     * Request code for CropPictureActivity; an OK result means the crop for the digit in
     * HIT_NUMBER is ready.
     */
    public static final int RESULT_PICK_NUMBER = 0x01;

    /**
     * Request code for LockPatternPasswordActivity; whatever result comes back, this activity
     * passes it on and finishes.
     */
    public static final int RESULT_SET_PASSWORD = 0x02;

    private Toolbar mToolbar;

    private TabLayout mTabLayout;

    private ViewPager mPager;

    private TabFragmentPagerAdapter mFragmentAdapter;

    /**
     * Set by the shape, border color, shadow, border and alpha changes and by a successful crop.
     * applyStyle reads it to decide whether the mask file must be rewritten. Scale and animation
     * changes do not set it.
     */
    private boolean isPictureChanged = false;

    private TextView mLockPictureHintTV;

    private LockStylePPictureShapeView mLockShapView;

    private RecyclingImageView mBackgroundView;

    private Button mApplyButton;

    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    private SharedDbManager mSharedDbManager;

    private BasedSharedPref mBasedPref;

    private LockPatternUtil mLockUtil;

    /**
     * Parsed from the UNLOCK_STYLE string. Whether it is 0 or 3 picks the ad path in onCreate and
     * onClick and the navigation path after apply.
     */
    private int mUnlockStyle;

    private int mWallpaperColor;

    private boolean isShowStyleApplyAd;

    /**
     * These public picture fields mirror preference keys: onCreate loads them, the change methods
     * edit them, and applyStyle persists them.
     */
    public int pictureBorderShape;

    public int pictureFontColor;

    public boolean pictureShowDigit;

    public boolean pictureShowShadow;

    public boolean pictureShowBorder;

    public boolean pictureShowAnimation;

    public float pictureScale;

    public int pictureBorderAlph;

    private Handler mHandler = new Handler();

    private Dialog mPDialog;

    private boolean mIsShowWallpaper = true;

    /**
     * True when the lockstyle_outcome extra is set. The current app lock then stays disabled while
     * this screen is in front and is enabled again in onPause.
     */
    private boolean isOutcome;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor needs API 21. It only takes effect once the translucent flags are
        // cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added, and the layout flags let content
        // draw behind the bars.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }
        setContentView(R.layout.activity_lock_p_picture_style);
        if (getIntent() != null) {
            isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
            if (isOutcome) {
                AppLockManager.getInstance().getCurrentAppLock().disable();
            }
        }
        mToolbar  = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());
        mBasedPref = BasedSharedPref.getInstance(getApplicationContext());
        mLockUtil = new LockPatternUtil(this);

        // Integer.valueOf throws NumberFormatException if the stored value is null or not numeric,
        // which would stop onCreate here.
        mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
        // Each key and default must match the keys written in applyStyle, so the next launch
        // restores what was applied.
        pictureShowDigit = mBasedPref.getBooleanPref("PICTURE_SHOW_DIGIT", true);
        pictureShowShadow = mBasedPref.getBooleanPref("PPICTURE_SHOW_SHADOW", false);
        pictureShowBorder = mBasedPref.getBooleanPref("PPICTURE_SHOW_BORDER", true);
        pictureShowAnimation = mBasedPref.getBooleanPref("PPICTURE_SHOW_ANIMATION", false);
        pictureBorderAlph = mBasedPref.getIntPref("PPICTURE_BORDER_ALPH", 100);
        pictureBorderShape = mBasedPref.getIntPref("PPICTURE_STYLE_SHAPE", 0);
        pictureScale = mBasedPref.getFloatPref("PPICTURE_PICTURE_SCALE", 1.2f);
        // The default of -1 is the ARGB int 0xFFFFFFFF, opaque white.
        pictureFontColor = mBasedPref.getIntPref("PPICTURE_BORDER_COLOR", -1);
        isShowStyleApplyAd = mBasedPref.getBooleanPref("show_style_apply_ad", true);
        // onCreate prepares the style ad only for styles 0 and 3, and onClick only for the other
        // styles, so when isShowStyleApplyAd is on exactly one of the two places runs it.
        if (isShowStyleApplyAd) {
            if (mUnlockStyle == 0
                || mUnlockStyle == 3) {

                LockApplication.mPolymerStyleAd.unregisterNativeView();

                LockApplication.mPolymerStyleAd.setPolymer();
            }
        }
        // Fragment order must match the icon array order given to the adapter: shapes is tab 0 and
        // color is tab 1.
        mFragments.add(PictureStyleShapesFragment.newInstance());
        mFragments.add(PictureStyleColorFragment.newInstance());
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_circlestyle);
        mPager = (ViewPager) findViewById(R.id.pager);
        mFragmentAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments, new int[]{
                        R.drawable.style_shape_selector,
                        R.drawable.style_color_selector
        }, this);

        mPager.setAdapter(mFragmentAdapter);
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
        // Boolean.valueOf gives false for null or for any string other than "true" (case ignored),
        // so a missing setting falls back to the solid color.
        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        mWallpaperColor = mBasedPref.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
        if (mIsShowWallpaper) {
            String path = ComUtils.getLockerPath(LockApplication.getAppContext());
            // On a memory cache hit the cached bitmap is used, and blurred here on the main thread
            // if needed. On a miss ViewUtils loads it from the path into the view.
            Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
            boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext())
                .isWallpaperBlur();
            if (bm != null) {
                if (isWallpaperBlur) {
                    bm = ImageUtils.BoxBlurFilter(bm);
                }
                mBackgroundView.setImageBitmap(bm);
            } else {
                ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
            }
        } else {
            // Clearing the image resource lets the background color show through.
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }
        mLockShapView = (LockStylePPictureShapeView) findViewById(R.id.love_locker);
        // Any Exception or OutOfMemoryError from configuring the preview is caught, so the
        // activity keeps running with the preview left as it was.
        setLockShapView();
        mLockShapView.setOnLDigitListener(new LockStylePPictureShapeView.OnLDigitListener() {

            @Override
            public void onLDigitDetected(String digit) {
                // 数字结果处理
                if (!TextUtils.isEmpty(digit)) {
                    // An empty digit is ignored. Otherwise the digit is stored under HIT_NUMBER,
                    // and onActivityResult later reads it to name the cropped file; for example,
                    // digit "5" becomes ppin_5.jpg.
                    mLockShapView.resetDigit();
                    mBasedPref.putStringPref("HIT_NUMBER", digit);
                    ComUtils.selectImage(LockPPictureStyleActivity.this);
                    mSharedDbManager.updateSharedPreferences("IS_UNLOCK_PHOTO",
                            String.valueOf(true));
                }
            }
        });

        // Full-screen translucent progress dialog, shown while applyStyle saves and dismissed from
        // the main-thread post.
        View chooseView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
        mPDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mPDialog.setContentView(chooseView);
        // Canceled is the default result, so leaving by back or home reports it. Only the password
        // branch of onActivityResult replaces it.
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onPause() {
        // Pairs with the disable in onResume so that an outcome launch does not leave the lock off
        // once this screen stops being in front.
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int id = item.getItemId();
        // The home case finishes but still falls through to super, which returns its usual value.
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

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

    private void setLockShapView() {
        try {
            mLockShapView.setMyShapeView(2, pictureBorderShape, pictureShowDigit, pictureShowShadow,
                    pictureShowBorder, pictureFontColor, pictureBorderAlph, pictureScale);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result, before onResume re-enables the lock unless this is an outcome.
        AppLockManager.getInstance().getCurrentAppLock().disable();
        try {
            if (requestCode == ComUtils.RESULT_SELECT_IMAGE && resultCode == RESULT_OK
                    && null != data) {
                // The returned intent, which holds the picked image's data, is reused and
                // retargeted to the crop screen along with the output file name for the tapped
                // digit.
                data.setClass(LockPPictureStyleActivity.this, CropPictureActivity.class);
                data.putExtra("UNLOCK_BITMAP_PATH",
                        "ppin_" + mBasedPref.getStringPref("HIT_NUMBER", "0") + ".jpg");
                startActivityForResult(data, RESULT_PICK_NUMBER);

            } else if (requestCode == RESULT_PICK_NUMBER && resultCode == RESULT_OK) {
                // Marking the change makes applyStyle regenerate the mask. The preview reloads the
                // bitmap for the digit saved in HIT_NUMBER, with "0" as the default.
                isPictureChanged = true;
                mLockShapView.reLoadNumberBitmap(
                        mBasedPref.getStringPref("HIT_NUMBER", "0"));
            } else if (requestCode == RESULT_SET_PASSWORD) {
                // 用户解锁方式改变的更新
                if (resultCode == RESULT_OK) {
                    // The password screen's outcome is forwarded to this activity's caller, and
                    // the activity finishes in both cases.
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
        // Runs after onCreate and after each returned result. An outcome launch keeps the lock
        // disabled; otherwise it is re-enabled, undoing the disable in onActivityResult.
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().disable();
        } else {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply: {
                if (isShowStyleApplyAd) {
                    if (mUnlockStyle != 0
                        && mUnlockStyle != 3) {

                        LockApplication.mPolymerStyleAd.unregisterNativeView();

                        LockApplication.mPolymerStyleAd.setPolymer();
                    }

                }

                // Both theme-apply flags are cleared before the style is saved.
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));

                applyStyle();
                AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
                Adjust.trackEvent(event);
                break;
            }
            default:
                break;
        }
    }

    private void applyStyle() {
        // The dialog is shown before the writes and is dismissed only from a main-thread post,
        // either on success or in the catch path.
        mPDialog.show();
        BasedSharedPref basedsp = BasedSharedPref.getInstance(getApplicationContext());
        // The border color is stored from pictureFontColor, which changeBorderColor sets.
        basedsp.putIntPref("PPICTURE_BORDER_COLOR", pictureFontColor);
        basedsp.putBooleanPref("PICTURE_SHOW_DIGIT", pictureShowDigit);
        basedsp.putBooleanPref("PPICTURE_SHOW_SHADOW", pictureShowShadow);
        basedsp.putBooleanPref("PPICTURE_SHOW_BORDER", pictureShowBorder);
        basedsp.putIntPref("PPICTURE_STYLE_SHAPE", pictureBorderShape);
        basedsp.putIntPref("PPICTURE_BORDER_ALPH", pictureBorderAlph);
        basedsp.putBooleanPref("PPICTURE_SHOW_ANIMATION", pictureShowAnimation);
        basedsp.putFloatPref("PPICTURE_PICTURE_SCALE", pictureScale);

        // Preferences are written on the calling thread first, so the worker only saves the bitmap
        // and posts the navigation.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    File file = new File(ComUtils.getDataFilePath(getApplicationContext(),
                            "ppin_mask_1.jpg"));
                    // The mask is written only when a setting changed or the file is missing.
                    if (isPictureChanged || !file.exists()) {
                        mLockShapView.saveBitmap();
                    }
                    // The dialog and navigation must run on the main thread. mHandler was created
                    // there, so posting moves them back. An exception above skips this post, and
                    // the catch below only dismisses the dialog.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mPDialog.dismiss();

                            // For any style other than 0 or 3, pattern setup is always opened with
                            // trending_password_style 3.
                            if (mUnlockStyle != 0
                                    && mUnlockStyle != 3) {
                                Intent intent = new Intent(LockPPictureStyleActivity.this,
                                        LockPatternPasswordActivity.class);
                                intent.putExtra("trending_password_style",
                                        3);
                                startActivityForResult(intent, RESULT_SET_PASSWORD);
                            } else {
                                // With a saved pattern, UNLOCK_STYLE is switched to 3 right away
                                // and the result screen replaces this one. Without one, the user
                                // must set a pattern first, and the password result then ends this
                                // activity through onActivityResult.
                                if (mLockUtil.savedPatternExists()) {
                                    mSharedDbManager.updateSharedPreferences("UNLOCK_STYLE",
                                            String.valueOf(3));
                                    Intent intent = new Intent(LockPPictureStyleActivity.this,
                                            LockStyleResultActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(LockPPictureStyleActivity.this,
                                            LockPatternPasswordActivity.class);
                                    intent.putExtra("trending_password_style",
                                            3);
                                    startActivityForResult(intent, RESULT_SET_PASSWORD);
                                }
                            }

                        }
                    });
                } catch (Exception e) {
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

    @Override
    protected void onDestroy() {
        // Frees the preview's bitmaps and drops the reference. Later calls guarded by this null
        // check, such as a repeated onDestroy, then skip the recycle.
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
        // The shape index is stored for PPICTURE_STYLE_SHAPE and also passed to the preview, so
        // the preview and the saved setting stay in step.
        mLockShapView.changeShape(shapeIndex);
    }

    @Override
    public void changeBorderColor(int colorIndex) {
        isPictureChanged = true;
        // colorIndex selects a resource id from AppConfig.TEXT_TEMPLATE_COLORID, and an index
        // outside the array throws ArrayIndexOutOfBoundsException. The resolved color int, not the
        // index, is what gets stored.
        int color = getResources().getColor(AppConfig.TEXT_TEMPLATE_COLORID[colorIndex]);
        pictureFontColor = color;
        mLockShapView.changeBorderColor(color);
    }

    @Override
    public void showShadow(boolean isShowShadow) {
        isPictureChanged = true;
        // The field, the preview and the change flag are updated together so that the saved mask
        // matches what the user sees.
        pictureShowShadow = isShowShadow;
        mLockShapView.showShadow(isShowShadow);
    }

    @Override
    public void showBorder(boolean isShowBorder) {
        isPictureChanged = true;
        // Stored under PPICTURE_SHOW_BORDER on apply.
        pictureShowBorder = isShowBorder;
        mLockShapView.showBorder(isShowBorder);
    }

    @Override
    public void setBorderAlph(int borderAlph) {
        isPictureChanged = true;
        // Stored under PPICTURE_BORDER_ALPH, whose default when nothing is saved is 100.
        pictureBorderAlph = borderAlph;
        mLockShapView.setBorderAlph(borderAlph);
    }

    @Override
    public void showAnimation(boolean isShowAnimation) {
        // Only the field changes: there is no preview call and isPictureChanged is not set, so the
        // value matters only when applyStyle persists it.
        pictureShowAnimation = isShowAnimation;
    }

    @Override
    public void setPictureScale(float scale) {
        // The preview is rescaled, but isPictureChanged is not set. A scale-only change therefore
        // rewrites the mask only if ppin_mask_1.jpg is missing.
        pictureScale = scale;
        mLockShapView.setScale(scale);
    }

    @Override
    public void showDigitNum(boolean isShowDigit) {
    }

}
