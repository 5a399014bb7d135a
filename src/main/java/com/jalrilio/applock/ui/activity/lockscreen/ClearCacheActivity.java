/*
 * Shows a lock screen before app data is cleared, and clears it only after the user proves who
 * they are. onCreate reads the unlock style and wallpaper settings from SharedDbManager and
 * BasedSharedPref, paints the background, and builds one input view: a pattern, a digit pad, a
 * picture pad, a pattern over a picture, or a picture grid. If enabled, it also starts Samsung
 * fingerprint identification alongside that view. Pattern checks go through
 * LockPatternUtil.checkPattern. Digit entries build up in mTemp and are checked with checkPassword
 * once four characters are in. Every successful path ends in closeLock, which sends the clean-data
 * broadcast and finishes the activity.
 */
package com.jalrilio.applock.ui.activity.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.LockGridPictureView;
import com.jalrilio.applock.ui.LockNumberView;
import com.jalrilio.applock.ui.LockPatternPictureView;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.ui.LockPictureView;
import com.jalrilio.applock.ui.LockScreenInputView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.ui.widget.lock.LockStyleData;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.DeviceUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ThemeResourcesUtils;
import com.jalrilio.applock.util.Utils;
import com.jalrilio.applock.util.VibratorUtil;
import com.jalrilio.applock.util.ViewUtils;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ClearCacheActivity extends AppCompatActivity {
    public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
    /**
     * Duration passed to VibratorUtil.setVibrate on every wrong pattern or password.
     */
    public static final int MS_VIBRATE_TIME = 100;
    /**
     * Default for the stored time of the last fingerprint tip, read when nothing has been stored
     * yet.
     */
    public static final long DEFAULT_PAST_TIME = 0;
    /**
     * Message code queued on mFingerprintHandler to restart identification after a failed scan;
     * onDestroy removes any still pending.
     */
    public static final int MSG_FINGERPRINT_START = 0;
    /**
     * Action of the broadcast sent by closeLock once the user is verified.
     */
    private static final String ACTION = "com.jalrilio.applock.CleanDataReceiver";
    /**
     * Runs the 100–200 ms delayed steps that clear a wrong pattern or reset a wrong password.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Characters entered so far on the digit, picture or grid pads; checked when it reaches four
     * and emptied after a wrong try.
     */
    private String mTemp = "";
    private Animation mSwingAnim;
    /**
     * Overwritten in onCreate before setBackground reads it, so this initial true never decides
     * anything.
     */
    private boolean mIsShowWallpaper = true;
    /**
     * Set when a character is appended, so refreshPasswordView runs the scale animation only on
     * the newest dot, and only once; deletions leave it false.
     */
    private boolean isPasswordAdd = false;
    /**
     * True once the fingerprint listener has reported a result; onDestroy cancels identification
     * only while this is false.
     */
    private boolean isFinishedFingerprintUnlock = false;
    private boolean isApplyThemeWallpaper = false;
    private boolean isApplyThemeStyle = false;
    /**
     * Number of fingerprint restarts so far; reset in startFingerprintUnlock and raised in
     * restartIdentify.
     */
    private int mFingerprintErrorCount = 0;

    /**
     * Plain colour shown when no wallpaper is used or a theme wallpaper fails to load.
     */
    private int mWallpaperColor;
    /**
     * Index into AppConfig.DIY_EFFECT_PREVIEW_ANIM that picks the exit animation.
     */
    private int mLockScreenEffect;
    /**
     * Selects the input view in initData (0 to 6); taken from the theme key when a theme style is
     * applied.
     */
    private int mUnlockStyle;

    private BasedSharedPref mBasedSp;

    /**
     * Row whose first four children are LockScreenInputView dots showing how many characters were
     * entered; which row depends on the style.
     */
    private LinearLayout mDigitLinear;
    private LockNumberView mLockNumber;
    private LockPatternView mLockPattern;
    /**
     * Container of the chosen style; each setup method makes it visible, so the other styles'
     * containers stay as laid out.
     */
    private RelativeLayout mRelativeLayoutStyle;
    private LinearLayout mLinearPatternDes;
    private LinearLayout mLinearDigitDes;
    private LockPictureView mPictureView;
    private LockPatternPictureView mPatternPictureView;
    private LockGridPictureView mGridPictureView;
    private RecyclingImageView mBackgroundView;

    private SharedDbManager mSharedDbManager;
    private LockAppDbManager mAppDbManager;
    private ThemeDbManager mThemeDbManager;
    private LockPatternUtil mLockUtil;
    private GlobalSize mGlobalSize;
    private LockStyleData mLockData;
    private AppLockerPreference mAppLockerPreference;
    /**
     * Stays null unless fingerprint is supported and enabled; restartIdentify and onDestroy both
     * check for null.
     */
    private SpassFingerprint mSpassFingerprint;

    /**
     * Drives the delayed fingerprint restarts without holding the activity strongly.
     */
    private FingerprintHandler mFingerprintHandler = new FingerprintHandler(this);
    /**
     * Installed theme package names; setBackground replaces it and picks one by the saved theme
     * position.
     */
    private ArrayList<String> mPackageNames = new ArrayList<>();

    /**
     * The window calls below are guarded by the SDK version check, so the newer APIs run only
     * where they exist.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /** 设置状态栏和导航栏透明效果 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clears the translucent flags and lays the content out under the status and
            // navigation bars, so the background fills the whole screen while the bars keep their
            // own colours.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_lock_transparent_color));
            window.setNavigationBarColor(getResources().getColor(R.color.app_lock_semitransparent_color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop, translucent bar flags are the way to get the same edge-to-edge
            // background.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // Must come before any findViewById, because every view used later is looked up in this
        // layout.
        setContentView(R.layout.activity_clear_cache);
        mBackgroundView = (RecyclingImageView) findViewById(R.id.clear_background_bg);

        AppLockManager.getInstance().getCurrentAppLock().disable();

        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());

        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(ClearCacheActivity.this);


        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        mGlobalSize = GlobalSize.getInstance();
        mLockUtil = new LockPatternUtil(this);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        mLockData = LockStyleData.getInstance(LockApplication.getAppContext());

        //获取主题数据
        isApplyThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        // Both flags are parsed from stored strings, so anything other than "true" (ignoring case)
        // counts as false.
        isApplyThemeWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));

        // A theme style stores its unlock style under its own key, so applying a theme does not
        // overwrite the user's own choice.
        if (isApplyThemeStyle) {
            mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_UNLOCK_STYLE"));
        } else {
            mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
        }

        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        // Falls back to a blue of rgb(49, 109, 196) when no colour has been saved.
        mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
        // Runs after mIsShowWallpaper, mWallpaperColor and the theme flag are read, since
        // setBackground branches on all three.
        setBackground();

        // Runs after mLockUtil exists, because initData asks it whether a pattern or password has
        // been saved.
        initData();

        //启动指纹识别
        startFingerprintUnlock();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Each view is recycled and its field set to null; the delayed clear runnables check these
        // fields, so one still pending after destroy does nothing.
        if (mLockPattern != null) {
            mLockPattern.recycle();
            mLockPattern = null;
        }

        if (mLockNumber != null) {
            mLockNumber.recycle();
            mLockNumber = null;
        }

        if (mPictureView != null) {
            mPictureView.recycleBitmap();
            mPictureView = null;
        }

        if (mPatternPictureView != null) {
            mPatternPictureView.recycleBitmap();
            mPatternPictureView = null;
        }

        if (mGridPictureView != null) {
            mGridPictureView.recycleBitmap();
            mGridPictureView = null;
        }

        // Drops any queued restart, so identification does not start again on a destroyed
        // activity.
        mFingerprintHandler.removeMessages(MSG_FINGERPRINT_START);
        // Cancels only an identification that is still running; any exception from the SDK here is
        // ignored.
        if (!isFinishedFingerprintUnlock && mSpassFingerprint != null) {
            try {
                mSpassFingerprint.cancelIdentify();
            } catch (Exception e) {

            }
        }
        super.onDestroy();
    }

    private void initData() {
        // A style needs its saved secret. Styles 0 and 3 need a saved pattern, and 1, 2, 4, 5 and
        // 6 need a saved password. Without it the screen falls back to the plain pattern style 0,
        // so style 3 also drops to the plain pattern.
        if (((mUnlockStyle == 0) || (mUnlockStyle == 3)) && !mLockUtil.savedPatternExists())
            mUnlockStyle = 0;
        if (((mUnlockStyle == 1) || (mUnlockStyle == 2) || (mUnlockStyle == 4) || (mUnlockStyle == 5) || (mUnlockStyle == 6)) && !mLockUtil.savedPasswordExists())
            mUnlockStyle = 0;

        // Styles 2, 4 and 5 share the digit-picture layout and setupDigitPicture, which then reads
        // different scale and colour keys for each style; any value outside 0 to 6 gets the plain
        // pattern.
        switch (mUnlockStyle) {
            case 0: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_pattern);
                mLinearPatternDes = (LinearLayout) findViewById(R.id.confirm_pattern);
                mLinearPatternDes.setVisibility(View.VISIBLE);
                setupPattern();
                break;
            }
            case 1: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_digit);
                mLinearDigitDes = (LinearLayout) findViewById(R.id.confirm_digit);
                mLinearDigitDes.setVisibility(View.VISIBLE);
                setupDigit();
                break;
            }
            case 2: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_digit_picture);
                mLinearDigitDes = (LinearLayout) findViewById(R.id.confirm_digit);
                mLinearDigitDes.setVisibility(View.VISIBLE);
                setupDigitPicture();
                break;
            }
            case 3: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_pattern_picture);
                mLinearDigitDes = (LinearLayout) findViewById(R.id.confirm_pattern);
                mLinearDigitDes.setVisibility(View.VISIBLE);
                setupPatternPictureView();
                break;
            }
            case 4: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_digit_picture);
                mLinearDigitDes = (LinearLayout) findViewById(R.id.confirm_digit);
                mLinearDigitDes.setVisibility(View.VISIBLE);
                setupDigitPicture();
                break;
            }
            case 5: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_digit_picture);
                mLinearDigitDes = (LinearLayout) findViewById(R.id.confirm_digit);
                mLinearDigitDes.setVisibility(View.VISIBLE);
                setupDigitPicture();
                break;
            }
            case 6: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_gpicture);
                mLinearDigitDes = (LinearLayout) findViewById(R.id.confirm_digit);
                mLinearDigitDes.setVisibility(View.VISIBLE);
                setupDigitGPicture();
                break;
            }
            default: {
                mRelativeLayoutStyle = (RelativeLayout) findViewById(R.id.layout_lock_style_pattern);
                mLinearPatternDes = (LinearLayout) findViewById(R.id.confirm_pattern);
                mLinearPatternDes.setVisibility(View.VISIBLE);
                setupPattern();
                break;
            }
        }
    }

    private void setBackground() {
        if (isApplyThemeWallpaper) {//主题背景
            try {
                // Theme positions are 1-based, so position 1 picks the first installed theme
                // package. On a bad position, a missing package or a parse error the plain colour
                // is shown.
                int themePosition = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();
                String packageName = mPackageNames.get(themePosition - 1);
                // CONTEXT_IGNORE_SECURITY lets this process open the theme package's context so
                // its resources can be read.
                Context themeContext = this.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                // The theme drawable reaches the view as Glide's placeholder; the model loaded is
                // an empty string.
                Glide.with(this).load("").placeholder(ThemeResourcesUtils.getDrawable(themeContext, packageName, "theme_background")).into(mBackgroundView);
            } catch (Exception e) {
                // Clearing the image resource lets the background colour show through.
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mWallpaperColor);
            }
        } else {//自定义背景和系统背景设置
            if (mIsShowWallpaper) {
                String path = ComUtils.getLockerPath(LockApplication.getAppContext());
                // The wallpaper bitmap is looked up in memory by its file path; blur is applied
                // only when it is drawn, according to the preference.
                Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
                boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();
                if (bm != null) {
                    if (isWallpaperBlur) {
                        bm = ImageUtils.BoxBlurFilter(bm);
                    }
                    mBackgroundView.setImageBitmap(bm);
                } else {
                    // On a cache miss, ViewUtils loads the wallpaper from the path into the view,
                    // passing the same blur flag.
                    ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
                }
            } else {
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mWallpaperColor);
            }
        }
    }

    private void setupPattern() {
        mRelativeLayoutStyle.setVisibility(View.VISIBLE);
        mLockPattern = (LockPatternView) findViewById(R.id.pattern_locker);
        mLockPattern.reloadPattern(true, 0.85F);
        mLockPattern.invalidate();
        mLockPattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> paramList) {
                // Called with the whole pattern when the finger lifts; a wrong pattern is shown as
                // wrong, vibrates, and is cleared 200 ms later.
                if (mLockUtil.checkPattern(paramList)) {
                    closeLock();
                } else {
                    if (mLockPattern != null) {
                        mLockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    }
                    VibratorUtil.setVibrate(ClearCacheActivity.this, MS_VIBRATE_TIME);
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mLockPattern != null) {
                                mLockPattern.clearPattern();
                            }
                        }
                    }, 200);
                }
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                // Checks after every added cell, so a correct pattern unlocks as soon as its last
                // cell is touched, without waiting for the lift.
                if (mLockUtil.checkPattern(pattern)) {
                    closeLock();
                }
            }
        });
    }

    private void setupDigit() {
        mRelativeLayoutStyle.setVisibility(View.VISIBLE);
        mDigitLinear = (LinearLayout) findViewById(R.id.digit_linear);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mLockNumber = (LockNumberView) findViewById(R.id.digit_locker);
        // Digit colour defaults to white when none is stored; the second argument is the scale
        // passed to the view.
        mLockNumber.reloadColor(mBasedSp.getIntPref("DIGIT_COLOR", getResources().getColor(android.R.color.white)), 0.8F);
        mLockNumber.reloadDigit(mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0));
        mLockNumber.setOnDigitListener(new LockNumberView.OnDigitListener() {
            @Override
            public void onDigitDetected(String text) {
                // An empty entry changes nothing, but the dots are still redrawn. "Cancel" deletes
                // the last character: "12" becomes "1". Any other text is appended: "1" plus "3"
                // gives "13".
                if (!TextUtils.isEmpty(text)) {
                    if ("Cancel".equals(text)) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else {
                        mTemp = mTemp + text;
                        isPasswordAdd = true;
                    }
                }
                refreshPasswordView(mTemp.length());
                // Only a length of exactly four is checked. For example, "1234" unlocks if
                // checkPassword accepts it; otherwise, 200 ms later, the entry is emptied, the
                // dots cleared, the device vibrates and the row shakes.
                if (mTemp.length() == 4) {
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(ClearCacheActivity.this, MS_VIBRATE_TIME);
                                mDigitLinear.startAnimation(mSwingAnim);

                            }
                        }, 200);
                    }
                }
            }
        });
    }

    private void setupDigitPicture() {
        mRelativeLayoutStyle.setVisibility(View.VISIBLE);
        mDigitLinear = (LinearLayout) findViewById(R.id.digit_linear_dp);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mPictureView = (LockPictureView) findViewById(R.id.digit_picture_locker);
        // Style 2, 4 or 5 each reads its own scale and font colour keys, with defaults of 1.0 and
        // -1; the first argument passes the style on to the view.
        if (mUnlockStyle == 2) {
            mPictureView.setMyPictureView(2, 0.8F, mBasedSp.getFloatPref("PICTURE_PICTURE_SCALE", 1.0f), mBasedSp.getIntPref("PICTURE_FONT_COLOR", -1), true, false);
        } else if (mUnlockStyle == 4) {
            mPictureView.setMyPictureView(4, 0.8F, mBasedSp.getFloatPref("LPICTURE_PICTURE_SCALE", 1.0f), mBasedSp.getIntPref("LPICTURE_FONT_COLOR", -1), true, false);
        } else if (mUnlockStyle == 5) {
            mPictureView.setMyPictureView(5, 0.8F, mBasedSp.getFloatPref("CIRCLE_PICTURE_SCALE", 1.0f), mBasedSp.getIntPref("CIRCLE_FONT_COLOR", -1), true, false);
        }
        mPictureView.setOnPictureListener(new LockPictureView.OnPictureListener() {
            @Override
            public void onPictureDetected(String text) {
                // Same entry rules as the digit pad: "Cancel" deletes one character, other text is
                // appended, and four characters trigger the check.
                if (!TextUtils.isEmpty(text)) {
                    if ("Cancel".equals(text)) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else {
                        mTemp = mTemp + text;
                        isPasswordAdd = true;
                    }
                }
                refreshPasswordView(mTemp.length());
                if (mTemp.length() == 4) {
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(ClearCacheActivity.this, MS_VIBRATE_TIME);
                                mDigitLinear.startAnimation(mSwingAnim);

                            }
                        }, 200);
                    }
                }
            }
        });
    }

    private void setupDigitGPicture() {
        mRelativeLayoutStyle.setVisibility(View.VISIBLE);
        mDigitLinear = (LinearLayout) findViewById(R.id.digit_linear_gp);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mGridPictureView = (LockGridPictureView) findViewById(R.id.number_password_grid_locker);
        // The grid scale comes from LockStyleData, not from a stored preference as in the other
        // picture styles.
        mGridPictureView.setMyPictureView(0.9F, mLockData.gridScale, mBasedSp.getIntPref("GRID_FONT_COLOR", -1), true, false);
        mGridPictureView.setOnGPictureListener(new LockGridPictureView.OnGPictureListener() {
            @Override
            public void onPictureDetected(int digit) {
                // A value of -1 is ignored. Value 12 deletes the last character, 10 empties the
                // entry, and any other value is appended as decimal text, so 7 appends "7".
                if (!TextUtils.isEmpty(String.valueOf(digit)) && digit != -1) {
                    if (digit == 12) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else if (digit == 10) {
                        mTemp = "";
                    } else {
                        mTemp = mTemp + digit;
                        isPasswordAdd = true;
                    }
                }
                refreshPasswordView(mTemp.length());
                // Wrong four-character entries are reset after 200 ms, with vibration and the
                // shake animation, as on the other pads.
                if (mTemp.length() == 4) {
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(ClearCacheActivity.this, MS_VIBRATE_TIME);
                                mDigitLinear.startAnimation(mSwingAnim);
                            }
                        }, 200);
                    }
                }
            }

            @Override
            public void onPictureDetectedFinshed(int digit) {

            }
        });
    }

    /**
     * Fills the first insize of the four dots and empties the rest. For example, with insize 2
     * after an append, dots 0 and 1 are filled, dot 1 plays its scale animation, and dots 2 and 3
     * are empty.
     */
    private void refreshPasswordView(int insize) {
        for (int i = 0; i < 4; i++) {
            LockScreenInputView digitView = (LockScreenInputView) mDigitLinear.getChildAt(i);
            if (i < insize) {
                if (i == insize - 1 && isPasswordAdd) {
                    digitView.scaleAnim();
                    isPasswordAdd = false;
                }
                digitView.setmHasPut(true);
            } else {
                digitView.setmHasPut(false);
            }
        }
    }

    private void setupPatternPictureView() {
        mRelativeLayoutStyle.setVisibility(View.VISIBLE);
        mPatternPictureView = (LockPatternPictureView) findViewById(R.id.pattern_picture_locker);
        // Same pattern logic as setupPattern, drawn over a picture with its own stored scale; a
        // wrong pattern is cleared after 100 ms instead of 200.
        mPatternPictureView.setMyView(0.6F, mBasedSp.getFloatPref("PPICTURE_PICTURE_SCALE", 1.0f), true);
        mPatternPictureView.setOnPatternListener(new LockPatternPictureView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> paramList) {
                if (mLockUtil.checkPattern(paramList)) {
                    closeLock();
                } else {
                    if (mPatternPictureView != null) {
                        mPatternPictureView.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
                    }
                    VibratorUtil.setVibrate(ClearCacheActivity.this, MS_VIBRATE_TIME);
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mPatternPictureView != null) {
                                mPatternPictureView.clearPattern();
                            }
                        }
                    }, 100);
                }
            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
                // As with the plain pattern, a match while the pattern is still being drawn
                // unlocks at once.
                if (mLockUtil.checkPattern(pattern)) {
                    closeLock();
                }
            }
        });
    }

    /**
     * 提供对Handler泄露的修复
     */
    private static class FingerprintHandler extends Handler {
        /**
         * If the activity has already been collected when a queued message arrives, the message is
         * dropped.
         */
        private final WeakReference<ClearCacheActivity> mActivity;

        public FingerprintHandler(ClearCacheActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ClearCacheActivity activity = mActivity.get();
            if (activity != null) {
                activity.restartIdentify();
            }
        }
    }

    /**
     * 解锁成功：发送清理数据广播并关闭界面
     */
    private void closeLock() {
        // The pattern views call this on the matching cell and again on lift; only the first runs.
        if (isFinishing()) return;
        // The stored effect is used as an index into DIY_EFFECT_PREVIEW_ANIM, which sets the exit
        // animation after finish.
        mLockScreenEffect = Integer.valueOf(mSharedDbManager.selectSharedPreferences("DIY_LOCK_SCREEN_EFFECT"));
        final Intent intent = new Intent();
        intent.setAction(ACTION);
        // The broadcast carries only the action; whatever receives it does the clearing.
        sendBroadcast(intent);
        finish();
        overridePendingTransition(0, AppConfig.DIY_EFFECT_PREVIEW_ANIM[mLockScreenEffect]);
    }

    private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {

        @Override
        public void onFinished(int eventStatus) {
            // Marked finished first, so onDestroy does not cancel an identification that has
            // already ended.
            isFinishedFingerprintUnlock = true;
            switch (eventStatus) {
                // Status 0 unlocks through the same closeLock as the pattern and password paths.
                case 0:
                    closeLock();
                    break;
                // Statuses 12 and 16 are handled alike. The count starts at 0: the first failure
                // retries and raises it to 1, the second retries and raises it to 2, and the third
                // only shows the try-again toast, so there are three scans at most.
                case 12:
                    if (mFingerprintErrorCount < 2) {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_error_toast, Toast.LENGTH_SHORT).show();
                        mFingerprintHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_START, 400);
                    } else {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_again_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 16:
                    if (mFingerprintErrorCount < 2) {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_error_toast, Toast.LENGTH_SHORT).show();
                        mFingerprintHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_START, 400);
                    } else {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_again_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any other status ends fingerprint input without a retry; the pattern or password
                // pad still works.
                default:
                    break;
            }
        }

        @Override
        public void onReady() {

        }

        @Override
        public void onStarted() {

        }
    };

    /**
     * 启动指纹解锁
     */
    private void startFingerprintUnlock() {
        try {
            // Each start gives a fresh budget of retries for the listener to count against.
            mFingerprintErrorCount = 0;
            final long isShowFingerprint = mBasedSp.getLongPref("IS_SHOW_FINGERPRINT_TOAST", DEFAULT_PAST_TIME);
            if (DeviceUtils.isSupportedFingerprint(LockApplication.getAppContext()) && mAppLockerPreference.isFingerprintUnlockEnabled()) {
                // The tip toast appears only when Utils.pastOneDay accepts the stored time, which
                // is then renewed with the current time.
                if (Utils.pastOneDay(isShowFingerprint)) {
                    mBasedSp.putLongPref("IS_SHOW_FINGERPRINT_TOAST", System.currentTimeMillis());
                    Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_toast, Toast.LENGTH_SHORT).show();
                }
                // The SDK object is created only when the device supports fingerprint and the user
                // enabled it; any exception is ignored and leaves the other input methods working.
                mSpassFingerprint = new SpassFingerprint(LockApplication.getAppContext());
                mSpassFingerprint.startIdentify(mIdentifyListener);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 扫描错误则重启指纹解锁
     */
    private void restartIdentify() {
        try {
            if (mSpassFingerprint != null) {
                // The count rises before the new attempt, which is what limits the listener to
                // three scans.
                mFingerprintErrorCount++;
                mSpassFingerprint.startIdentify(mIdentifyListener);
                // Cleared after the restart so onDestroy will cancel this new identification if
                // the screen closes first.
                isFinishedFingerprintUnlock = false;
            }
        } catch (Exception e) {
            // If restarting throws, the user is told with a toast and no further retry is queued.
            Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_restart_toast, Toast.LENGTH_SHORT).show();
        }
    }

}
