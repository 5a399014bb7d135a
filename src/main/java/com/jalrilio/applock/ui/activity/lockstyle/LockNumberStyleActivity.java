/*
 * Lets the user preview and apply a numeric-keypad lock style. onCreate reads the saved style
 * number, digit color, shape id and wallpaper settings, then draws a preview keypad over either
 * the lock wallpaper or a solid color. The shape and color choices come in through
 * changePictureShape and changeBorderColor, which are overrides of the base activity. They change
 * only the in-memory fields and the preview. Pressing the apply button saves those fields and then
 * either opens password setup or the result screen. When the intent carries the outcome flag, the
 * current app lock is disabled in onCreate and re-enabled in onPause.
 */
package com.jalrilio.applock.ui.activity.lockstyle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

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
import com.jalrilio.applock.ui.LockNumberDemo;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.Titlebar;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.PictureStyleBaseActivity;
import com.jalrilio.applock.ui.fragment.PictureStyleColorFragment;
import com.jalrilio.applock.ui.fragment.PictureStyleShapesFragment;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.util.ArrayList;

/**
 * 数字密码样式
 */
@SuppressLint("NewApi")
public class LockNumberStyleActivity extends PictureStyleBaseActivity
        implements View.OnClickListener,
        Titlebar.OnTitleBarClickListener {
    private ActionBar mActionBar;
    private RecyclingImageView mBackgroundView;
    private LockPatternUtil mLockUtil;
    private BasedSharedPref mBasedSp;
    private TabLayout mTabLayout;
    private TabFragmentPagerAdapter mFragmentAdapter;
    private ViewPager pager;
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private SharedDbManager mSharedDbManager;
    private int mUnlockStyle;
    private boolean isOutcome;
    private boolean isShowStyleApplyAd;
    /**
     * The pending color and shape start from saved preferences and are written back only when the
     * apply button is pressed. Leaving any other way discards the changes.
     */
    private int mDigitColor;
    private LockNumberDemo mDigitLocker;
    private int mDigitShapeId;
    private int mWallpaperColor;
    private boolean mIsShowWallpaper = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on API 21 and up does the code draw under the system bars and paint the status bar
        // with the menu container color. Older versions keep the default window decoration.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }
        setContentView(R.layout.activity_lock_number_style);
        // When the intent carries the outcome flag, the app lock is switched off for as long as
        // this screen is in front. onPause switches it back on.
        isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().disable();
        }
        mActionBar = getSupportActionBar();
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());
        mLockUtil = new LockPatternUtil(this);
        mBasedSp = BasedSharedPref.getInstance(this.getApplicationContext());
        // The stored UNLOCK_STYLE must be a decimal integer string, otherwise Integer.valueOf
        // throws and onCreate fails.
        mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
        mDigitColor = mBasedSp.getIntPref("DIGIT_COLOR", getResources().getColor(android.R.color.white));
        mDigitShapeId = mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0);
        isShowStyleApplyAd = mBasedSp.getBooleanPref("show_style_apply_ad", true);
        // 应用主题样式:清理广告View
        if (isShowStyleApplyAd) {
            if (mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5 || mUnlockStyle == 6) {
                LockApplication.mPolymerStyleAd.unregisterNativeView();
                LockApplication.mPolymerStyleAd.setPolymer();
            }
        }

        //View
        mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
        mDigitLocker = (LockNumberDemo) findViewById(R.id.digit_locker);
        mDigitLocker.setMyView(0.5f, true);
        mDigitLocker.reloadColor(mDigitColor);
        // 预览View
        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        // If no wallpaper color has been saved, the background uses rgb(49, 109, 196).
        mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
        if (mIsShowWallpaper) {
            String path = ComUtils.getLockerPath(LockApplication.getAppContext());
            Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
            boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();
            // A bitmap already in the memory cache is blurred here when the blur preference is on.
            // On a cache miss, the loading and blurring are handed to ViewUtils with the same flag
            // and path.
            if (bm != null) {
                if (isWallpaperBlur) {
                    bm = ImageUtils.BoxBlurFilter(bm);
                }
                mBackgroundView.setImageBitmap(bm);
            } else {
                ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
            }
        } else {
            // The image is cleared first so that the solid background color is not hidden behind a
            // previous bitmap.
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }
        // 配置TabLayout
        mFragments.add(PictureStyleShapesFragment.newInstance());
        mFragments.add(PictureStyleColorFragment.newInstance());
        mFragmentAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), mFragments,
                new int[]{R.drawable.style_shape_selector, R.drawable.style_color_selector}, this);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(mFragmentAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_numstyle);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mTabLayout.setupWithViewPager(pager);
        // Button
        Button okButton = (Button) findViewById(R.id.button_apply);
        okButton.setOnClickListener(this);
        // The default result is canceled, so closing the screen without a successful apply reports
        // RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onPause() {
        // This pairs with the disable in onCreate. Starting the password activity also triggers
        // onPause, so the lock is back on before that screen shows.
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
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                // 应用主题样式:重置广告View
                if (isShowStyleApplyAd) {
                    // This is the complement of the check in onCreate: here the ad is reset only
                    // when the style is not 1, 2, 4, 5 or 6.
                    if (!(mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5 || mUnlockStyle == 6)) {
                        LockApplication.mPolymerStyleAd.unregisterNativeView();
                        LockApplication.mPolymerStyleAd.setPolymer();
                    }
                }
                // Both theme flags are stored as the text "false" before the digit style and color
                // are saved.
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
                // 存储样式
                mBasedSp.putIntPref("DIGIT_SHAPE_RESID", mDigitShapeId);
                mBasedSp.putIntPref("DIGIT_COLOR", mDigitColor);
                // Styles 0 and 3 always go to password setup. For any other style, an existing
                // saved password lets the code store style 1 and go straight to the result screen.
                // Without a saved password it also goes to password setup. Both setup paths use
                // request code 1 and come back through onActivityResult.
                if ((mUnlockStyle == 0 || mUnlockStyle == 3)) {
                    Intent intent = new Intent(this, LockNumberPasswordActivity.class);
                    intent.putExtra("trending_password_style", 1);
                    startActivityForResult(intent, 1);
                } else {
                    // 主题解锁密码设置跳转
                    if (mLockUtil.savedPasswordExists()) {
                        mSharedDbManager.updateSharedPreferences("UNLOCK_STYLE", String.valueOf(1));
                        Intent intent = new Intent(this, LockStyleResultActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, LockNumberPasswordActivity.class);
                        intent.putExtra("trending_password_style", 1);
                        startActivityForResult(intent, 1);
                    }
                }
                // Adjust 样式应用统计
                AdjustEvent event = new AdjustEvent("9vxb33");
                Adjust.trackEvent(event);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever the request code, the child's result is copied into this activity's own result
        // with the original intent, and the screen closes. For example, if password setup returns
        // RESULT_OK, the caller of this screen also gets RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, getIntent());
        } else {
            setResult(Activity.RESULT_CANCELED, getIntent());
        }
        finish();
    }

    @Override
    public void changePictureShape(int shapeIndex) {
        // The index is stored as it arrives and saved under DIGIT_SHAPE_RESID on apply. The
        // preview redraws immediately.
        mDigitShapeId = shapeIndex;
        mDigitLocker.reloadDigit(mDigitShapeId);
    }

    @Override
    public void changeBorderColor(int colorIndex) {
        // colorIndex must be a valid position in AppConfig.TEXT_TEMPLATE_COLORID, otherwise the
        // array access throws. The resource id is turned into an ARGB int here, so the int itself
        // is what gets saved on apply.
        int color = getResources().getColor(AppConfig.TEXT_TEMPLATE_COLORID[colorIndex]);
        mDigitColor = color;
        mDigitLocker.reloadColor(mDigitColor);
    }


    /**
     * This and the other empty overrides below are base-class hooks that have no effect on the
     * keypad preview; only shape and color changes update it.
     */
    @Override
    public void showDigitNum(boolean enabled) {

    }

    @Override
    public void showBorder(boolean enabled) {

    }

    @Override
    public void setBorderAlph(int alpha) {

    }

    @Override
    public void showAnimation(boolean enabled) {

    }

    @Override
    public void setPictureScale(float scale) {

    }

    /**
     * The title bar back button behaves like the system back key and the home button: the activity
     * finishes with whatever result was last set.
     */
    @Override
    public void onBackButtonClick() {
        finish();
    }

    @Override
    public void onRightButtonClick() {

    }

    @Override
    public void showShadow(boolean enabled) {

    }

    @Override
    protected void onDestroy() {
        // The null check lets this run safely even if the preview was never bound. Clearing the
        // field drops the reference once the preview has been recycled.
        if (mDigitLocker != null) {
            mDigitLocker.recycle();
            mDigitLocker = null;
        }
        super.onDestroy();
    }
}
