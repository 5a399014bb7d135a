/*
 * Lets the user customise and apply a circular picture lock style, with a
 * LockStylePictureShapeView preview drawn from the saved CIRCLE_* preferences. Three tab fragments
 * (shapes, colors, settings) call back into the change/show/set methods, and each of those updates
 * a working field and the preview together. Tapping a digit in the preview starts image selection.
 * The picked image is then cropped into a per-digit file and reloaded. Apply writes the fields
 * back to preferences, saves the preview bitmap on a background thread when needed, and then
 * either opens number-password setup or switches UNLOCK_STYLE to 5 and shows the result screen.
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

/**
 * description：圆形主题
 **/
public class LockCircleStyleActivity extends PictureStyleBaseActivity implements View.OnClickListener {
    private static final String TAG = "LockDPictureStyleActivity";

    /**
     * Alpha on the 0–255 scale for the hint text's background drawable, so 90 leaves it about 35%
     * opaque.
     */
    public static final int ALPHA_HINT_TV = 90;
    /**
     * Request code for the CropPictureActivity started after an image is picked; onActivityResult
     * reloads the tapped digit's picture when it returns RESULT_OK.
     */
    public static final int RESULT_PICK_NUMBER = 1;
    /**
     * Request code for the number-password screen; whatever it returns is forwarded to this
     * activity's caller and the activity then finishes.
     */
    public static final int RESULT_SET_PASSWORD = 2;


    private Toolbar mToolbar;
    private TabLayout mTabLayout;
    private ViewPager mPager;
    private LockStylePictureShapeView mLockShapView;
    private Button mApplyButton;
    private RecyclingImageView mBackgroundView;
    private TextView mLockPictureHintTV;

    private SharedDbManager mSharedDbManager;
    // 解锁样式
    private int mUnlockStyle;
    private BasedSharedPref mBasedPref;
    private LockPatternUtil mLockUtil;

    /**
     * Read from the "lockstyle_outcome" extra; when true the current app lock is kept disabled
     * while this screen is in the foreground and re-enabled in onPause.
     */
    private boolean isOutcome;
    /**
     * Set by shape, color, digit, shadow, border and alpha edits and by a newly cropped digit
     * picture; applyStyle regenerates the saved preview bitmap only when this is true or the mask
     * file is missing.
     */
    private boolean isPictureChanged = false;

    /**
     * Working copy of the circle style settings, loaded from CIRCLE_* preferences in onCreate and
     * persisted only by applyStyle, so leaving without Apply discards edits.
     */
    public boolean pictureShowDigit;
    public int pictureBorderShape;
    public boolean pictureShowShadow;
    public boolean pictureShowBorder;
    public boolean pictureShowAnimation;
    public int pictureBorderAlph;
    public float pictureScale;
    public int pictureFontColor;


    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private TabFragmentPagerAdapter mFragmentAdapter;
    private Dialog mPDialog;
    /**
     * Created during construction on the main thread, so runnables posted from the save thread in
     * applyStyle run on the UI thread.
     */
    private Handler mHandler = new Handler();

    /**
     * 是否显示锁屏壁纸
     */
    private boolean mIsShowWallpaper = true;
    /**
     * Solid background color used when the wallpaper is off, defaulting to rgb(49, 109, 196).
     */
    private int mWallpaperColor;

    // 是否显示style apply ad
    private boolean isShowStyleApplyAd;


    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21+ content is laid out behind the status and navigation bars;
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be added for setStatusBarColor to take effect.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }

        setContentView(R.layout.activity_lock_circle_style);
        if (getIntent() != null) {
            isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
            if (isOutcome) {
                // Disabled here and in onResume, and enabled again in onPause, so the lock stays
                // off only while this outcome screen is visible.
                AppLockManager.getInstance().getCurrentAppLock().disable();
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(getResources().getText(R.string.circle_lock));
        setSupportActionBar(mToolbar);

        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());


        mBasedPref = BasedSharedPref.getInstance(getApplicationContext());
        mLockUtil = new LockPatternUtil(this);
        // UNLOCK_STYLE must be stored as a decimal string; a null or non-numeric value makes
        // Integer.valueOf throw NumberFormatException and onCreate fail.
        mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));


        // 读取配置
        pictureShowDigit = mBasedPref.getBooleanPref("CIRCLE_SHOW_DIGIT", true);
        pictureShowShadow = mBasedPref.getBooleanPref("CIRCLE_SHOW_SHADOW", false);
        pictureShowBorder = mBasedPref.getBooleanPref("CIRCLE_SHOW_BORDER", true);
        pictureShowAnimation = mBasedPref.getBooleanPref("CIRCLE_SHOW_ANIMATION", false);
        pictureBorderAlph = mBasedPref.getIntPref("CIRCLE_BORDER_ALPH", 200);
        pictureBorderShape = mBasedPref.getIntPref("CIRCLE_STYLE_SHAPE", 0);
        // The default scale of 1.25f is handed both to the settings fragment and, through
        // setLockShapView, to the preview.
        pictureScale = mBasedPref.getFloatPref("CIRCLE_PICTURE_SCALE", 1.25f);
        pictureFontColor = mBasedPref.getIntPref("CIRCLE_FONT_COLOR", Color.WHITE);

        isShowStyleApplyAd = mBasedPref.getBooleanPref("show_style_apply_ad", true);
        // Ad handling is split by unlock style: styles 1, 2, 4, 5 and 6 call setPolymer here when
        // the screen opens, and every other style calls it from onClick when Apply is tapped.
        if (isShowStyleApplyAd) {
            if (mUnlockStyle == 1 ||
                    mUnlockStyle == 2 ||
                    mUnlockStyle == 4 ||
                    mUnlockStyle == 5 ||
                    mUnlockStyle == 6) {
                // 应用主题样式 Polymer
                LockApplication.mPolymerStyleAd.unregisterNativeView();
                LockApplication.mPolymerStyleAd.setPolymer();
            }
        }
        // Fragment Set Up
        mFragments.add(PictureStyleShapesFragment.newInstance());
        mFragments.add(PictureStyleColorFragment.newInstance());
        // The literal 5 here is the same value passed to setMyShapeView, sent as
        // "trending_password_style" and written to UNLOCK_STYLE on apply.
        mFragments.add(PictureStyleSettingFragment.newInstance(pictureShowDigit, pictureShowShadow, pictureShowBorder, pictureBorderAlph, 5, pictureShowAnimation, pictureScale));

        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_circlestyle);
        mPager = (ViewPager) findViewById(R.id.pager);
        // The icon array is matched to mFragments by position, so its order must stay shapes,
        // color, setting.
        mFragmentAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments, new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector, R.drawable.style_setting_selector}, this);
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

        // 设置壁纸背景
        mIsShowWallpaper = Boolean.valueOf((mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER")));
        mWallpaperColor = mBasedPref.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));

        // Boolean.valueOf yields false for null or any text other than "true", so the wallpaper is
        // shown only when IS_SHOW_WALLPAPER holds "true".
        if (mIsShowWallpaper) {
            final String path = ComUtils.getLockerPath(LockApplication.getAppContext());
            // A memory-cache hit is blurred here on the main thread if blur is enabled; a miss
            // hands the same path and blur flag to ViewUtils.loadViewBlurWallpaper.
            Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
            boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();

            if (null != bm) {
                if (isWallpaperBlur) {
                    bm = ImageUtils.BoxBlurFilter(bm);
                }
                mBackgroundView.setImageBitmap(bm);
            } else {
                ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
            }
        } else {
            // Clearing the image lets the background color show through the view.
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }


        mLockShapView = (LockStylePictureShapeView) findViewById(R.id.love_locker);
        setLockShapView();
        mLockShapView.setOnLDigitListener(new LockStylePictureShapeView.OnLDigitListener() {
            @Override
            public void onLDigitDetected(final String number) {
                // An empty number is ignored; otherwise the digit is stored in HIT_NUMBER so
                // onActivityResult can name the crop file, e.g. tapping 7 leads to "cnin_7.jpg",
                // and IS_UNLOCK_PHOTO is set to true before any image is picked.
                if (!TextUtils.isEmpty(number)) {
                    mLockShapView.resetDigit();
                    mBasedPref.putStringPref("HIT_NUMBER", number);
                    ComUtils.selectImage(LockCircleStyleActivity.this);
                    mSharedDbManager.updateSharedPreferences("IS_UNLOCK_PHOTO", String.valueOf(true));
                }
            }
        });

        // 进度对话框
        View chooseView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
        // Full-screen translucent progress dialog, shown by applyStyle and dismissed by one of the
        // runnables it posts.
        mPDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
        mPDialog.setContentView(chooseView);

        // The default result is CANCELED with the starting intent; only a RESULT_OK from the
        // password screen changes it to OK.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onPause() {

        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The home button finishes with whatever result is currently set, CANCELED unless
                // password setup has succeeded.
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

    private class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
        }
    }

    /**
     * Passes 5 and the current fields to the preview; any Exception or OutOfMemoryError is caught
     * and ignored, leaving the preview as it was.
     */
    private void setLockShapView() {
        try {
            mLockShapView.setMyShapeView(5, pictureBorderShape, pictureShowDigit, pictureShowShadow, pictureShowBorder, pictureFontColor,
                    pictureBorderAlph, pictureScale);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // onActivityResult runs before onResume, so the current app lock is disabled while the
        // result is handled and enabled again in onResume unless this screen is an outcome.
        AppLockManager.getInstance().getCurrentAppLock().disable();
        try {
            // The picker's returned intent is reused and retargeted at CropPictureActivity, with
            // the output file named after HIT_NUMBER, which falls back to "0" if unset.
            if (requestCode == ComUtils.RESULT_SELECT_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
                data.setClass(this, CropPictureActivity.class);
                data.putExtra("UNLOCK_BITMAP_PATH", "cnin_" + mBasedPref.getStringPref("HIT_NUMBER", "0") + ".jpg");
                startActivityForResult(data, RESULT_PICK_NUMBER);
            } else if (requestCode == RESULT_PICK_NUMBER && resultCode == Activity.RESULT_OK) {
                // A successful crop marks the picture as changed so applyStyle re-saves it, and
                // reloads only the tapped digit's bitmap.
                isPictureChanged = true;
                mLockShapView.reLoadNumberBitmap(mBasedPref.getStringPref("HIT_NUMBER", "0"));
            } else if (requestCode == RESULT_SET_PASSWORD) {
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
        // Outcome screens keep the lock off for their whole visible time; otherwise the lock is
        // enabled every time this screen returns to the foreground.
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().disable();
        } else {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                // This handles the styles that onCreate skipped (0, 3 and any other value), so
                // with ads enabled each style reaches setPolymer either on open or on Apply.
                if (isShowStyleApplyAd) {
                    if (mUnlockStyle == 1 ||
                            mUnlockStyle == 2 ||
                            mUnlockStyle == 4 ||
                            mUnlockStyle == 5 ||
                            mUnlockStyle == 6) {
                    } else {
                        // 应用主题样式 Polymer
                        LockApplication.mPolymerStyleAd.unregisterNativeView();
                        LockApplication.mPolymerStyleAd.setPolymer();
                    }
                }
                // Both theme flags are written before applyStyle starts the background save, so
                // they are cleared even if that save later fails.
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
                applyStyle();

                // The Adjust event is tracked on every Apply tap, right after the save thread is
                // started and before it completes.
                AdjustEvent event = new AdjustEvent("xus8q5");
                Adjust.trackEvent(event);

                break;
            default:
                break;
        }
    }

    /**
     * 应用解锁风格
     */
    private void applyStyle() {
        // Preferences are written on the main thread before the save thread starts, so they
        // persist even if saving the bitmap fails.
        mPDialog.show();
        BasedSharedPref basedsp = BasedSharedPref.getInstance(getApplicationContext());
        basedsp.putIntPref("CIRCLE_FONT_COLOR", pictureFontColor);
        basedsp.putBooleanPref("CIRCLE_SHOW_DIGIT", pictureShowDigit);
        basedsp.putBooleanPref("CIRCLE_SHOW_SHADOW", pictureShowShadow);
        basedsp.putBooleanPref("CIRCLE_SHOW_BORDER", pictureShowBorder);
        basedsp.putIntPref("CIRCLE_STYLE_SHAPE", pictureBorderShape);
        basedsp.putIntPref("CIRCLE_BORDER_ALPH", pictureBorderAlph);
        basedsp.putBooleanPref("CIRCLE_SHOW_ANIMATION", pictureShowAnimation);
        basedsp.putFloatPref("CIRCLE_PICTURE_SCALE", pictureScale);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If this file is absent the preview bitmap is saved even when nothing was
                    // edited; re-applying an unchanged style with the file present skips the save.
                    File file = new File(ComUtils.getDataFilePath(getApplicationContext(), "cnin_mask_1.jpg"));

                    if (isPictureChanged || !file.exists()) {
                        mLockShapView.saveBitmap();
                    }
                    // 回到UI线程
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mPDialog.dismiss();
                            // Styles 0 and 3 always go to password setup; for other styles an
                            // existing saved password lets UNLOCK_STYLE switch to 5 directly and
                            // shows the result screen, and without one the password screen opens
                            // and UNLOCK_STYLE is not written here.
                            if (mUnlockStyle == 0
                                    || mUnlockStyle == 3) {
                                Intent intent = new Intent(LockCircleStyleActivity.this, LockNumberPasswordActivity.class);
                                intent.putExtra("trending_password_style", 5);
                                startActivityForResult(intent, RESULT_SET_PASSWORD);
                            } else {
                                if (mLockUtil.savedPasswordExists()) {
                                    mSharedDbManager.updateSharedPreferences("UNLOCK_STYLE", String.valueOf(5));
                                    Intent intent = new Intent(LockCircleStyleActivity.this, LockStyleResultActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    Intent intent = new Intent(LockCircleStyleActivity.this, LockNumberPasswordActivity.class);
                                    intent.putExtra("trending_password_style", 5);
                                    startActivityForResult(intent, RESULT_SET_PASSWORD);
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    // When saving fails the dialog is only dismissed: no navigation happens and
                    // the preferences already written stay in place.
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
        // Frees the preview's bitmaps and drops the reference before the activity is torn down.
        if (mLockShapView != null) {
            mLockShapView.recycleBitmap();
            mLockShapView = null;
        }
        super.onDestroy();
    }

    /**
     * Fragment callbacks mark the picture as changed, update the working field and redraw the
     * preview, so the saved bitmap matches what is shown.
     */
    @Override
    public void changePictureShape(int pos) {
        isPictureChanged = true;
        pictureBorderShape = pos;
        mLockShapView.changeShape(pos);
    }

    @Override
    public void changeBorderColor(int pos) {
        isPictureChanged = true;
        // pos indexes AppConfig.TEXT_TEMPLATE_COLORID; the resolved color is stored as
        // pictureFontColor and the same value is applied as the preview's border color.
        int color = getResources().getColor(AppConfig.TEXT_TEMPLATE_COLORID[pos]);
        pictureFontColor = color;
        mLockShapView.changeBorderColor(color);
    }

    @Override
    public void showDigitNum(boolean b) {
        isPictureChanged = true;
        pictureShowDigit = b;
        mLockShapView.showDigit(b);
    }

    @Override
    public void showShadow(boolean b) {
        isPictureChanged = true;
        pictureShowShadow = b;
        mLockShapView.showShadow(b);
    }

    @Override
    public void showBorder(boolean b) {
        isPictureChanged = true;
        pictureShowBorder = b;
        mLockShapView.showBorder(b);
    }

    @Override
    public void setBorderAlph(int alph) {
        isPictureChanged = true;
        pictureBorderAlph = alph;
        mLockShapView.setBorderAlph(alph);
    }

    /**
     * Only the field changes here; the preview is not updated, and the value takes effect once
     * applyStyle persists it.
     */
    @Override
    public void showAnimation(boolean b) {
        pictureShowAnimation = b;
    }

    /**
     * Unlike the other edits this leaves isPictureChanged untouched, so applyStyle re-saves the
     * bitmap only if another edit was made or the mask file is missing.
     */
    @Override
    public void setPictureScale(float radio) {
        pictureScale = radio;
        mLockShapView.setScale(radio);
    }
}
