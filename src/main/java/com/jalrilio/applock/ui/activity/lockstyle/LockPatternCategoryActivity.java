/*
 * Shows four tabbed pages of pattern-lock styles over a wallpaper or plain-colour background, with
 * a LockPatternDemo preview and an apply button. updatePattern stores a normal and pressed
 * drawable id pair and redraws the preview. Apply saves that pair when both ids are nonzero, then
 * opens the result screen or starts LockPatternPasswordActivity for a result. The activity's
 * result starts as RESULT_CANCELED and is set again in onActivityResult, which then finishes. When
 * launched with lockstyle_outcome true, onCreate disables the current app lock and onPause enables
 * it again.
 */
package com.jalrilio.applock.ui.activity.lockstyle;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.holdapter.TabFragmentPagerAdapter;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.LockPatternDemo;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.activity.BaseActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.fragment.CategoryPatternFragment;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.util.ArrayList;

public class LockPatternCategoryActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Pages in tab order; the adapter pairs this list with a four-entry tab icon array, so the two
     * must keep the same length and order.
     */
    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    /**
     * Used as the request code for LockPatternPasswordActivity and matched in onActivityResult,
     * not as a result code.
     */
    public static final int RESULT_SET_PASSWORD = 2;
    private ActionBar mActionBar;

    private SharedDbManager mSharedDbManager;
    /**
     * Overwritten in onCreate from IS_SHOW_WALLPAPER before any use.
     */
    private boolean mIsShowWallpaper = true;
    private int mWallpaperColor;
    private BasedSharedPref mBasedSp;

    private RecyclingImageView mBackgroundView;
    private RelativeLayout mBgLayout;

    /**
     * Set only by updatePattern; while either id is 0, apply skips saving the pattern bitmaps.
     */
    private int mNormalId;

    private int mPressedId;
    private ViewPager mPager;
    private LockPatternUtil mLockUtil;

    /**
     * Read from show_style_apply_ad, default true; the ad is prepared in onCreate for styles 0 and
     * 3 and in onClick for every other style.
     */
    private boolean isShowStyleApplyAd;
    /**
     * Set from the lockstyle_outcome extra; decides whether the current app lock is disabled in
     * onCreate and enabled in onPause.
     */
    private boolean isOutcome;
    /**
     * Parsed from the stored UNLOCK_STYLE text; styles 0 and 3 share one path in onCreate and
     * onClick.
     */
    private int mUnlockStyle;

    private TabFragmentPagerAdapter mFragmentAdapter;
    private TabLayout mTabLayout;
    private LockPatternDemo mLockPatternDemo;

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // for 5.0 draw the status bar with the menu colour
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // setStatusBarColor only takes effect when translucent status is off and
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, so the flags are cleared and added before
            // the colour is applied.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Lets content lay out behind the status and navigation bars while keeping insets
            // stable.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(
                    R.color.main_menu_container));
        }

        setContentView(R.layout.activity_lock_pattern_category);

        isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
        if (isOutcome) {
            // Only onCreate disables the lock, so once onPause has enabled it, it stays enabled
            // when this activity resumes.
            AppLockManager.getInstance().getCurrentAppLock().disable();
        }

        mActionBar = getSupportActionBar();
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which finishes.
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setHomeButtonEnabled(true);

        mSharedDbManager = SharedDbManager.getInstace();
        // The manager is initialised with the application context before the
        // selectSharedPreferences reads below.
        mSharedDbManager.init(LockApplication.getAppContext());

        mLockUtil = new LockPatternUtil(this);

        mBasedSp = BasedSharedPref.getInstance(this.getApplicationContext());

        mBgLayout = (RelativeLayout) findViewById(R.id.root_layout_bg);
        mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

        /**
         * the bg stuff
         */
        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager
                .selectSharedPreferences("IS_SHOW_WALLPAPER"));
        mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR",
                Color.rgb(49, 109, 196));

        if (mIsShowWallpaper) {
            String path = ComUtils.getLockerPath(LockApplication.getAppContext());

            // A memory-cache hit is shown directly, blurred first when the preference asks for it;
            // a miss hands loading and blurring to ViewUtils.
            Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
            boolean isWallpaperBlur =
                    new AppLockerPreference(LockApplication.getAppContext())
                            .isWallpaperBlur();
            if (bm != null) {
                if(isWallpaperBlur){
                    bm = ImageUtils.BoxBlurFilter(bm);
                }
                mBackgroundView.setImageBitmap(bm);
            } else {
                ViewUtils.loadViewBlurWallpaper(LockPatternCategoryActivity.this, isWallpaperBlur, path, mBackgroundView);
            }
        } else {

            // Clearing the image leaves only the background colour visible.
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }
        isShowStyleApplyAd =
                mBasedSp.getBooleanPref("show_style_apply_ad",
                        true);

        // Integer.valueOf throws NumberFormatException unless UNLOCK_STYLE holds a whole number.
        mUnlockStyle = Integer.valueOf(mSharedDbManager
                .selectSharedPreferences("UNLOCK_STYLE"));
        if (isShowStyleApplyAd
                && (mUnlockStyle == 0 || mUnlockStyle == 3)) {
            LockApplication.mPolymerStyleAd.unregisterNativeView();
            LockApplication.mPolymerStyleAd.setPolymer();
        }

        mLockPatternDemo = (LockPatternDemo) findViewById(R.id.category_pattern_locker);

        mFragments.add(CategoryPatternFragment.newInstance(0));
        mFragments.add(CategoryPatternFragment.newInstance(1));
        mFragments.add(CategoryPatternFragment.newInstance(2));
        mFragments.add(CategoryPatternFragment.newInstance(3));

        // Icon i labels fragment i, created with newInstance(i).
        mFragmentAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(),
                mFragments, new int[] {R.drawable.tab_animal, R.drawable.tab_fluorescent, R.drawable.tab_cartoons, R.drawable.tab_christmas}, this);
        mPager = (ViewPager) findViewById(R.id.category_pager);
        mPager.setAdapter(mFragmentAdapter);
        mTabLayout = (TabLayout) findViewById(R.id.sliding_tabs_patternstyle);
        mTabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                mPager.setCurrentItem(tab.getPosition());
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        mTabLayout.setupWithViewPager(mPager);

        Button okButton = (Button) findViewById(R.id.button_apply);
        okButton.setOnClickListener(this);
        // Default result with the launching intent, so back or up reports a cancel unless
        // onActivityResult sets another result.
        this.setResult(RESULT_CANCELED, getIntent());

        // Draws the preview before any style has been picked.
        mLockPatternDemo.reloadPattern(0.7f);
        mLockPatternDemo.invalidate();
    }

    @Override
    protected void onPause() {
        if (isOutcome) {
            // Runs on every pause, including when the password activity is started from apply.
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Finishes on the up arrow; the superclass still receives the item and its return
            // value is passed on.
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
        // Finishes without calling super; the caller gets whatever result was last set.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the password request maps its result onto this activity's result; any result still
        // finishes this screen.
        if (requestCode == RESULT_SET_PASSWORD) {
            if (resultCode == RESULT_OK) {
                this.setResult(RESULT_OK, getIntent());
            } else {
                this.setResult(RESULT_CANCELED, getIntent());
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_apply:
                if (isShowStyleApplyAd
                        && mUnlockStyle != 0
                        && mUnlockStyle != 3) {
                    LockApplication.mPolymerStyleAd.unregisterNativeView();
                    LockApplication.mPolymerStyleAd.setPolymer();
                }

                // Both theme-apply flags are stored as the text "false" before a pattern style is
                // applied.
                mSharedDbManager.updateSharedPreferences(
                        "IS_APPLY_THEME_STYLE",
                        String.valueOf(false));
                mSharedDbManager.updateSharedPreferences(
                        "IS_APPLY_THEME_WALLPAPER",
                        String.valueOf(false));

                if (mNormalId != 0 && mPressedId != 0) {
                    ComUtils.saveInAppBitmap(LockApplication.getAppContext(),
                            mNormalId, mPressedId);
                }

                // With style 0 or 3 and a saved pattern, UNLOCK_STYLE is stored as 0 and the
                // result screen opens; for example, style 3 with a saved pattern becomes 0.
                // Otherwise a pattern is requested and onActivityResult finishes later.
                if (mUnlockStyle == 0 || mUnlockStyle == 3) {
                    if (mLockUtil.savedPatternExists()) {
                        mSharedDbManager.updateSharedPreferences(
                                "UNLOCK_STYLE",
                                String.valueOf(0));
                        Intent intent = new Intent(this,
                                LockStyleResultActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Intent intent = new Intent(this, LockPatternPasswordActivity.class);
                        intent.putExtra("trending_password_style", 0);
                        startActivityForResult(intent, RESULT_SET_PASSWORD);
                    }
                } else {
                    Intent intent = new Intent(this, LockPatternPasswordActivity.class);
                    intent.putExtra("trending_password_style", 0);
                    startActivityForResult(intent, RESULT_SET_PASSWORD);
                }

                // Records the Adjust event on every apply, including after finish() has been
                // called, since finish does not end this method.
                AdjustEvent event = new AdjustEvent("vk3phw");
                Adjust.trackEvent(event);
                break;
            default:
                break;
        }
    }

    /**
     * Public entry point for a chosen style; the ids are kept so apply can save the pair.
     */
    public void updatePattern(int normalId, int pressedId) {
        mNormalId = normalId;
        mPressedId = pressedId;
        // The preview is null after onDestroy, so late calls only store the ids.
        if (mLockPatternDemo != null) {
            mLockPatternDemo.reloadPattern(0.7f, normalId, pressedId);
            mLockPatternDemo.invalidate();
        }
    }

    @Override
    protected void onDestroy() {
        if (mLockPatternDemo != null) {
            // Releases the preview's resources; nulling it makes later updatePattern calls skip
            // the redraw.
            mLockPatternDemo.recycle();
            mLockPatternDemo = null;
        }
        super.onDestroy();
    }

}
