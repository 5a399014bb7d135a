/*
 * Shows the app's own lock screen and closes it once the user proves they know the unlock secret.
 * onCreate reads the theme, wallpaper and unlock-style settings from SharedDbManager. It then
 * draws the background (setBackground), inflates exactly one of seven input views into the
 * container (initData), and starts Samsung fingerprint identification (startFingerprintUnlock), in
 * that order. Patterns and 4-digit codes are checked through LockPatternUtil, and every success
 * path ends in closeLock. closeLock marks the current AppLock as verified and finishes with
 * RESULT_OK. The digit styles share the mTemp buffer and the four indicator views refreshed by
 * refreshPasswordView.
 */
package com.jalrilio.applock.lockself;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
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
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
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
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用自加锁界面
 *
 */
public class LockSelfActivity extends AppCompatActivity implements AnswerDialog.OnDialogOkClick {
    public static final String PASSWORD_TYPE_KEY = "lockscreen.password_type";//获取设置的解锁方式
    /**
     * Default for the stored time of the last fingerprint hint, so a device that has never shown
     * the hint passes zero to Utils.pastOneDay.
     */
    public static final long DEFAULT_PAST_TIME = 0;//默认提示时间
    /**
     * The only message FingerprintHandler handles: it is posted 400 ms after a failed fingerprint
     * attempt and removed in onDestroy so no restart fires after the screen is gone.
     */
    public static final int MSG_FINGERPRINT_START = 0;//指纹重启消息
    /**
     * Passed to VibratorUtil.setVibrate on every wrong pattern or wrong 4-digit code, in all seven
     * styles.
     */
    public static final int MS_VIBRATE_TIME = 100;//震动时间

    private AppLockerPreference mAppLockerPreference;
    private Toolbar mToolbar;//标题栏
    /**
     * A value from 0 to 6, read in onCreate and possibly reset to 0 by initData; it picks the
     * layout and, for styles 2, 4 and 5, which preference keys setupDigitPicture reads.
     */
    private int mUnlockStyle;//当前解锁方式
    /**
     * Index into AppConfig.DIY_EFFECT_PREVIEW_ANIM, loaded only in closeLock to choose the exit
     * animation.
     */
    private int mLockScreenEffect;//锁屏效果
    /**
     * Built while the activity is constructed on the main thread, so the delayed resets after a
     * wrong entry run on the UI thread.
     */
    private Handler mMainHandler = new Handler();
    /**
     * Characters entered so far for the digit styles; the digit and grid listeners append to it,
     * trim it, and empty it 200 ms after a wrong 4-character code.
     */
    private String mTemp = "";
    private LockPatternUtil mLockUtil;
    private LockNumberView mLockNumber;
    private LockPictureView mPictureView;
    private LockPatternPictureView mPatternPictureView;
    private LockGridPictureView mGridPictureView;//九宫格
    private LockPatternView mLockPattern;
    private View mLockSelfView;
    private FrameLayout mLayoutContainer;
    private Boolean mIsShowWallpaper = true;
    /**
     * Plain background colour, used when no wallpaper is shown or the theme wallpaper fails; it
     * defaults to rgb(49, 109, 196).
     */
    private int mWallpaperColor;
    /**
     * Holds the four LockScreenInputView indicators at child indexes 0 to 3, which
     * refreshPasswordView reads; it also receives the swing animation after a wrong code.
     */
    private LinearLayout mDigitLinear;
    private Animation mSwingAnim;//抖动动画
    /**
     * Set when a character is appended and cleared by refreshPasswordView after it plays the scale
     * animation once on the newest indicator; deletions leave it false, so they do not animate.
     */
    private boolean isPasswordAdd = false;
    private LockAppDbManager mAppDbManager;
    private BasedSharedPref mBasedSp;
    private GlobalSize mGlobalSize;	// 屏幕尺寸数据.
    private LockStyleData mLockData; //解锁样式数据
    private TextView mTextViewTitle;//标题
    private RecyclingImageView mBackgroundView;
    private int mErrorCounts;
    /**
     * True once the identify listener has reported a result; onDestroy cancels identification only
     * while this is false, and restartIdentify sets it back to false.
     */
    private boolean isFinishedFingerprintUnlock = false;
    private SharedDbManager mSharedDbManager;
    private ThemeDbManager mThemeDbManager;
    private boolean isApplyThemeWallpaper = false;//应用中是否应用过皮肤壁纸
    private boolean isApplyThemeStyle = false;//应用中是否应用过皮肤样式
    /**
     * Incremented by each restart; once it reaches 2, a further failure shows the final toast
     * instead of retrying, so at most three attempts run.
     */
    private int mFingerprintErrorCount = 0;		// 尝试错误次数
    /**
     * Holds the activity only weakly, so a queued restart message does not keep a finished
     * activity alive.
     */
    private FingerprintHandler mFingerprintHandler = new FingerprintHandler(this);
    private SpassFingerprint mSpassFingerprint;
    /**
     * Theme package names from ThemeDbManager; setBackground indexes it with the stored 1-based
     * theme position.
     */
    private ArrayList<String> mPackageNames = new ArrayList<>();

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the content is laid out behind a transparent status bar and a
        // semitransparent navigation bar; on KitKat the translucent flags give a similar overlay,
        // and older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(com.jalrilio.applock.R.color.app_lock_transparent_color));
            window.setNavigationBarColor(getResources().getColor(com.jalrilio.applock.R.color.app_lock_semitransparent_color));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_lockself);
        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        // SharedDbManager must be initialised before the selectSharedPreferences calls below.
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());

        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_lockself);
        mTextViewTitle = (TextView) findViewById(R.id.confirm_title);
        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(this);

        mGlobalSize = GlobalSize.getInstance();
        mLockUtil = new LockPatternUtil(this);

        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());

        // Boolean.valueOf(String) gives false for null or any text other than "true" (ignoring
        // case), so a missing flag means the theme was not applied.
        isApplyThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        isApplyThemeWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));

        // Integer.valueOf throws on a missing or non-numeric value, and nothing here catches it,
        // so the chosen style key must hold a number.
        if (isApplyThemeStyle) {
            mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_UNLOCK_STYLE"));
        } else {
            mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));
        }

        // Shared style data; setupDigitGPicture reads its gridScale for style 6.
        mLockData = LockStyleData.getInstance(LockApplication.getAppContext());
        mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR",
                Color.rgb(49, 109, 196));
        // The background is set before initData adds the lock view, and fingerprint identification
        // starts only after the input view is in place.
        setBackground();
        initData();
        startFingerprintUnlock();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the forget-password item is handled; every item still goes to the superclass, whose
        // result is returned.
        int id = item.getItemId();

        switch (id) {
            case R.id.action_forget: {
                // Three outcomes: a saved answer opens AnswerDialog; with no answer and the Play
                // Store package installed, AnswerDialog.jumpGoogle is called; otherwise a toast
                // asks the user to set a question.
                String savedAnswer = mAppLockerPreference.getUnlockAnswer();
                boolean isInstallGp = Utils.isAppInstalled(this, "com.android.vending");
                if (!TextUtils.isEmpty(savedAnswer)) {
                    AnswerDialog.newInstance().show(getSupportFragmentManager(), "answer");
                } else {
                    if (isInstallGp) {
                        if (TextUtils.isEmpty(savedAnswer)) {// 跳转到下载工具面板
                            AnswerDialog answerDialog = new AnswerDialog();
                            answerDialog.jumpGoogle(this);
                        }
                    } else {
                        if (TextUtils.isEmpty(savedAnswer)) {
                            Toast.makeText(this, R.string.toast_text_setquestion, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Calls forcePasswordLock on the current AppLock before leaving, then sends the user to
        // the home screen and finishes without a result.
        AppLockManager.getInstance().getCurrentAppLock().forcePasswordLock();
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each analytics session started here is stopped in onPause, so the two methods must stay
        // paired.
        MobclickAgent.onResume(this);
        Adjust.onResume();
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        Adjust.onPause();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
        // initData inflates only one style, so at most one of these five views is non-null; each
        // releases its bitmaps and the field is nulled so later delayed runnables skip it.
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
        // Removes any pending restart, so the handler does not call restartIdentify on a destroyed
        // activity that is still reachable.
        mFingerprintHandler.removeMessages(MSG_FINGERPRINT_START);

        // Identification is cancelled only while one is still running; exceptions from the
        // fingerprint SDK are ignored so teardown always reaches super.onDestroy.
        if(!isFinishedFingerprintUnlock && mSpassFingerprint != null) {
            try {
                mSpassFingerprint.cancelIdentify();
            } catch (Exception ignored) {}
        }
        super.onDestroy();
    }

    private void initData() {
        // A pattern style (0 or 3) needs a saved pattern, and a password style (1, 2, 4, 5 or 6)
        // needs a saved password. Otherwise the plain pattern lock (0) is shown.
        if ((mUnlockStyle == 0 || mUnlockStyle == 3) && !mLockUtil.savedPatternExists()) {
            mUnlockStyle = 0;
        }
        if ((mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5
                || mUnlockStyle == 6) && !mLockUtil.savedPasswordExists()) {
            mUnlockStyle = 0;
        }

        // Each case inflates its layout with no parent, adds it to the container, sets the title
        // and wires the listener. Styles 2, 4 and 5 share lock_digit_picture and
        // setupDigitPicture. A value outside 0 to 6 matches no case and leaves the container
        // empty. For example, style 3 with no saved pattern becomes 0 above and shows the plain
        // pattern.
        switch (mUnlockStyle) {
            case 0:
                // 九宫锁模式
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_pattern, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.draw_your_pattern);
                setupPattern(mLockSelfView);
                break;
            case 1:
                // 数字锁模式
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_digit, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigit(mLockSelfView);
                break;
            case 2:
                // 数字图片锁模式(经典)
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitPicture(mLockSelfView);
                break;
            case 3:
                // 九宫锁图片模式
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_pattern_picture, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.draw_your_pattern);
                setupPatternPictureView(mLockSelfView);
                break;
            case 4:
                // 数字图片锁模式(简约)
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitPicture(mLockSelfView);
                break;
            case 5:
                // 数字图片锁模式(莹光)
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitPicture(mLockSelfView);
                break;
            case 6:
                // 九宫锁模式(静谧)
                mLockSelfView = LayoutInflater.from(this).inflate(R.layout.lock_digit_gpicture, null);
                mLayoutContainer.addView(mLockSelfView);
                mTextViewTitle.setText(R.string.enter_passcode);
                setupDigitGPicture(mLockSelfView);
                break;
        }
    }

    /**
     * 根据 是否设置背景颜色 加载背景
     */
    private void setBackground() {
        // Order of priority: the theme wallpaper, then the user wallpaper, then the plain colour.
        if(isApplyThemeWallpaper) {//皮肤壁纸优先级最高
            try {
                // The stored position is 1-based: position 1 selects the first package returned by
                // selectAllTheme. On any failure, including a missing value, a position out of
                // range or a theme package that is not installed, the plain colour is shown.
                int themePosition = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();
                String packageName = mPackageNames.get(themePosition - 1);
                // CONTEXT_IGNORE_SECURITY gives access to the theme package's resources;
                // ThemeResourcesUtils looks up "theme_background" there. If the package is
                // missing, an exception is thrown and the catch applies.
                Context  themeContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                // The load model is an empty string; the theme drawable is supplied only as the
                // placeholder.
                Glide.with(this)
                        .load("")
                        .placeholder(ThemeResourcesUtils.getDrawable(
                                        themeContext,
                                        packageName,
                                        "theme_background"))
                        .into(mBackgroundView);

            }catch (Exception ex) {
                // The image is cleared so the background colour is not hidden behind a stale
                // drawable.
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mWallpaperColor);
            }
        }else if (mIsShowWallpaper) {
            String lockerPath = ComUtils.getLockerPath(LockApplication.getAppContext());
            Object lockerPathObj = lockerPath;
            // 先去缓存中找
            Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(lockerPath);
            boolean isWallpaperBlur = new AppLockerPreference(LockApplication
                    .getAppContext()).isWallpaperBlur();
            // 是否需要处理壁纸
            boolean dealPaper = mBasedSp.getBooleanPref("deal_paper", true);
            if (bm != null) {
                if (isWallpaperBlur) {
                    // The blurred bitmap is used only in the direct-placement branch; when
                    // dealPaper is true, Glide loads the blurred bytes or the path instead.
                    bm = ImageUtils.BoxBlurFilter(bm);
                }
                if (dealPaper) {
                    // 用Glide处理图片，再加载一次
                    Glide.with(this)
                            .load(isWallpaperBlur ? ComUtils.getBlurByte(lockerPath) : lockerPathObj)
                            .into(mBackgroundView);
                    mBasedSp.putBooleanPref("deal_paper", false);
                } else {
                    mBackgroundView.setImageBitmap(bm);
                }
            } else {
                // 没加载过背景
                ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, lockerPath, mBackgroundView);
                // 通知清理内存
                Intent intent = new Intent("com.nbt.solo.applocker.intent.action.ACTION_CLEAN_MEMORY");
                sendBroadcast(intent);
            }
        } else {
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }
    }

    /**
     * 设置九宫格
     * @param lockSelfView
     */
    @SuppressWarnings("deprecation")
    private void setupPattern(View lockSelfView) {
        // The pattern is checked both after each added cell and when drawing ends, so a correct
        // pattern unlocks before the finger lifts.
        mLockPattern = (LockPatternView) lockSelfView.findViewById(R.id.pattern_locker);
        mLockPattern.reloadPattern(true, 0.85F);
        mLockPattern.invalidate();
        mLockPattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (mLockUtil.checkPattern(pattern)) {
                    closeLock();
                } else {
                    // The null checks matter because onDestroy nulls the view while a delayed
                    // clear may still be queued.
                    if (mLockPattern != null) {
                        mLockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    }
                    VibratorUtil.setVibrate(LockSelfActivity.this, MS_VIBRATE_TIME);
                    //绘制完后清空xml中的九宫格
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
                    closeLock();
                }
            }
        });
    }

    /**
     * 设置数字
     * @param lockSelfView
     */
    @SuppressWarnings("deprecation")
    private void setupDigit(View lockSelfView) {
        mDigitLinear = (LinearLayout) lockSelfView.findViewById(R.id.digit_linear);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);

        // The indicator colour defaults to white, and DIGIT_SHAPE_RESID defaults to 0 when no
        // shape has been chosen.
        mLockNumber = (LockNumberView) lockSelfView.findViewById(R.id.digit_locker);

        mLockNumber.reloadColor(mBasedSp.getIntPref("DIGIT_COLOR",
                getResources().getColor(android.R.color.white)), 0.75F);
        mLockNumber.reloadDigit(mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0));

        mLockNumber.setOnDigitListener(new LockNumberView.OnDigitListener() {
            @Override
            public void onDigitDetected(String digit) {
                // "Cancel" removes the last character and any other non-empty string is appended;
                // a null or empty digit changes nothing, but the indicators are still refreshed.
                if (!TextUtils.isEmpty(digit)) {
                    if ("Cancel".equals(digit)) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else {
                        mTemp = mTemp + digit;
                        isPasswordAdd = true;
                    }
                }

                refreshPasswordView(mTemp.length());

                // The code is checked only when the length is exactly 4, for example after "1",
                // "2", "3", "4" gives "1234". A wrong code is cleared 200 ms later with a
                // vibration and the swing animation.
                if (mTemp.length() == 4) {
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(LockSelfActivity.this, MS_VIBRATE_TIME);
                                mDigitLinear.startAnimation(mSwingAnim);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * 设置经典数字
     * @param lockSelfView
     */
    @SuppressWarnings("deprecation")
    private void setupDigitPicture(View lockSelfView) {
        mDigitLinear = (LinearLayout) lockSelfView.findViewById(R.id.digit_linear_dp);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mPictureView = (LockPictureView) lockSelfView.findViewById(R.id.digit_picture_locker);

        // The style number picks the preference keys: 2 reads PICTURE_*, 4 reads LPICTURE_* and 5
        // reads CIRCLE_*. Scale defaults to 1.0 and font colour to white; the style is also passed
        // as the first argument.
        if(mUnlockStyle == 2) {
            mPictureView.setMyPictureView(2,
                    0.8F,
                    mBasedSp.getFloatPref("PICTURE_PICTURE_SCALE", 1.0F),
                    mBasedSp.getIntPref("PICTURE_FONT_COLOR", Color.WHITE),
                    true,
                    false);
        }else if(mUnlockStyle == 4) {
            mPictureView.setMyPictureView(4,
                    0.8F,
                    mBasedSp.getFloatPref("LPICTURE_PICTURE_SCALE", 1.0F),
                    mBasedSp.getIntPref("LPICTURE_FONT_COLOR", Color.WHITE),
                    true,
                    false);
        } else if (mUnlockStyle == 5) {
            mPictureView.setMyPictureView(5,
                    0.8F,
                    mBasedSp.getFloatPref("CIRCLE_PICTURE_SCALE", 1.0F),
                    mBasedSp.getIntPref("CIRCLE_FONT_COLOR", Color.WHITE),
                    true,
                    false
            );
        }
        // Same input rules as setupDigit: "Cancel" deletes one character, other text is appended,
        // and a 4-character code is checked with a 200 ms delayed reset on failure.
        mPictureView.setOnPictureListener(new LockPictureView.OnPictureListener() {
            @Override
            public void onPictureDetected(String digit) {
                if (!TextUtils.isEmpty(digit)) {
                    if ("Cancel".equals(digit)) {
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else {
                        mTemp = mTemp + digit;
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
                                VibratorUtil.setVibrate(LockSelfActivity.this, MS_VIBRATE_TIME);
                                mDigitLinear.startAnimation(mSwingAnim);
                            }
                        }, 200);
                    }
                }
            }
        });
    }

    /**
     * 设置图片九宫
     * @param lockSelfView
     */
    @SuppressWarnings("deprecation")
    private void setupPatternPictureView(View lockSelfView) {
        mPatternPictureView = (LockPatternPictureView) lockSelfView
                .findViewById(R.id.pattern_picture_locker);
        // Scale comes from PPICTURE_PICTURE_SCALE, defaulting to 1.0.
        mPatternPictureView.setMyView(0.6F,
                mBasedSp.getFloatPref("PPICTURE_PICTURE_SCALE", 1.0F),
                true);
        mPatternPictureView.setOnPatternListener(new LockPatternPictureView.OnPatternListener() {
            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                if (mLockUtil.checkPattern(pattern)) {
                    closeLock();
                } else {
                    if (mPatternPictureView != null) {
                        mPatternPictureView.setDisplayMode(LockPatternPictureView.DisplayMode.Wrong);
                    }
                    VibratorUtil.setVibrate(LockSelfActivity.this, MS_VIBRATE_TIME);
                    //绘制完后清空xml中的九宫格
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
                    closeLock();
                }
            }
        });
    }

    /**
     * 设置静谧数字
     * @param lockSelfView
     */
    @SuppressWarnings("deprecation")
    private void setupDigitGPicture(View lockSelfView) {
        mDigitLinear = (LinearLayout) lockSelfView.findViewById(R.id.digit_linear_gp);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);

        // 九宫格
        mGridPictureView = (LockGridPictureView) lockSelfView
                .findViewById(R.id.number_password_grid_locker);

        // initData calls this only for style 6, so the grid is always configured here; scale comes
        // from LockStyleData and font colour from GRID_FONT_COLOR, defaulting to white.
        if(mUnlockStyle == 6) {
            mGridPictureView.setMyPictureView(
                    0.9F,
                    mLockData.gridScale,
                    mBasedSp.getIntPref("GRID_FONT_COLOR", Color.WHITE),
                    true,
                    false);
        }

        mGridPictureView.setOnGPictureListener(new LockGridPictureView.OnGPictureListener() {
            @Override
            public void onPictureDetected(int digit) {
                // String.valueOf of an int is never empty, so -1 is the only value ignored. 12
                // deletes one character, 10 clears the buffer, and any other value is appended as
                // its decimal text, for example 7 adds "7".
                if (!TextUtils.isEmpty(String.valueOf(digit)) && digit != -1) {
                    if (digit == 12) {// 删除
                        if (mTemp.length() > 0) {
                            mTemp = mTemp.substring(0, mTemp.length() - 1);
                        } else {
                            mTemp = "";
                        }
                    } else if (digit == 10) { // 清空
                        mTemp = "";
                    } else {
                        mTemp = mTemp + digit;
                        isPasswordAdd = true;
                    }
                }

                refreshPasswordView(mTemp.length());

                // The 4-digit check and the 200 ms reset with vibration and swing animation match
                // the other digit styles.
                if (mTemp.length() == 4) {
                    if (mLockUtil.checkPassword(mTemp)) {
                        closeLock();
                    } else {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mTemp = "";
                                refreshPasswordView(mTemp.length());
                                VibratorUtil.setVibrate(LockSelfActivity.this, MS_VIBRATE_TIME);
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
     * 刷新已经输入的密码
     *
     * @param insize 以输入的密码长度
     */
    private void refreshPasswordView(int insize) {
        // The first insize indicators are marked as filled and the rest cleared, and only the
        // newest one animates when a character was just added. For example, insize 2 after an
        // append scales index 1, fills 0 and 1, and clears 2 and 3. An insize above 4 fills all
        // four.
        for (int i = 0; i < 4; i++) {
            LockScreenInputView digitView = (LockScreenInputView) mDigitLinear.getChildAt(i);
            if (i < insize) {
                if (i == (insize - 1) && isPasswordAdd) {
                    digitView.scaleAnim();
                    isPasswordAdd = false;
                }
                digitView.setmHasPut(true);
            } else {
                digitView.setmHasPut(false);
            }
        }
    }

    /**
     * 关闭自加锁界面
     */
    private void closeLock() {
        // Integer.valueOf throws if DIY_LOCK_SCREEN_EFFECT is missing or not numeric, and the
        // value must be a valid index into DIY_EFFECT_PREVIEW_ANIM.
        mLockScreenEffect = Integer.valueOf(mSharedDbManager.selectSharedPreferences("DIY_LOCK_SCREEN_EFFECT"));
        // The current AppLock is marked as verified before the activity finishes, so the caller
        // sees the unlock and RESULT_OK together.
        AppLockManager.getInstance().getCurrentAppLock().verifyPassword(true);
        //应用自加锁界面处理解密方式和退出动画
        setResult(RESULT_OK);
        finish();
        // Called after finish, this replaces the closing transition: no enter animation, and the
        // exit animation chosen by the stored effect.
        overridePendingTransition(0, AppConfig.DIY_EFFECT_PREVIEW_ANIM[mLockScreenEffect]);
    }

    /**
     * 对话框确认后关闭界面
     * @param position
     */
    @Override
    public void onOkClick(int position) {
        // Finishes without setResult or verifyPassword, so the caller gets no RESULT_OK and the
        // lock is not marked verified; the position is ignored.
        finish();
    }

    /**
     * 开启三星指纹功能
     */
    private void startFingerprintUnlock() {
        // The counter is reset here. The daily hint toast and identification start only when the
        // device supports fingerprints and the user enabled them. Any exception is swallowed, so
        // the pattern or code input still works without fingerprint.
        try {
            mFingerprintErrorCount = 0;
            long time = mBasedSp.getLongPref("IS_SHOW_FINGERPRINT_TOAST", DEFAULT_PAST_TIME);
            if (DeviceUtils.isSupportedFingerprint(LockApplication.getAppContext()) && mAppLockerPreference.isFingerprintUnlockEnabled()) {
                // When Utils.pastOneDay accepts the stored time, the current time is saved first,
                // so the hint is not shown again until that check passes once more.
                if(Utils.pastOneDay(time)) {
                    mBasedSp.putLongPref("IS_SHOW_FINGERPRINT_TOAST", System.currentTimeMillis());
                    Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_toast, Toast.LENGTH_SHORT).show();
                }
                mSpassFingerprint = new SpassFingerprint(LockApplication.getAppContext());
                mSpassFingerprint.startIdentify(mIdentifyListener);
            }
        } catch (Exception e) {

        }
    }

    //------------指纹解锁回调方法--------------
    private SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onStarted() {

        }

        @Override
        public void onReady() {

        }

        // The finished flag is set before any branch, so onDestroy never cancels an identify that
        // has already reported. Status 0 calls closeLock, and 12 and 16 take the retry path; other
        // statuses only set the flag. With the counter at 0 and then 1, two retries run 400 ms
        // apart; a third failure shows the final toast.
        @Override
        public void onFinished(int eventStatus) {
            isFinishedFingerprintUnlock = true;
            switch (eventStatus) {
                case 0:
                    closeLock();
                    break;
                case 12:
                case 16:
                    // 失败时重试，超过次数则提示
                    if(mFingerprintErrorCount < 2) {
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_error_toast, Toast.LENGTH_SHORT).show();
                        mFingerprintHandler.sendEmptyMessageDelayed(MSG_FINGERPRINT_START, 400);
                    }else{
                        Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_again_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void restartIdentify() {
        try {
            // The counter is raised even if startIdentify then throws, and the finished flag is
            // reset only after a successful start. A failure shows the restart toast and schedules
            // nothing.
            if(mSpassFingerprint != null) {
                mFingerprintErrorCount += 1;
                mSpassFingerprint.startIdentify(mIdentifyListener);
                isFinishedFingerprintUnlock = false;
            }
        } catch (Exception ex) {
            Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_restart_toast, Toast.LENGTH_SHORT).show();
        }
    }

    private static class FingerprintHandler extends Handler {
        /**
         * A WeakReference, so a pending restart message does not keep the activity alive; if the
         * activity is collected, the message is dropped.
         */
        private final WeakReference<LockSelfActivity> mActivity;

        public FingerprintHandler(LockSelfActivity activity){
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every message, whatever its what value, calls restartIdentify on the activity if it
            // still exists.
            LockSelfActivity activity = mActivity.get();
            if (activity != null) {
                activity.restartIdentify();
            }
        }
    }
}
