/*
 * Lets the user set a four-character unlock PIN with one of several input views picked by a style
 * number, then saves it and opens the result screen. Input callbacks from the digit keypad,
 * picture view and grid view all feed updateStage. updateStage moves a Stage machine from NONE to
 * NeedToInput for the first entry, then NeedToConfirm for the repeat, and to Over once the two
 * match. The two entry strings and the stage are shared state, and refreshPasswordView redraws
 * four dot slots from the current entry length. finishSetting stores the PIN and style, while the
 * lifecycle methods switch the app lock and reset theme-preview flags kept in SharedDbManager.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.InputImageView;
import com.jalrilio.applock.ui.LockGridPictureView;
import com.jalrilio.applock.ui.LockNumberDemo;
import com.jalrilio.applock.ui.LockPictureView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.ui.widget.lock.LockStyleData;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ImageUtils;
import com.jalrilio.applock.util.ThemeResourcesUtils;
import com.jalrilio.applock.util.ViewUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Listens to all three input views and to the reset button, so every input path ends in one of the
 * two updateStage overloads.
 */
public class LockNumberPasswordActivity extends BaseActivity implements LockNumberDemo.OnDigitListener, LockPictureView.OnPictureListener, LockGridPictureView.OnGPictureListener, View.OnClickListener {
    public static final String TAG = "LockDigitActivity";
    private GlobalSize mGlobalSize;
    /**
     * Gives the mismatch shake a constant speed.
     */
    private final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();
    private Animation mSwingAnim;
    private LockNumberDemo mDigitLocker;
    private LinearLayout mDigitLinear;
    /**
     * First entry of the PIN; it starts empty and grows by one accepted input at a time until it
     * reaches four characters.
     */
    private String mChosenDigit = "";
    /**
     * Repeat entry, compared with mChosenDigit once it is four characters long.
     */
    private String mConfirmDigit = "";
    private TextView mNumberTip;
    private LockPictureView mPictureLocker;
    private LockGridPictureView mGridPictureView;
    /**
     * Copy of mChosenDigit taken in finishSetting just before it is saved.
     */
    private String mNumber;
    /**
     * Fallback font colour for style 2 dots when no PICTURE_FONT_COLOR preference is stored.
     */
    private int mPasscodeColor;
    /**
     * Dot colour used by refreshPasswordView for style 1.
     */
    private int mDigitColor;
    /**
     * Dot colour used by refreshPasswordView for style 2.
     */
    private int mDPigitColor;
    /**
     * Bound to the thread that creates the activity, so the delayed runnables run on the UI thread
     * and can touch views.
     */
    private Handler mMainHandler = new Handler();

    private LockPatternUtil mLockUtil;
    private BasedSharedPref mBasedSp;
    /**
     * Starts at NONE; the updateStage(null) call at the end of onCreate moves it to NeedToInput.
     */
    private Stage mUiStage = Stage.NONE;
    private RecyclingImageView mBackgroundView;
    private boolean mIsShowWallpaper = true;
    private int mWallpaperColor;

    private Toolbar mToolbar;
    private LockStyleData mLockData;

    /**
     * Set when a character is appended and cleared by refreshPasswordView after it animates the
     * newest dot, so each added dot animates once.
     */
    private boolean isPasswordAdd = false;
    /**
     * 1 selects the digit keypad, 2, 4 and 5 the picture view, and 6 the grid view; other values
     * show none of them.
     */
    private int passwordStyle;

    private TextView mButtonReset;
    private boolean isOutcome;
    private ThemeDbManager mThemeDbManager;
    /**
     * Read after the theme-start branch in onCreate, so it is true whenever this screen was opened
     * from the theme flow.
     */
    private boolean isApplyThemeStyle = false;
    private boolean isApplyThemeWallpaper = false;
    /**
     * Read before the theme-start branch can set the stored flag, so it records whether theme
     * styling was already on when this screen opened; onStop relies on this.
     */
    private boolean isKeepThemeStyle = false;
    private boolean isKeepThemeWallpaper = false;
    private String mExtraContent;
    private ArrayList<String> mPackageNames = new ArrayList<>();
    private SharedDbManager mSharedDbManager;

    private enum Stage {
        NONE, NeedToInput, NeedToConfirm, Retry, Over
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and up the layout draws under a transparent status bar and a semi-transparent
        // navigation bar; on API 19 and 20 the translucent window flags are used instead.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_lock_transparent_color));
            window.setNavigationBarColor(getResources().getColor(R.color.app_lock_semitransparent_color));
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_lock_digit_password);

        // The shared store is initialised first because every flag read below goes through it.
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());

        if (getIntent() != null) {
            // A missing extra gives style 1, the digit keypad.
            passwordStyle = getIntent().getIntExtra("trending_password_style", 1);
            isOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
            // In the outcome flow the app lock is off while the new PIN is entered, and onPause
            // turns it back on.
            if (isOutcome) {
                AppLockManager.getInstance().getCurrentAppLock().disable();
            }

            BasedSharedPref.getInstance(LockApplication.getAppContext());
            // Boolean.valueOf yields false for null or any text other than "true" ignoring case,
            // so an unset flag counts as off.
            isKeepThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
            isKeepThemeWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));

            mExtraContent = getIntent().getStringExtra("extra_theme_start_activity");
            // Opening from the theme flow turns the lock off and forces both theme flags on, which
            // the reads further down in onCreate then pick up.
            if (!TextUtils.isEmpty(mExtraContent) && mExtraContent.equals("extra_theme_start_activity_content")) {
                AppLockManager.getInstance().getCurrentAppLock().disable();
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(true));
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(true));
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        mGlobalSize = GlobalSize.getInstance();
        mBasedSp = BasedSharedPref.getInstance(getApplicationContext());
        mLockUtil = new LockPatternUtil(getApplicationContext());
        mLockData = LockStyleData
                .getInstance(LockApplication.getAppContext());

        mPasscodeColor = getApplicationContext().getResources().getColor(R.color.number_passcode);

        // The dot colours fall back to white and to the passcode colour resource when no
        // preference is stored.
        mDigitColor = mBasedSp.getIntPref("DIGIT_COLOR", getResources().getColor(android.R.color.white));
        mDPigitColor = mBasedSp.getIntPref("PICTURE_FONT_COLOR", mPasscodeColor);

        mDigitLinear = (LinearLayout) findViewById(R.id.digit_linear);
        mPictureLocker = (LockPictureView) findViewById(R.id.number_password_ldigit_locker);
        mPictureLocker.setOnPictureListener(this);
        mBackgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
        // Controls whether setBackground shows the stored wallpaper or a solid colour.
        mIsShowWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR",
                Color.rgb(49, 109, 196));
        isApplyThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        isApplyThemeWallpaper = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_WALLPAPER"));
        // Must follow the flag and colour reads, because setBackground branches on
        // isApplyThemeWallpaper, mIsShowWallpaper and mWallpaperColor.
        setBackground();

        mDigitLocker = (LockNumberDemo) findViewById(R.id.number_password_digit_locker);
        mDigitLocker.reloadColor(mDigitColor);
        mDigitLocker.setOnDigitListener(this);

        mGridPictureView = (LockGridPictureView) findViewById(R.id.number_password_grid_locker);
        mGridPictureView.setOnGPictureListener(this);

        // In theme preview, the stored preview style replaces the style from the intent.
        if (isApplyThemeStyle) {
            passwordStyle = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE"));
        }

        // Only the view for the chosen style is shown. Each picture variant reads its own scale
        // and font-colour preferences.
        if (passwordStyle == 1) {

            mDigitLocker.setMyView(0.68f, false);
            mDigitLocker.setVisibility(View.VISIBLE);

        } else if (passwordStyle == 2) {
            mPictureLocker.setVisibility(View.VISIBLE);
            mPictureLocker.setMyPictureView(2, 0.75f, mBasedSp.getFloatPref("PICTURE_PICTURE_SCALE", 1.0f), mBasedSp.getIntPref("PICTURE_FONT_COLOR", Color.WHITE), true, true);

        } else if (passwordStyle == 4) {
            mPictureLocker.setVisibility(View.VISIBLE);
            mPictureLocker.setMyPictureView(4, 0.75f, mBasedSp.getFloatPref("LPICTURE_PICTURE_SCALE", 1.0f), mBasedSp.getIntPref("LPICTURE_FONT_COLOR", Color.WHITE), true, true);

        } else if (passwordStyle == 5) {
            mPictureLocker.setVisibility(View.VISIBLE);
            mPictureLocker.setMyPictureView(5, 0.75f, mBasedSp.getFloatPref("CIRCLE_PICTURE_SCALE", 1.0f), mBasedSp.getIntPref("CIRCLE_FONT_COLOR", Color.WHITE), true, true);

        } else if (passwordStyle == 6) {
            mGridPictureView.setVisibility(View.VISIBLE);
            mGridPictureView.setMyPictureView(0.9f, mLockData.gridScale, mBasedSp.getIntPref("GRID_FONT_COLOR", Color.WHITE), true, true);

        }

        // Played on the dot row 200 ms after a mismatched confirmation.
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mSwingAnim.setInterpolator(LINEAR_INTERPOLATOR);
        mButtonReset = (TextView) findViewById(R.id.button_linear);
        mButtonReset.setOnClickListener(this);

        mNumberTip = (TextView) findViewById(R.id.number_tip);

        // The null argument resolves to the String overload. From NONE with an empty entry it
        // moves to NeedToInput and shows the set-PIN tip, and refreshPasswordView(0) then empties
        // all four slots.
        updateStage(null);
        refreshPasswordView(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Restores the app lock that onCreate turned off in the outcome flow.
        if (isOutcome) {
            AppLockManager.getInstance().getCurrentAppLock().enable();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects mDigitLinear to hold four InputImageView children. Slots with an index below insize
     * are marked filled and the rest are cleared; for example, insize 3 with isPasswordAdd set
     * fills slots 0 to 2, animates slot 2 and leaves slot 3 empty.
     */
    private void refreshPasswordView(int insize) {
        for (int i = 0; i < 4; i++) {
            InputImageView digitView = (InputImageView) mDigitLinear
                    .getChildAt(i);
            if (passwordStyle == 2) {
                digitView.reloadColor(mDPigitColor);
            } else if (passwordStyle == 1) {
                digitView.reloadColor(mDigitColor);
            }
            if (i < insize) {
                // Because the flag is cleared here, the second refresh that updateStage makes at
                // the same length does not replay the animation.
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

    /**
     * Keypad input goes to the String overload, where "Cancel" deletes the last character.
     */
    @Override
    public void onDigitDetected(String string) {
        updateStage(string);
    }

    @Override
    public void onPictureDetected(String picturename) {
        updateStage(picturename);
    }

    /**
     * Numeric picture and grid input goes to the int overload.
     */
    @Override
    public void onPictureDetected(int numb) {
        updateStage(numb);
    }

    /**
     * Left empty because updateStage detects completion itself from the entry length.
     */
    @Override
    public void onPictureDetectedFinshed(int picturename) {
    }

    // Picture input: -1 is ignored, 12 deletes the last digit, 10 clears the input
    private void updateStage(int numb) {

        // In NONE the incoming value is dropped; only the stage and tip change.
        if (mUiStage == Stage.NONE) {
            if (TextUtils.isEmpty(mChosenDigit)) {
                mUiStage = Stage.NeedToInput;
                mNumberTip.setText(R.string.lockstyle_type_setpin);
            }
        } else if (mUiStage == Stage.NeedToInput) {
            // A -1 leaves the entry unchanged, but the slots are still redrawn.
            if (!TextUtils.isEmpty(String.valueOf(numb)) && numb != -1) {
                if (numb == 12) {
                    if (mChosenDigit.length() > 0) {
                        mChosenDigit = mChosenDigit.substring(0, mChosenDigit.length() - 1);
                    } else {
                        mChosenDigit = "";
                    }
                } else if (numb == 10) {
                    mChosenDigit = "";
                } else {
                    mChosenDigit += numb;
                    isPasswordAdd = true;
                }
            }
            refreshPasswordView(mChosenDigit.length());
            // Exactly four characters end the first entry. The 200 ms delay keeps the fourth dot
            // visible before the slots show the confirm entry.
            if (mChosenDigit.length() == 4) {
                mUiStage = Stage.NeedToConfirm;
                mNumberTip.setText(R.string.lockstyle_type_confirmpin);
                // At this point mConfirmDigit is still empty, so after the delay the slots clear
                // for the confirmation entry.
                mMainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshPasswordView(mConfirmDigit.length());

                    }
                }, 200);
            } else {
                refreshPasswordView(mChosenDigit.length());
            }
        } else if (mUiStage == Stage.NeedToConfirm) {
            if (!TextUtils.isEmpty(String.valueOf(numb)) && numb != -1) {
                if (numb == 12) {
                    if (mConfirmDigit.length() > 0) {
                        mConfirmDigit = mConfirmDigit.substring(0, mConfirmDigit.length() - 1);
                    } else {
                        mConfirmDigit = "";
                    }
                } else if (numb == 10) {
                    mConfirmDigit = "";
                } else {
                    mConfirmDigit += numb;
                    isPasswordAdd = true;
                }
            }
            // Matching happens only at four confirmation characters. Entering 1234 and then 1243
            // fails the check, clears both entries and returns to NeedToInput with the wrong-entry
            // tip.
            if (mConfirmDigit.length() == 4) {
                if (mChosenDigit.equals(mConfirmDigit)) {
                    mUiStage = Stage.Over;
                    // finish() inside finishSetting does not stop this method, so the tip and the
                    // full-slot refresh still run.
                    finishSetting();
                    mNumberTip.setText(R.string.lockstyle_type_confirmpin);
                    refreshPasswordView(4);
                } else {
                    mChosenDigit = "";
                    mConfirmDigit = "";
                    mNumberTip.setText(R.string.draw_pattern_wrong);
                    mUiStage = Stage.NeedToInput;
                    refreshPasswordView(0);
                    // The shake is delayed so the slots are cleared before it plays.
                    mMainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mDigitLinear.startAnimation(mSwingAnim);
                        }
                    }, 200);
                }
            } else {
                refreshPasswordView(mConfirmDigit.length());
            }
        } else if (mUiStage == Stage.Over) {
            mChosenDigit = "";
            mConfirmDigit = "";
            mUiStage = Stage.NeedToInput;
            mNumberTip.setText(R.string.lockstyle_type_setpin);
            refreshPasswordView(0);
        }
    }

    /**
     * "Cancel" deletes one character from the active entry, and any other non-empty string is
     * appended whole; a null or empty value only redraws the slots, or in NONE only advances the
     * stage.
     */
    private void updateStage(String digit) {
        if (mUiStage == Stage.NONE) {
            if (TextUtils.isEmpty(mChosenDigit)) {
                mUiStage = Stage.NeedToInput;
                mNumberTip.setText(R.string.lockstyle_type_setpin);
            }
        } else if (mUiStage == Stage.NeedToInput) {
            // From NeedToInput, an empty value skips the edit and falls through to the length
            // check.
            if (!TextUtils.isEmpty(digit)) {
                if ("Cancel".equals(digit)) {
                    if (mChosenDigit.length() > 0) {
                        mChosenDigit = mChosenDigit.substring(0, mChosenDigit.length() - 1);
                    } else {
                        mChosenDigit = "";
                    }
                } else {
                    mChosenDigit += digit;
                    isPasswordAdd = true;
                }
            }
            refreshPasswordView(mChosenDigit.length());
            if (mChosenDigit.length() == 4) {
                mUiStage = Stage.NeedToConfirm;
                mNumberTip.setText(R.string.lockstyle_type_confirmpin);
                mMainHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        refreshPasswordView(mConfirmDigit.length());

                    }
                }, 200);
            } else {
                refreshPasswordView(mChosenDigit.length());
            }
        } else if (mUiStage == Stage.NeedToConfirm) {
            if (!TextUtils.isEmpty(digit)) {
                if ("Cancel".equals(digit)) {
                    if (mConfirmDigit.length() > 0) {
                        mConfirmDigit = mConfirmDigit.substring(0, mConfirmDigit.length() - 1);
                    } else {
                        mConfirmDigit = "";
                    }
                } else {
                    mConfirmDigit += digit;
                    isPasswordAdd = true;
                }
            }
            // Same completion rule as the int overload: equal four-character entries finish the
            // setting, and unequal ones restart it with a shake.
            if (mConfirmDigit.length() == 4) {
                if (mChosenDigit.equals(mConfirmDigit)) {
                    mUiStage = Stage.Over;
                    finishSetting();
                    mNumberTip.setText(R.string.lockstyle_type_confirmpin);
                    refreshPasswordView(4);
                } else {
                    mChosenDigit = "";
                    mConfirmDigit = "";
                    mNumberTip.setText(R.string.draw_pattern_wrong);
                    mUiStage = Stage.NeedToInput;
                    refreshPasswordView(0);
                    mMainHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mDigitLinear.startAnimation(mSwingAnim);
                        }
                    }, 200);
                }
            } else {
                refreshPasswordView(mConfirmDigit.length());
            }
        } else if (mUiStage == Stage.Over) {
            mChosenDigit = "";
            mConfirmDigit = "";
            mUiStage = Stage.NeedToInput;
            mNumberTip.setText(R.string.lockstyle_type_setpin);
            refreshPasswordView(0);
        }
    }

    /**
     * Reset sets the stage back to NONE so that updateStage(null) re-enters NeedToInput and shows
     * the set-PIN tip again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_linear:
                mChosenDigit = "";
                mConfirmDigit = "";
                mUiStage = Stage.NONE;
                refreshPasswordView(0);
                updateStage(null);
                break;
            case R.id.positive_button:
                finishSetting();
            default:
                break;
        }
    }

    /**
     * Saves the PIN, records the style and hands over to LockStyleResultActivity.
     */
    private void finishSetting() {

        int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

        AppLockerPreference appLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
        int dayMark = appLockerPreference.getDayMark();

        // The rate broadcast is sent only if the app has not been rated and today's day of month
        // differs from the stored day mark; for example, day 15 with mark 14 sends it.
        if (!mBasedSp.getBooleanPref("is_app_rate", false)) {
            if (day != dayMark) {
                Intent intentRate = new Intent("RATE_RECEIVE");
                sendBroadcast(intentRate);
            }
        }

        // In the matching path this equals mConfirmDigit.
        mNumber = mChosenDigit;

        // An empty entry is not saved.
        if (!TextUtils.isEmpty(mNumber)) {
            mLockUtil.saveLockPassword(mNumber, 0);
        }
        // A previewed theme style is not written as the unlock style; instead the result screen
        // gets the theme extra.
        if (!isApplyThemeStyle) {
            mSharedDbManager.updateSharedPreferences("UNLOCK_STYLE", String.valueOf(passwordStyle));
        }
        Intent intent = new Intent(this, LockStyleResultActivity.class);
        if (isApplyThemeStyle) {
            intent.putExtra("extra_theme_start_activity", "extra_theme_start_activity_content");
        }
        startActivity(intent);
        // Closes this screen so going back from the result screen does not return to PIN entry.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears only the theme flags that were not already on when onCreate read them, so preview
        // flags set by this screen do not outlast it.
        if (!isKeepThemeStyle) {
            mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE", String.valueOf(false));
        }
        if (!isKeepThemeWallpaper) {
            mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
        }
    }

    @Override
    protected void onDestroy() {

        // Releases the bitmaps held by each input view and drops the references before the base
        // class tears down.
        if (mPictureLocker != null) {
            mPictureLocker.recycleBitmap();
            mPictureLocker = null;
        }
        if (mDigitLocker != null) {
            mDigitLocker.recycle();
            mDigitLocker = null;
        }
        if (mGridPictureView != null) {
            mGridPictureView.recycleBitmap();
            mGridPictureView = null;
        }
        super.onDestroy();
    }

    /**
     * Picks the backdrop: a theme package's background in theme preview, otherwise the stored
     * wallpaper (blurred if that option is on) or a solid colour.
     */
    private void setBackground() {
        if (isApplyThemeWallpaper) {
            try {
                int themePosition = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));
                mThemeDbManager = ThemeDbManager.getInstace();
                mThemeDbManager.init(LockApplication.getAppContext());
                mPackageNames = mThemeDbManager.selectAllTheme();
                // The stored position is 1-based: position 1 selects index 0 of the theme package
                // list.
                String packageName = mPackageNames.get(themePosition - 1);
                // The package context gives access to that theme's "theme_background" drawable,
                // which becomes Glide's placeholder on the background view.
                final Context themeContext = createPackageContext(packageName, CONTEXT_IGNORE_SECURITY);
                final String param = "";
                Glide.with(this).load(param).placeholder(ThemeResourcesUtils.getDrawable(themeContext, packageName, "theme_background")).into(mBackgroundView);
            } catch (Exception e) {
            }
        } else {
            if (mIsShowWallpaper) {
                String path = ComUtils.getLockerPath(LockApplication.getAppContext());
                // The memory cache is tried first; on a miss ViewUtils loads the wallpaper from
                // the path and applies the same blur choice.
                Bitmap bm = BitmapCacheManager.getInstance(this).getBitmapFromMemCache(path);
                boolean isWallpaperBlur = new AppLockerPreference(LockApplication.getAppContext()).isWallpaperBlur();
                if (bm != null) {
                    if (isWallpaperBlur) {
                        bm = ImageUtils.BoxBlurFilter(bm);
                    }
                    mBackgroundView.setImageBitmap(bm);
                } else {
                    ViewUtils.loadViewBlurWallpaper(this, isWallpaperBlur, path, mBackgroundView);
                }
            } else {
                // Clears any image so the solid wallpaper colour shows through.
                mBackgroundView.setImageResource(0);
                mBackgroundView.setBackgroundColor(mWallpaperColor);
            }
        }
    }
}
