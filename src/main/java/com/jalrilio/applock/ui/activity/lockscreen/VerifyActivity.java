/*
 * Shows a lock screen where the user must enter the saved pattern or four-digit passcode, or use a
 * fingerprint, before a protected action goes ahead. onCreate takes the screen type from whichever
 * intent extra is present and reads the theme and style settings. It then paints the background,
 * inflates one input view for the unlock style and starts fingerprint identification. Every input
 * path ends in closeLock on success: the pattern listeners, the three passcode listeners (which
 * share mTemp and show its length through refreshPasswordView) and the fingerprint listener.
 * closeLock acts on mScreenType, and onDestroy releases the views and stops any pending retry or
 * running identify.
 */
package com.jalrilio.applock.ui.activity.lockscreen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.bumptech.glide.Glide;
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
import com.jalrilio.applock.ui.activity.SettingsActivity;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.dialogfragment.AnswerDialog;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.ui.widget.lock.LockStyleData;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.DeviceUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ThemeResourcesUtils;
import com.jalrilio.applock.util.Utils;
import com.jalrilio.applock.util.VibratorUtil;
import com.jalrilio.applock.util.ViewUtils;
import com.google.analytics.tracking.android.EasyTracker;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VerifyActivity extends AppCompatActivity {
    /**密码本地存储保存键*/
    public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";
    /**一天前一段较久的时间的时间**/
    public static final long DEFAULT_PAST_TIME = 0;
    /**解锁相关成员变量**/
    private Handler mMainHandler = new Handler();
    /**
     * Set once by initData and added to mLayoutContainer; it stays null when mUnlockStyle is
     * outside 0 to 6.
     */
    private View mLockVerifyView;                 //当前显示解锁视图View
    /**
     * Checks drawn patterns and typed passcodes against the saved ones, and tells initData whether
     * a saved pattern or passcode exists at all.
     */
    private LockPatternUtil mLockUtil;

    private FrameLayout mLayoutContainer;
    private TextView mTextViewTitle; //当前输入提示

    /**
     * Stays null unless the device supports fingerprints and the preference enables them, so
     * restartIdentify and onDestroy test it before use.
     */
    private SpassFingerprint mSpassFingerprint;
    /**
     * Counts restarts since startFingerprintUnlock reset it to 0; a failed read restarts only
     * while it is below 2, which allows two retries.
     */
    private int mFingerprintErrorCount = 0;
    public static final int MSG_FINGERPRINT_START = 0x00;
    public static final int MS_VIBRATE_TIME = 100;
    /**
     * Posts the delayed restart after a failed fingerprint read; it is static and holds a weak
     * reference, so a pending message does not keep a finished activity reachable.
     */
    private FingerprintHandler mFingerprintHandler = new FingerprintHandler(this);
    /**
     * True once the listener has reported a result and no new identify has started since;
     * onDestroy cancels identify only while this is false.
     */
    private boolean isFinishedFingerprintUnlock = false;
    private SpassFingerprint.IdentifyListener mIdentifyListener =  new SpassFingerprint.IdentifyListener() {

        @Override
        public void onReady() {
        }

        @Override
        public void onStarted() {
        }

        // Status 0 unlocks. Statuses 12 and 16 get the same handling. With the count at 0, a
        // failure shows the error toast and restarts after 400 ms, and the restart raises the
        // count to 1. The next failure restarts again and raises it to 2, and the third failure
        // only shows the "again" toast. That makes three attempts in total. Any other status is
        // ignored but still marks the identify finished.
        @Override
        public void onFinished(int eventStatus) {
            isFinishedFingerprintUnlock = true;
            switch (eventStatus) {
                case 0 :
                    closeLock();
                    break;
                case 12 :
                    if(mFingerprintErrorCount < 2) {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_error_toast, Toast.LENGTH_SHORT).show();
                        mFingerprintHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_START, 400);
                    } else
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_again_toast, Toast.LENGTH_SHORT).show();
                    break;
                case 16 :
                    if(mFingerprintErrorCount < 2) {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_error_toast, Toast.LENGTH_SHORT).show();
                        mFingerprintHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_START, 400);
                    } else
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_again_toast, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Passcode typed so far, shared by the keypad, picture and grid listeners. It is checked when
     * it reaches four characters and emptied 200 ms after a wrong try.
     */
    private String mTemp = "";  //临时输入字符

    private GlobalSize mGlobalSize;
    private LockStyleData mLockData;
    private AppLockerPreference mAppLockerPreference;
    private LinearLayout mDigitLinear;
    /**
     * Last non-null of the four screen_type extras read in onCreate. closeLock compares its value,
     * not the extra name, and does nothing on a correct unlock when it is null or matches no type.
     */
    private String mScreenType;        //密码输入进入类型标志位
    /**
     * Read only with the cancel screen type; closeLock will not remove a lock without it.
     */
    private String pakName;            //取消枷锁时，保存传递过来的App包名
    private Animation mSwingAnim;  //解锁错误震动动画

    private LockPatternView mLockPattern;
    private LockNumberView mLockNumber;
    private LockPictureView mPictureView;
    private LockPatternPictureView mPatternPictureView;
    private LockGridPictureView mGridPictureView;

    /**Activity内控件***/
    private int mUnlockStyle;
    private RecyclingImageView mBackgroundView;
    /**
     * Overwritten in onCreate from shared storage before setBackground reads it, so the initial
     * true never takes effect.
     */
    private boolean mIsShowWallpaper = true;
    private int mWallpaperColor;
    private LockAppDbManager mAppDbManager;
    /**
     * Set when a character is appended, so that refreshPasswordView animates only the newly filled
     * slot. That method clears it after the animation, and deletions never set it, so removing a
     * digit does not animate.
     */
    private boolean isPasswordAdd = false;
    /** Set when the current pattern gesture already unlocked on an added cell. */
    private boolean isPatternUnlocked = false;
    private BasedSharedPref mBasedSp;
    private boolean isApplyThemeWallpaper = false;
    private boolean isApplyThemeStyle = false;
    private ThemeDbManager mThemeDbManager;
    /**
     * Replaced by the installed theme list in setBackground when a theme wallpaper is applied.
     */
    private ArrayList<String> mPackageNames = new ArrayList<String>();
    private SharedDbManager mSharedDbManager;

    /*Create,Resume,Pause,Destroy*/
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters. Window flags are set before setContentView, and all settings are read
        // before setBackground and initData, which depend on mIsShowWallpaper, mWallpaperColor and
        // mUnlockStyle.
        super.onCreate(savedInstanceState);
        // On API 21 and later the layout extends under a transparent status bar and a
        // semi-transparent navigation bar; on API 19 and 20 only the translucent window flags are
        // available.
        if (Build.VERSION.SDK_INT >= 21){
            Window window = getWindow();
            //取消设置Window半透明的Flag
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            //布局延伸到状态栏和导航栏下面
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            //允许绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏和导航栏颜色
            window.setStatusBarColor(getResources().getColor(R.color.app_lock_transparent_color));
            window.setNavigationBarColor(getResources().getColor(R.color.app_lock_semitransparent_color));
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_verify);

        mLayoutContainer = (FrameLayout)findViewById(R.id.layout_verify);
        mTextViewTitle = (TextView)findViewById(R.id.confirm_title);

        //获取界面类型：主题\设置\取消枷锁\忘记密码
        String typeIntentBuff = null;
        // The extras are read in a fixed order and each non-null one overwrites the last. If
        // several are present, forget wins over cancel, cancel over setting, and setting over
        // style.
        typeIntentBuff = getIntent().getStringExtra("screen_type_style");
        if(typeIntentBuff != null){
            mScreenType = typeIntentBuff;
        }
        typeIntentBuff = getIntent().getStringExtra("screen_type_setting");
        if(typeIntentBuff != null){
            mScreenType = typeIntentBuff;
        }
        typeIntentBuff = getIntent().getStringExtra("screen_type_cancle");
        if(typeIntentBuff != null){
            mScreenType = typeIntentBuff;
            //获取App包名
            pakName = getIntent().getStringExtra("lock_package_name");
        }
        typeIntentBuff = getIntent().getStringExtra("screen_type_forget");
        if(typeIntentBuff != null){
            mScreenType = typeIntentBuff;
        }

        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());
        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(VerifyActivity.this);
        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        mGlobalSize = GlobalSize.getInstance();

        mLockUtil = new LockPatternUtil(this);
        mBasedSp = BasedSharedPref.getInstance(VerifyActivity.this);
        mLockData = LockStyleData.getInstance(this);
        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing value
        // reads as false. The theme's stored unlock style replaces the user's own only while a
        // theme style is applied.
        isApplyThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        isApplyThemeWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));
        if(isApplyThemeStyle)
            mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_UNLOCK_STYLE"));
        else
            mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));

        mBackgroundView = (RecyclingImageView)findViewById(R.id.background_bg);
        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        // Fallback colour used whenever no wallpaper or theme background is shown.
        mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR"
                , Color.rgb(49, 109, 196));
        setBackground();

        initData();
        // Fingerprint identify starts after the input view is ready, so either route can unlock.
        startFingerprintUnlock();
    }

    /**
     * Adjust session tracking and EasyTracker activity tracking are paired here with the matching
     * calls in onPause.
     */
    @Override
    public void onResume(){
        super.onResume();

        Adjust.onResume();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStart(this);
    }

    @Override
    public void onPause(){
        super.onPause();

        Adjust.onPause();
        EasyTracker easyTracker = EasyTracker.getInstance(this);
        easyTracker.activityStop(this);
    }

    /**
     * The home or up item closes the screen without unlocking; the superclass still receives every
     * item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        // Each unlock view frees its resources and its field is nulled. Delayed runnables posted
        // by the pattern listeners test for null, so they do nothing if they run after this.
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

        VibratorUtil.cancelVibrate(this);

        // Dropping pending restart messages first keeps FingerprintHandler from starting a new
        // identify on a destroyed activity. An identify still in progress is then cancelled, and
        // any exception from the cancel is ignored.
        mFingerprintHandler.removeMessages(MSG_FINGERPRINT_START);
        if(!isFinishedFingerprintUnlock && mSpassFingerprint != null){
            try {
                mSpassFingerprint.cancelIdentify();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }

    /**
     * Adds the input view for mUnlockStyle and sets the matching title. Example: style 4 with no
     * saved passcode falls back to 0, so the pattern grid appears with the draw-pattern title.
     */
    private void initData() {
        // Styles 0 and 3 need a saved pattern, and 1, 2, 4, 5 and 6 need a saved passcode. Without
        // one the screen falls back to the plain pattern (0).
        if((mUnlockStyle == 0 || mUnlockStyle == 3) && mLockUtil.savedPatternExists() == false){
            mUnlockStyle = 0;
        }
        if((mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5
                || mUnlockStyle == 6) && mLockUtil.savedPasswordExists() == false){
            mUnlockStyle = 0;
        }
        // Styles 2, 4 and 5 share one layout, and setupDigitPicture picks their settings by style.
        // Any other value adds no input view and leaves the title unchanged.
        switch (mUnlockStyle) {
            case 0:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_pattern, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.draw_your_pattern);
                setupPattern(mLockVerifyView);
                break;
            case 1:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_digit, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigit(mLockVerifyView);
                break;
            case 2:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitPicture(mLockVerifyView);
                break;
            case 3:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_pattern_picture, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.draw_your_pattern);
                setupPatternPictureView(mLockVerifyView);
                break;
            case 4:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitPicture(mLockVerifyView);
                break;
            case 5:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitPicture(mLockVerifyView);
                break;
            case 6:
                mLockVerifyView = LayoutInflater.from(this).inflate(R.layout.lock_digit_gpicture, null);
                mLayoutContainer.addView(mLockVerifyView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitGPicture(mLockVerifyView);
                break;
            default:
                break;
        }
    }

    /**
     * A theme wallpaper takes precedence over the user's wallpaper setting. Example: a stored
     * position of 2 takes the second package name from selectAllTheme and loads that package's
     * theme_background drawable.
     */
    private void setBackground(){
        if(isApplyThemeWallpaper){
            try{
                // The stored position is 1-based. Position 1 selects index 0 of the installed
                // theme list. Any failure here, including a bad position, shows the plain colour.
                int themePosition = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();
                String packageName = mPackageNames.get(themePosition - 1 );
                // CONTEXT_IGNORE_SECURITY lets this app load resources from the theme package. A
                // package that is not installed throws NameNotFoundException, which lands in the
                // colour fallback below.
                Context themeContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);

                // The theme drawable is handed to Glide as the placeholder for mBackgroundView.
                Glide.with(this)
                        .load("")
                        .placeholder(ThemeResourcesUtils.getDrawable(themeContext,
                                packageName, "theme_background"))
                        .into(mBackgroundView);
            }catch(Exception e){
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mWallpaperColor);
            }
        }else{
            if(mIsShowWallpaper){
                String path = ComUtils.getLockerPath(LockApplication.getAppContext());
                // A bitmap cached in memory for the locker wallpaper path is used directly,
                // blurred first when the blur preference is on. Without a cached bitmap, ViewUtils
                // loads the file with the same blur choice.
                Bitmap bm = BitmapCacheManager.getInstance(VerifyActivity.this)
                        .getBitmapFromMemCache(path);
                boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext())
                        .isWallpaperBlur();
                if (bm != null) {
                    if (isWallpaperBlur)
                        bm = ImageUtils.BoxBlurFilter(bm);
                    mBackgroundView.setImageBitmap(bm);
                } else {
                    ViewUtils.loadViewBlurWallpaper(VerifyActivity.this,
                            isWallpaperBlur, path, mBackgroundView);
                }
            }else{
                // Clearing the image resource lets the plain background colour show through.
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mWallpaperColor);
            }
        }
    }

    /**
     * 视图创建初始化
     * @param verifyView
     */
    private void setupPattern(View verifyView) {
        // The grid is reloaded and redrawn before the listener is attached. Unlocking can happen
        // mid-gesture: each added cell checks the partial pattern, and a match unlocks at once and
        // sets isPatternUnlocked, so the final detection does not call closeLock a second time.
        mLockPattern = (LockPatternView) verifyView.findViewById(R.id.pattern_locker);
        mLockPattern.reloadPattern(true, 0.85f);
        mLockPattern.invalidate();
        mLockPattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                // Reset for each new gesture so a later drawing can unlock again.
                isPatternUnlocked = false;
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (mLockUtil.checkPattern(pattern)) {
                    if (!isPatternUnlocked) closeLock();
                } else {
                    // A wrong pattern is shown in Wrong mode, vibrates for 100 ms and is cleared
                    // 200 ms later. The null checks cover a runnable that fires after onDestroy
                    // has released the view.
                    if (mLockPattern != null) {
                        mLockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    }

                    VibratorUtil.setVibrate(VerifyActivity.this, 100);
                    // 延时200ms清掉密码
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
                if (mLockUtil.checkPattern(pattern)) {
                    isPatternUnlocked = true;
                    closeLock();
                }
            }
        });
    }

    /**
     * Colours the four indicator slots and the keypad from DIGIT_COLOR, white by default, and sets
     * the key shape from DIGIT_SHAPE_RESID, 0 by default.
     */
    private void setupDigit(View verifyView) {
        final BasedSharedPref basedSp = BasedSharedPref.getInstance(this);
        mDigitLinear = (LinearLayout) verifyView.findViewById(R.id.digit_linear);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        int color = basedSp.getIntPref("DIGIT_COLOR",
                getResources().getColor(android.R.color.white));
        // Expects digit_linear to hold at least four LockScreenInputView children, the same four
        // that refreshPasswordView later updates.
        for (int i = 0; i < 4; i++) {
            LockScreenInputView digitView = (LockScreenInputView) mDigitLinear.getChildAt(i);
            digitView.reloadColor(color);
        }

        mLockNumber = (LockNumberView) verifyView.findViewById(R.id.digit_locker);
        mLockNumber.reloadColor(basedSp.getIntPref("DIGIT_COLOR", getResources().getColor(android.R.color.white)), 0.8f);
        mLockNumber.reloadDigit(mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0));
        mLockNumber.setOnDigitListener(new LockNumberView.OnDigitListener() {
            @Override
            public void onDigitDetected(String digit) {
                if (!TextUtils.isEmpty(digit)) {
                    // Cancel removes the last character, and with nothing typed mTemp stays empty.
                    // Example: "37" becomes "3".
                    if ("Cancel".equals(digit)) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else {
                        mTemp += digit;
                        isPasswordAdd = true;
                    }

                }
                // The indicators refresh before the length check, so the fourth slot shows as
                // filled even for a wrong passcode. Example: typing 1, 2, 3, 4 gives "1234".
                // checkPassword then either unlocks through closeLock, or 200 ms later empties
                // mTemp and the slots, vibrates for 100 ms and plays the swing animation on the
                // indicator row.
                refreshPasswordView(mTemp.length());

                /**如果检测密码位数4位**/
                if (mTemp.length() == 4) {
                    // 检验密码
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        // 延时200ms清掉密码
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(VerifyActivity.this, 100);
                                mDigitLinear.startAnimation(mSwingAnim);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * Serves styles 2, 4 and 5, each with its own scale and font colour keys (PICTURE_, LPICTURE_
     * and CIRCLE_), defaulting to scale 1 and white. The style number is passed to the view so it
     * draws that variant.
     */
    private void setupDigitPicture(View verifyView) {
        mDigitLinear = (LinearLayout) verifyView.findViewById(R.id.digit_linear_dp);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);

        mPictureView = (LockPictureView) verifyView.findViewById(R.id.digit_picture_locker);
        if(mUnlockStyle == 2){
            mPictureView.setMyPictureView(2, 0.8f, mBasedSp.getFloatPref("PICTURE_PICTURE_SCALE", 1f),
                    mBasedSp.getIntPref("PICTURE_FONT_COLOR", Color.WHITE), true, false);
        }else if(mUnlockStyle == 4){
            mPictureView.setMyPictureView(4, 0.8f, mBasedSp.getFloatPref("LPICTURE_PICTURE_SCALE", 1f),
                    mBasedSp.getIntPref("LPICTURE_FONT_COLOR", Color.WHITE), true, false);
        }else if(mUnlockStyle == 5){
            mPictureView.setMyPictureView(5, 0.8f, mBasedSp.getFloatPref("CIRCLE_PICTURE_SCALE", 1f),
                    mBasedSp.getIntPref("CIRCLE_FONT_COLOR", Color.WHITE), true, false);
        }
        mPictureView.setOnPictureListener(new LockPictureView.OnPictureListener() {
            @Override
            public void onPictureDetected(String digit) {
                if (!TextUtils.isEmpty(digit)) {
                    // Deleting and appending work as in the keypad listener, and a non-empty entry
                    // other than Cancel is appended as it arrives.
                    if ("Cancel".equals(digit)) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else {
                        mTemp += digit;
                        isPasswordAdd = true;
                    }

                }
                // Same refresh-then-check flow as the keypad, with the same delayed reset,
                // vibration and swing animation after a wrong passcode.
                refreshPasswordView(mTemp.length());

                /**如果检测密码位数4位**/
                if (mTemp.length() == 4) {
                    // 检验密码
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        // 延时200ms清掉密码
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(VerifyActivity.this, 100);
                                mDigitLinear.startAnimation(mSwingAnim);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * Uses the same partial-match unlocking as setupPattern, on the pattern picture view at a 0.6
     * size factor scaled by PPICTURE_PICTURE_SCALE. A wrong pattern here is cleared after 100 ms
     * instead of 200 ms.
     */
    private void setupPatternPictureView(View lockSelfView) {
        mPatternPictureView = (LockPatternPictureView) lockSelfView.findViewById(R.id.pattern_picture_locker);
        mPatternPictureView.setMyView(0.6f,
                mBasedSp.getFloatPref("PPICTURE_PICTURE_SCALE", 1f), true);
        mPatternPictureView.setOnPatternListener(new LockPatternPictureView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                isPatternUnlocked = false;
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (mLockUtil.checkPattern(pattern)) {
                    if (!isPatternUnlocked) closeLock();
                } else {
                    if (mPatternPictureView != null) {
                        mPatternPictureView.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
                    }

                    VibratorUtil.setVibrate(VerifyActivity.this, 100);
                    // 延时100ms清掉密码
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
                if (mLockUtil.checkPattern(pattern)) {
                    isPatternUnlocked = true;
                    closeLock();
                }
            }
        });
    }

    /**
     * Grid picture passcode view: its scale comes from LockStyleData.gridScale and its text colour
     * from GRID_FONT_COLOR, white by default.
     */
    private void setupDigitGPicture(View lockSelfView) {
        mDigitLinear = (LinearLayout) lockSelfView.findViewById(R.id.digit_linear_gp);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mGridPictureView = (LockGridPictureView) lockSelfView.findViewById(R.id.number_password_grid_locker);
        mGridPictureView.setMyPictureView(0.9f, mLockData.gridScale,
                mBasedSp.getIntPref("GRID_FONT_COLOR", Color.WHITE), true, false);
        mGridPictureView.setOnGPictureListener(new LockGridPictureView.OnGPictureListener() {

            @Override
            public void onPictureDetectedFinshed(int digit) {
            }

            @Override
            public void onPictureDetected(int digit) {
                if (!TextUtils.isEmpty(String.valueOf(digit))) {
                    // The view reports integer codes: -1 is ignored, 12 removes the last
                    // character, 10 clears everything, and any other value is appended as decimal
                    // text. Example: 7 then 12 then 5 leaves "5".
                    if (digit != -1) {
                        if (digit == 12) {
                            if (mTemp.length() > 0) {
                                mTemp = mTemp.substring(0, mTemp.length() - 1);
                            } else {
                                mTemp = "";
                            }
                        } else if (digit == 10) {
                            mTemp = "";
                        } else {
                            mTemp += digit;
                            isPasswordAdd = true;
                        }
                    }
                }
                // Refresh and four-character check match setupDigit, including the delayed reset
                // on a wrong passcode.
                refreshPasswordView(mTemp.length());

                /**如果检测密码位数4位**/
                if (mTemp.length() == 4) {
                    // 检验密码
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        // 延时200ms清掉密码
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(VerifyActivity.this, 100);
                                mDigitLinear.startAnimation(mSwingAnim);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    //选中参数param范围0～4
    private void refreshPasswordView(int insize) {
        // Slots below insize are marked filled and the rest empty. Example: insize 2 fills slots 0
        // and 1 and scales slot 1 only if isPasswordAdd is set, then clears slots 2 and 3. insize
        // 0 empties all four.
        for (int i = 0; i < 4; i++) {
            LockScreenInputView digitView = (LockScreenInputView) mDigitLinear.getChildAt(i);
            if (i < insize) {
                if (i == insize - 1) {
                    if (isPasswordAdd == true) {
                        digitView.scaleAnim();
                        isPasswordAdd = false;
                    }
                }
                digitView.setmHasPut(true);
            } else {
                digitView.setmHasPut(false);
            }
        }
    }

    /*枷锁解锁后处理*/
    private void closeLock(){
        /*跳转界面处理*/
        if(null != (mScreenType)) {
            // Style and setting first disable the current app lock held by AppLockManager. They
            // then open ThemeActivity with start_flag 1 or SettingsActivity with lockstyle_outcome
            // true, and finish this screen.
            if("screen_type_style".equals(mScreenType)){
                AppLockManager.getInstance().getCurrentAppLock().disable();
                //过度首界面初始化
                Intent intent = new Intent(VerifyActivity.this, ThemeActivity.class);
                intent.putExtra("start_flag", 1);
                startActivity(intent);
                finish();
            }else if("screen_type_setting".equals(mScreenType)){
                AppLockManager.getInstance().getCurrentAppLock().disable();
                //过度首界面初始化
                Intent intent = new Intent(VerifyActivity.this, SettingsActivity.class);
                intent.putExtra("lockstyle_outcome", true);
                startActivity(intent);
                finish();
            }else if("screen_type_cancle".equals(mScreenType)){
                //去枷锁初始化消息
                if(pakName != null) {
                    // Asks the content provider at the delete URI to remove the entry, passing
                    // pakName as the only selection argument. ContentResolver throws
                    // IllegalArgumentException for a URI it cannot resolve; that is ignored and
                    // the screen closes anyway.
                    try {
                        Uri deleteUri = Uri.parse("content://com.jalrilio.mobilesafe.applock/delete");
                        getContentResolver().delete(deleteUri, null, new String[]{pakName});
                    }catch (IllegalArgumentException e){}
                    // Broadcast and finish happen whether or not the delete succeeded.
                    Intent intentFinish = new Intent(LockScreenActivity.ACTION_DESTROY);
                    sendBroadcast(intentFinish);
                    finish();
                }else{
                    // Without a package name the screen stays open and only a failure toast is
                    // shown.
                    Toast.makeText(VerifyActivity.this,
                            getResources().getString(R.string.unlock_app_failed), Toast.LENGTH_SHORT).show();
                }
            }else if("screen_type_forget".equals(mScreenType)) {
                // The forget type keeps this activity open under the answer dialog and does not
                // disable the app lock.
                AnswerDialog.newInstance().show(getSupportFragmentManager(), "answer");
            }
        }
    }

    //启动Fingerprint Identify
    private void startFingerprintUnlock(){
        // Identify starts only when DeviceUtils reports fingerprint support and the user has
        // enabled fingerprint unlock. The hint toast appears when Utils.pastOneDay accepts the
        // last stored time (0 if none is stored), and the current time is then saved. Any
        // exception is swallowed, so the pattern or passcode view remains the way to unlock.
        try {
            // Reset so that every fresh start allows two retries.
            mFingerprintErrorCount = 0;
            long time = mBasedSp.getLongPref("IS_SHOW_FINGERPRINT_TOAST", DEFAULT_PAST_TIME);
            if (DeviceUtils.isSupportedFingerprint(LockApplication.getAppContext())
                    && mAppLockerPreference.isFingerprintUnlockEnabled()) {
                //每天最多弹出一次Toast提示用户通过指纹解锁
                if(Utils.pastOneDay(time)) {
                    mBasedSp.putLongPref("IS_SHOW_FINGERPRINT_TOAST", System.currentTimeMillis());
                    Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_toast, Toast.LENGTH_SHORT).show();
                }
                mSpassFingerprint = new SpassFingerprint(LockApplication.getAppContext());
                mSpassFingerprint.startIdentify(mIdentifyListener);
            }
        } catch (Exception e) {
            //do nothing
        }
    }

    //重启Fingerprint Identify
    private void restartIdentify(){
        // Reached only through FingerprintHandler. It counts the retry before starting a new
        // identify, then clears isFinishedFingerprintUnlock so onDestroy will cancel it. If
        // startIdentify throws, the flag stays true and a restart-failure toast is shown.
        try {
            if (mSpassFingerprint != null) {
                mFingerprintErrorCount++;
                mSpassFingerprint.startIdentify(mIdentifyListener);
                isFinishedFingerprintUnlock = false;
            }
        }catch (Exception e)
        {
            Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_restart_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Any message triggers a restart, though only MSG_FINGERPRINT_START is ever sent. If the
     * activity has already been collected, the message is dropped.
     */
    private static class FingerprintHandler extends Handler{
        private final WeakReference<VerifyActivity> mActivity;
        public FingerprintHandler(VerifyActivity activity) {
            mActivity = new WeakReference<VerifyActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            VerifyActivity activity = mActivity.get();
            if (activity != null) {
                activity.restartIdentify();
            }
        }
    }
}
