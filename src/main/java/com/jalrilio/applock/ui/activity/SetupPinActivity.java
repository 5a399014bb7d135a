/*
 * Runs the four-digit PIN first-run setup: the user types a PIN, types it again, and a match is
 * saved before ProtectActivity opens. The keypad reports each key to onDigitDetected, which passes
 * it to updateStage. That state machine builds mChosenDigit and then mConfirmDigit, removing the
 * last digit when the key is "Cancel". refreshPasswordView fills the first N of the four indicator
 * views to show progress. A mismatch clears both entries and shakes the indicator row.
 * UNLOCK_STYLE is written as 0 when the screen opens and as 1 only after a confirmed PIN. The
 * reset button switches to pattern setup.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.InputImageView;
import com.jalrilio.applock.ui.LockNumberDemo;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;

public class SetupPinActivity extends AppCompatActivity implements View.OnClickListener,LockNumberDemo.OnDigitListener {


    private  LockPatternUtil mLockUtil;
    private TextView mButton;

    private int mDigitColor;
    private String mNumber;


    /**
     * One linear interpolator, applied to the swing animation played when the confirm entry does
     * not match.
     */
    private final Interpolator LINEAR_INTERPOLATOR = new LinearInterpolator();

    private LockNumberDemo mDigitLocker;
    private Animation mSwingAnim;

    private LinearLayout mDigitLinear;
    /**
     * Both entries start empty rather than null, so appending, trimming and length checks need no
     * null handling.
     */
    private String mChosenDigit="";
    private String mConfirmDigit="";

    private LockAppDbManager mAppDbManager;


    private int mUnlockStyle;

    private  int mWallpaperColor;
    private BasedSharedPref mBasedSp;
    private RecyclingImageView mBackgroundView;

    private Boolean mIsShowWallpaper = true;

    private TextView mNumberTip;
    private Handler mMainHandler = new Handler();

    public static enum Stage {
        NONE,
        NeedToInput,
        NeedToConfirm,
        Retry,
        Over
    }


    private Stage mUiStage = Stage.NONE;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the layout is drawn behind transparent bars with colored status and
        // navigation bars; on API 19 and 20 translucent flags are used instead.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.app_lock_transparent_color));
            window.setNavigationBarColor(getResources().getColor(R.color.app_lock_semitransparent_color));
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }

        setContentView(R.layout.activity_pin_setup);

        mAppDbManager=LockAppDbManager.getInstace();
        mAppDbManager.init(this);

        AdjustEvent event = new AdjustEvent("tj56wd");
        Adjust.trackEvent(event);


        mLockUtil=new LockPatternUtil(this);
        mBasedSp=BasedSharedPref.getInstance(LockApplication.getAppContext());
        // The fallback is white; this color is applied both to the keypad and to each indicator
        // view in refreshPasswordView.
        mDigitColor=mBasedSp.getIntPref("DIGIT_COLOR", this.getResources().getColor(android.R.color.white));


        SharedDbManager  sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());
        // Writes style 0 as soon as the screen opens; finishSetting overwrites it with 1 only
        // after the PIN is confirmed, so leaving early keeps 0.
        sharedDbManager.updateSharedPreferences("UNLOCK_STYLE",String.valueOf(0));



        mDigitLocker = (LockNumberDemo) findViewById(R.id.digit_locker);
        mDigitLocker.reloadColor(mDigitColor);
        mDigitLocker.setOnDigitListener(this);
        mDigitLocker.setMyView(0.7f, true);
        mDigitLinear = (LinearLayout) findViewById(R.id.digit_linear);
        mSwingAnim = AnimationUtils.loadAnimation(this, R.anim.translate_anim);
        mSwingAnim.setInterpolator(LINEAR_INTERPOLATOR);

        mButton = (TextView) findViewById(R.id.setup_button_reset);
        mButton.setOnClickListener(this);

        mBackgroundView= (RecyclingImageView) findViewById(R.id.background_bg);

        mNumberTip=(TextView) findViewById(R.id.number_tip);

        // Boolean.valueOf(String) yields true only for "true" in any case; a missing or other
        // stored value selects the solid color branch.
        mIsShowWallpaper=Boolean.valueOf(sharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        mWallpaperColor=mBasedSp.getIntPref("WALLPAPER_COLOR",  Color.rgb(49, 109, 196));



        if(mIsShowWallpaper) {
            Glide.with(this).load("file:///android_asset/wallpaper/default_wallpaper.png").into(mBackgroundView);
        }else {
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }

        // The null digit moves NONE to NeedToInput with the set-PIN tip, and the refresh empties
        // all four indicators.
        updateStage(null);
        refreshPasswordView(0);
    }


    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        switch (itemId) {
            case R.id.setup_button_reset:
                AdjustEvent event = new AdjustEvent("2ychxh");
                Adjust.trackEvent(event);
                // Finishing after the switch means Back does not return to this screen.
                Intent in=new Intent(SetupPinActivity.this,SetupActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.applock_setup_activity_left_in, R.anim.applock_setup_activity_left_out);
                finish();
                break;
            default:
                break;
        }
    }



    /*************
     * update *
     *************/
    private void updateStage(String digit) {
        // Each key goes into the entry for the current stage: NeedToInput fills mChosenDigit and
        // moves to NeedToConfirm at four digits; NeedToConfirm fills mConfirmDigit and compares
        // the two once it also reaches four.
        if (mUiStage == Stage.NONE) {
            if (TextUtils.isEmpty(mChosenDigit)) {
                mUiStage = Stage.NeedToInput;
                mNumberTip.setText(R.string.lockstyle_type_setpin);
            }
        }
        else if (mUiStage == Stage.NeedToInput) {
            if (!TextUtils.isEmpty(digit)) {
                // "Cancel" deletes the last digit; on an empty entry it leaves the entry empty
                // instead of failing in substring.
                if ("Cancel".equals(digit)) {
                    if (mChosenDigit.length() > 0) {
                        mChosenDigit = mChosenDigit.substring(0, mChosenDigit.length() - 1);
                    } else {
                        mChosenDigit = "";
                    }
                }
                else {
                    // The entry cannot grow past four here, because reaching four moves the stage
                    // to NeedToConfirm.
                    mChosenDigit = mChosenDigit + digit;
                }
            }

            refreshPasswordView(mChosenDigit.length());

            // Example: after keys 1, 2, 3, 4, mChosenDigit is "1234", so its length of 4 switches
            // to confirmation.
            if (mChosenDigit.length() == 4) {
                mUiStage = Stage.NeedToConfirm;
                mNumberTip.setText(R.string.lockstyle_type_confirmpin);
                // The 200 ms delay lets the fourth dot show before the row shows the confirm
                // entry.
                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                         // mConfirmDigit is empty on entry to confirmation, because it starts
                         // empty and every reset path clears it, so this empties the row for the
                         // second entry.
                         refreshPasswordView(mConfirmDigit.length());
                    }
                }, 200);
            } else {
                refreshPasswordView(mChosenDigit.length());
            }

        }
        else if (mUiStage == Stage.NeedToConfirm) {


            if (!TextUtils.isEmpty(digit)) {
                if ("Cancel".equals(digit)) {
                    if (mConfirmDigit.length() > 0) {
                        mConfirmDigit = mConfirmDigit.substring(0, mConfirmDigit.length() - 1);
                    } else {
                        mConfirmDigit = "";
                    }
                }
                else {
                    mConfirmDigit = mConfirmDigit + digit;
                }
            }

            // No comparison happens until the confirm entry also has four digits; shorter entries
            // only update the indicators.
            if (mConfirmDigit.length() == 4) {
                // Example: "1234" then "1243" do not match, so both entries are cleared, the wrong
                // tip appears, the row empties, and after 200 ms it plays the swing animation.
                if (mChosenDigit.equals(mConfirmDigit)) {//confirm successfully

                    mUiStage = Stage.Over;
                    //we should save this configuration
                    finishSetting();

                    // finish() inside finishSetting only schedules closing, so these view updates
                    // still run on this instance.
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
        }
        else if (mUiStage == Stage.Over) {
            mChosenDigit = "";
            mConfirmDigit = "";
            mUiStage = Stage.NeedToInput;
            mNumberTip.setText(R.string.lockstyle_type_setpin);
            refreshPasswordView(0);
        }
    }


    /**
     * Marks setup done, sets the unlock style to 1, inserts first-install data, saves the PIN,
     * then opens ProtectActivity and closes this screen.
     */
    private void finishSetting() {

        AdjustEvent event = new AdjustEvent("obffse");
        Adjust.trackEvent(event);

        mBasedSp.putBooleanPref("FIRST_INSTALL", false);
        mBasedSp.putBooleanPref("is_app_setup", true);
        SharedDbManager  sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());
        sharedDbManager.updateSharedPreferences("UNLOCK_STYLE",String.valueOf(1));
        if(mAppDbManager!=null) {
            mAppDbManager.insertFirstInstallData();
        }

        mNumber=mChosenDigit;
        // Here mChosenDigit holds the four confirmed digits, so the save runs; an empty value
        // would skip it.
        if(!TextUtils.isEmpty(mNumber)){
            mLockUtil.saveLockPassword(mNumber,0);
        }


        Intent in=new Intent(SetupPinActivity.this,ProtectActivity.class);
        startActivity(in);
        finish();
    }

    /**
     * Marks the first insize of the four indicator children as filled and the rest as empty,
     * reapplying the digit color each time. For example, insize 2 fills children 0 and 1 and
     * empties 2 and 3. mDigitLinear must have InputImageView children at indexes 0 to 3.
     */
    private void refreshPasswordView(int insize) {
        for (int i = 0; i < 4; i++) {
            InputImageView digitView = (InputImageView) mDigitLinear.getChildAt(i);
            digitView.reloadColor(mDigitColor);

            if (i < insize) {
                digitView.setmHasPut(true);
            } else {
                digitView.setmHasPut(false);
            }
        }
    }


    @Override
    public void onDigitDetected(String digit) {
        // All keypad input, including "Cancel", enters the setup logic through this call.
        updateStage(digit);
    }


    @Override
    protected void onDestroy() {
        // Releases the keypad view's resources before the activity is torn down.
        if (mDigitLocker != null) {
            mDigitLocker.recycle();
            mDigitLocker = null;
        }

        super.onDestroy();
    }

}
