package com.jalrilio.applock.ui.activity.lockscreen;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.receiver.BluetoothReceiver;
import com.jalrilio.applock.receiver.WifiReceiver;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.LockGridPictureView;
import com.jalrilio.applock.ui.LockNumberView;
import com.jalrilio.applock.ui.LockPatternPictureView;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.ui.LockPictureView;
import com.jalrilio.applock.ui.LockScreenInputView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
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
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.List;

/**
 * The lock shown over a locked app (started by the lock service), over a Wi-Fi or Bluetooth
 * switch ("WIFI", "BLUETOOTH", from their receivers) or before a theme is applied (the theme's
 * package, from ApplyThemeReceiver). It draws the current unlock style like the app's other lock
 * screens; the right secret lets the app through (the service's unlockApp), switches the radio
 * back on, or goes on to set the password for the theme's style.
 */
public class LockScreenActivity extends AppCompatActivity {
    public static final String ACTION_COMPARE = "com.jalrilio.applock.lockscreen.action.COMPARE";
    public static final String ACTION_HIDE = "com.jalrilio.applock.lockscreen.action.HIDE";
    public static final String ACTION_DESTROY = "com.jalrilio.applock.lockscreen.action.DESTROY";
    public static final String EXTRA_PACKAGENAME = "com.jalrilio.applock.lockscreen.extra.PACKAGENAME";
    /** The category the lock service adds to its hide broadcast. */
    private static final String CATEGORY_SERVICE = "com.twinone.locker.intent.category.service_start_stop_event";
    /** Held only by this app (signature level), so no other app can close the lock. */
    private static final String PERMISSION_CLOSE = "com.jalrilio.applock.permission.CLOSE_LOCK_SCREEN";
    private static final int MS_VIBRATE_TIME = 100;

    private String mPackageName;
    private int mUnlockStyle;
    private String mTemp = "";
    private boolean isPasswordAdd = false;
    private boolean isUnlocked = false;
    private boolean isBound = false;
    private int mFingerprintErrorCount = 0;
    private final Handler mMainHandler = new Handler();
    private LockPatternUtil mLockUtil;
    private BasedSharedPref mBasedSp;
    private SharedDbManager mSharedDbManager;
    private AppLockerPreference mAppLockerPreference;
    private FrameLayout mLayoutContainer;
    private TextView mTextViewTitle;
    private RecyclingImageView mBackgroundView;
    private LinearLayout mDigitLinear;
    private Animation mSwingAnim;
    private LockPatternView mLockPattern;
    private LockPatternPictureView mPatternPictureView;
    private LockNumberView mLockNumber;
    private LockPictureView mPictureView;
    private LockGridPictureView mGridPictureView;
    private SpassFingerprint mSpassFingerprint;

    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((AppLockService.LocalBinder) service).getInstance().unlockApp(mPackageName);
            finishUnlocked();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockself);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        mLayoutContainer = (FrameLayout) findViewById(R.id.layout_lockself);
        mTextViewTitle = (TextView) findViewById(R.id.confirm_title);
        mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);

        mLockUtil = new LockPatternUtil(this);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());
        boolean isApplyThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        mUnlockStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences(
                isApplyThemeStyle ? "THEME_UNLOCK_STYLE" : "UNLOCK_STYLE"));

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HIDE);
        filter.addAction(ACTION_DESTROY);
        filter.addCategory(CATEGORY_SERVICE);
        // A broadcast without a category (destroy) matches this filter as well.
        registerReceiver(mCloseReceiver, filter, PERMISSION_CLOSE, null);

        setPackage(getIntent());
        setBackground();
        initData();
        startFingerprintUnlock();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setPackage(intent);
    }

    private void setPackage(Intent intent) {
        mPackageName = intent.getStringExtra(EXTRA_PACKAGENAME);
        try {
            PackageManager pm = getPackageManager();
            setTitle(pm.getApplicationLabel(pm.getApplicationInfo(mPackageName, 0)));
        } catch (Exception e) {
            setTitle(R.string.app_name);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_splash, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_forget) {
            if (!TextUtils.isEmpty(mAppLockerPreference.getUnlockAnswer())) {
                AnswerDialog.newInstance().show(getSupportFragmentManager(), "answer");
            } else if (Utils.isAppInstalled(this, "com.android.vending")) {
                new AnswerDialog().jumpGoogle(this);
            } else {
                Toast.makeText(this, R.string.toast_text_setquestion, Toast.LENGTH_SHORT).show();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The locked app stays behind the lock: Back leaves for the home screen.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mCloseReceiver);
        if (isBound) {
            unbindService(mConnection);
        }
        if (mLockPattern != null) {
            mLockPattern.recycle();
            mLockPattern = null;
        }
        if (mPatternPictureView != null) {
            mPatternPictureView.recycleBitmap();
            mPatternPictureView = null;
        }
        if (mLockNumber != null) {
            mLockNumber.recycle();
            mLockNumber = null;
        }
        if (mPictureView != null) {
            mPictureView.recycleBitmap();
            mPictureView = null;
        }
        if (mGridPictureView != null) {
            mGridPictureView.recycleBitmap();
            mGridPictureView = null;
        }
        VibratorUtil.cancelVibrate(this);
        if (mSpassFingerprint != null) {
            try {
                mSpassFingerprint.cancelIdentify();
            } catch (Exception ignored) {
            }
        }
        super.onDestroy();
    }

    private void setBackground() {
        if (Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"))) {
            try {
                int themePosition = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
                ThemeDbManager themeDbManager = ThemeDbManager.getInstace();
                themeDbManager.init(LockApplication.getAppContext());
                String packageName = themeDbManager.selectAllTheme().get(themePosition - 1);
                Context themeContext = createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                Glide.with(this).load("")
                        .placeholder(ThemeResourcesUtils.getDrawable(themeContext, packageName, "theme_background"))
                        .into(mBackgroundView);
            } catch (Exception e) {
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196)));
            }
        } else if (Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"))) {
            String path = ComUtils.getLockerPath(LockApplication.getAppContext());
            Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
            boolean isWallpaperBlur = mAppLockerPreference.isWallpaperBlur();
            if (bm != null) {
                mBackgroundView.setImageBitmap(isWallpaperBlur ? ImageUtils.BoxBlurFilter(bm) : bm);
            } else {
                ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
            }
        } else {
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(49, 109, 196)));
        }
    }

    private void initData() {
        // Same fall-back as the other lock screens: a style without its secret shows the pattern.
        if ((mUnlockStyle == 0 || mUnlockStyle == 3) && !mLockUtil.savedPatternExists()) {
            mUnlockStyle = 0;
        }
        if ((mUnlockStyle == 1 || mUnlockStyle == 2 || mUnlockStyle == 4 || mUnlockStyle == 5
                || mUnlockStyle == 6) && !mLockUtil.savedPasswordExists()) {
            mUnlockStyle = 0;
        }
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        View view;
        switch (mUnlockStyle) {
            case 1:
                view = inflate(R.layout.lock_digit, R.string.enter_passcode);
                mDigitLinear = (LinearLayout) view.findViewById(R.id.digit_linear);
                mLockNumber = (LockNumberView) view.findViewById(R.id.digit_locker);
                mLockNumber.reloadColor(mBasedSp.getIntPref("DIGIT_COLOR", Color.WHITE), 0.75F);
                mLockNumber.reloadDigit(mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 0));
                mLockNumber.setOnDigitListener(new LockNumberView.OnDigitListener() {
                    @Override
                    public void onDigitDetected(String digit) {
                        onDigit(digit);
                    }
                });
                break;
            case 2:
            case 4:
            case 5:
                view = inflate(R.layout.lock_digit_picture, R.string.enter_passcode);
                mDigitLinear = (LinearLayout) view.findViewById(R.id.digit_linear_dp);
                mPictureView = (LockPictureView) view.findViewById(R.id.digit_picture_locker);
                String prefix = mUnlockStyle == 2 ? "PICTURE" : mUnlockStyle == 4 ? "LPICTURE" : "CIRCLE";
                mPictureView.setMyPictureView(mUnlockStyle, 0.8F,
                        mBasedSp.getFloatPref(prefix + "_PICTURE_SCALE", 1.0F),
                        mBasedSp.getIntPref(prefix + "_FONT_COLOR", Color.WHITE), true, false);
                mPictureView.setOnPictureListener(new LockPictureView.OnPictureListener() {
                    @Override
                    public void onPictureDetected(String digit) {
                        onDigit(digit);
                    }
                });
                break;
            case 3:
                view = inflate(R.layout.lock_pattern_picture, R.string.draw_your_pattern);
                mPatternPictureView = (LockPatternPictureView) view.findViewById(R.id.pattern_picture_locker);
                mPatternPictureView.setMyView(0.6F, mBasedSp.getFloatPref("PPICTURE_PICTURE_SCALE", 1.0F), true);
                mPatternPictureView.setOnPatternListener(mPatternListener);
                break;
            case 6:
                view = inflate(R.layout.lock_digit_gpicture, R.string.enter_passcode);
                mDigitLinear = (LinearLayout) view.findViewById(R.id.digit_linear_gp);
                mGridPictureView = (LockGridPictureView) view.findViewById(R.id.number_password_grid_locker);
                mGridPictureView.setMyPictureView(0.9F, LockStyleData.getInstance(LockApplication.getAppContext()).gridScale,
                        mBasedSp.getIntPref("GRID_FONT_COLOR", Color.WHITE), true, false);
                mGridPictureView.setOnGPictureListener(new LockGridPictureView.OnGPictureListener() {
                    @Override
                    public void onPictureDetected(int digit) {
                        // 12 deletes, 10 clears, -1 is no key.
                        if (digit == 10) {
                            mTemp = "";
                            onDigit(null);
                        } else if (digit != -1) {
                            onDigit(digit == 12 ? "Cancel" : String.valueOf(digit));
                        }
                    }

                    @Override
                    public void onPictureDetectedFinshed(int digit) {
                    }
                });
                break;
            default:
                view = inflate(R.layout.lock_pattern, R.string.draw_your_pattern);
                mLockPattern = (LockPatternView) view.findViewById(R.id.pattern_locker);
                mLockPattern.reloadPattern(true, 0.85F);
                mLockPattern.setOnPatternListener(mPatternListener);
                break;
        }
    }

    private View inflate(int layout, int title) {
        View view = LayoutInflater.from(this).inflate(layout, null);
        mLayoutContainer.addView(view);
        mTextViewTitle.setText(title);
        return view;
    }

    private final LockPatternView.OnPatternListener mPatternListener = new LockPatternView.OnPatternListener() {
        @Override
        public void onPatternStart() {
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

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            if (mLockUtil.checkPattern(pattern)) {
                closeLock();
                return;
            }
            final LockPatternView patternView = mLockPattern != null ? mLockPattern : mPatternPictureView;
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            VibratorUtil.setVibrate(LockScreenActivity.this, MS_VIBRATE_TIME);
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    patternView.clearPattern();
                }
            }, 200);
        }
    };

    /** A key of the PIN pads: a digit, "Cancel" to delete, or null to just redraw. */
    private void onDigit(String digit) {
        if ("Cancel".equals(digit)) {
            mTemp = mTemp.length() > 0 ? mTemp.substring(0, mTemp.length() - 1) : "";
        } else if (!TextUtils.isEmpty(digit)) {
            mTemp = mTemp + digit;
            isPasswordAdd = true;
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
                        refreshPasswordView(0);
                        VibratorUtil.setVibrate(LockScreenActivity.this, MS_VIBRATE_TIME);
                        mDigitLinear.startAnimation(mSwingAnim);
                    }
                }, 200);
            }
        }
    }

    private void refreshPasswordView(int insize) {
        for (int i = 0; i < 4; i++) {
            LockScreenInputView digitView = (LockScreenInputView) mDigitLinear.getChildAt(i);
            if (i < insize && i == insize - 1 && isPasswordAdd) {
                digitView.scaleAnim();
                isPasswordAdd = false;
            }
            digitView.setmHasPut(i < insize);
        }
    }

    /** The right secret: let through what was locked. */
    private void closeLock() {
        if (isUnlocked) {
            return;
        }
        isUnlocked = true;
        if (WifiReceiver.WIFI.equals(mPackageName)) {
            mAppLockerPreference.saveUnlockWifi(true);
            ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        } else if (BluetoothReceiver.BLUETOOTH.equals(mPackageName)) {
            mAppLockerPreference.saveUnlockBluetooth(true);
            BluetoothAdapter.getDefaultAdapter().enable();
        } else if (isThemePackage()) {
            // Go on to set the password for the theme's style; the result screen applies it.
            int style = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE"));
            Intent intent = new Intent(this, style == 0 || style == 3
                    ? LockPatternPasswordActivity.class : LockNumberPasswordActivity.class);
            intent.putExtra("trending_password_style", style);
            intent.putExtra("lockstyle_outcome", true);
            intent.putExtra("extra_theme_start_activity", "extra_theme_start_activity_content");
            startActivity(intent);
        } else {
            isBound = bindService(new Intent(this, AppLockService.class), mConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        finishUnlocked();
    }

    private void finishUnlocked() {
        finish();
        overridePendingTransition(0, AppConfig.DIY_EFFECT_PREVIEW_ANIM[
                Integer.valueOf(mSharedDbManager.selectSharedPreferences("DIY_LOCK_SCREEN_EFFECT"))]);
    }

    private boolean isThemePackage() {
        ThemeDbManager themeDbManager = ThemeDbManager.getInstace();
        themeDbManager.init(LockApplication.getAppContext());
        return themeDbManager.selectTheme(mPackageName);
    }

    private void startFingerprintUnlock() {
        try {
            if (DeviceUtils.isSupportedFingerprint(LockApplication.getAppContext())
                    && mAppLockerPreference.isFingerprintUnlockEnabled()) {
                mSpassFingerprint = new SpassFingerprint(LockApplication.getAppContext());
                mSpassFingerprint.startIdentify(mIdentifyListener);
            }
        } catch (Exception e) {
        }
    }

    private final SpassFingerprint.IdentifyListener mIdentifyListener = new SpassFingerprint.IdentifyListener() {
        @Override
        public void onStarted() {
        }

        @Override
        public void onReady() {
        }

        @Override
        public void onFinished(int eventStatus) {
            // 0 is a match; 12 (quality) and 16 (no match) retry twice, like the other lock screens.
            if (eventStatus == 0) {
                closeLock();
            } else if ((eventStatus == 12 || eventStatus == 16) && mFingerprintErrorCount < 2) {
                Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_error_toast, Toast.LENGTH_SHORT).show();
                mFingerprintErrorCount++;
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!isFinishing()) {
                            startFingerprintUnlock();
                        }
                    }
                }, 400);
            } else if (eventStatus == 12 || eventStatus == 16) {
                Toast.makeText(LockApplication.getAppContext(), R.string.fingerprint_lockscreen_again_toast, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
