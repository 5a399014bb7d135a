/*
 * Runs the pattern-based first-run lock setup: the user draws a pattern of at least four cells,
 * draws it again to confirm, and the match is saved before ProtectActivity opens. The
 * LockPatternView listener passes each finished pattern to updateStage, a small state machine
 * whose step is kept in mUiStage. mChosenPattern holds the first drawing as a string between the
 * two steps. cleanPath posts a delayed clear so a drawn or rejected pattern stays visible for a
 * moment, and onPatternStart cancels that pending clear. The reset button switches to PIN setup,
 * and the background is either an asset wallpaper or a solid preference color.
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
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;

import java.util.List;

public class SetupActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView mButton;
    private String mChosenPattern;
    private LockPatternView mLockPattern;
    private GlobalSize mGlobalSize;
    private  LockPatternUtil mLockUtil;

    private  int mWallpaperColor ;
    private BasedSharedPref mBasedSp;

    private TextView mTextViewContent;
    private Handler mHandler = new Handler();

    private LockAppDbManager mAppDbManager;
    private Boolean mIsShowWallpaper = true;
    private RecyclingImageView mBackgroundView;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and above the layout is drawn behind transparent bars with colored status and
        // navigation bars; on API 19 and 20 translucent flags are used instead; older versions
        // leave the window as it is.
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
        setContentView(R.layout.activity_setup);
        // init must run here because finishSetting later calls insertFirstInstallData on this same
        // instance.
        mAppDbManager=LockAppDbManager.getInstace();
        mAppDbManager.init(this);

        AdjustEvent event = new AdjustEvent("mb0c8l");
        Adjust.trackEvent(event);
        mBasedSp=BasedSharedPref.getInstance(LockApplication.getAppContext());

        //GlobalSize
        mGlobalSize = GlobalSize.getInstance();

        mLockUtil = new LockPatternUtil(this.getApplicationContext());
        mLockPattern = (LockPatternView) findViewById(R.id.setup_pattern_locker);
        mLockPattern.reloadPattern(true, 0.85f);
        mLockPattern.invalidate();

        mButton = (TextView) findViewById(R.id.setup_button_reset);
        mButton.setOnClickListener(this);
        mBackgroundView= (RecyclingImageView) findViewById(R.id.background_bg);

        mTextViewContent=(TextView) findViewById(R.id.pattern_tip);


        // All drawing input reaches the setup logic through this listener; onPatternDetected is
        // the only callback that changes the stage.
        mLockPattern.setOnPatternListener(new LockPatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {
                mTextViewContent.setText(getResources().getString(R.string.app_setup_release_finger));
                // Removes a clear still queued by cleanPath, so it cannot wipe the pattern the
                // user has just begun drawing.
                mHandler.removeCallbacks(cleanRunnable);
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                updateStage(pattern);
            }
        });

        SharedDbManager  sharedDbManager =SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());

        // Boolean.valueOf(String) yields true only for "true" in any case; a missing (null) or
        // other stored value gives false and selects the solid color branch.
        mIsShowWallpaper=Boolean.valueOf(sharedDbManager.selectSharedPreferences("IS_SHOW_WALLPAPER"));
        // When no color is stored, the fallback is rgb(49, 109, 196).
        mWallpaperColor=mBasedSp.getIntPref("WALLPAPER_COLOR",  Color.rgb(49, 109, 196));
        if(mIsShowWallpaper) {
            Glide.with(this).load("file:///android_asset/wallpaper/default_wallpaper.png").into(mBackgroundView);
        }else {
            // Removing the image resource lets the background color show through.
            mBackgroundView.setImageResource(0);
            mBackgroundView.setBackgroundColor(mWallpaperColor);
        }

        // A null pattern is fine here because the NONE branch never reads it; the call moves the
        // stage to NeedToInput and shows the draw prompt.
        updateStage(null);
    }

    @Override
    public void onClick(View v) {
        int itemId = v.getId();
        switch (itemId) {
            case R.id.setup_button_reset:
                AdjustEvent event = new AdjustEvent("9cjbvq");
                Adjust.trackEvent(event);
                // Finishing after the switch means Back does not return to this screen.
                Intent in=new Intent(SetupActivity.this,SetupPinActivity.class);
                startActivity(in);
                overridePendingTransition(R.anim.applock_setup_activity_left_in, R.anim.applock_setup_activity_left_out);
                finish();
                break;
            default:
                break;
        }
    }

    public static enum Stage {
        NONE,
        NeedToInput,
        NeedToConfirm,
        Retry,
        Over
    }

    private Stage mUiStage = Stage.NONE;

    /**
     * Moves through the stages: NONE goes to NeedToInput; in NeedToInput, a pattern under four
     * cells is shown as Wrong and the stage stays put, while a longer one is stored and leads to
     * NeedToConfirm; in NeedToConfirm, a matching string ends in Over and saves, and a mismatch
     * drops the first pattern and returns to NeedToInput. Example: a first pattern of 5 cells is
     * accepted; a different second pattern clears mChosenPattern, so the next drawing starts over.
     */
    private void updateStage(List<LockPatternView.Cell> pattern) {

        if (mUiStage == Stage.NONE) {
            if (mChosenPattern == null) {
                mUiStage = Stage.NeedToInput;
                mTextViewContent.setText(getResources().getString(R.string.draw_pattern));
                mLockPattern.clearPattern();
            }
        }
        else if (mUiStage == Stage.NeedToInput) {
            // The string is stored before the length check and set back to null below if the
            // pattern turns out too short.
            mChosenPattern = LockPatternUtil.patternToString(pattern);

            // Example: a 3-cell drawing fails this check and the user must draw again from the
            // start.
            if (pattern.size() < 4) {
                mTextViewContent.setText(getResources().getString(R.string.app_setup_dots));
                mChosenPattern = null;
                mLockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mUiStage = Stage.NeedToInput;
                cleanPath();
            } else {
                mTextViewContent.setText(R.string.draw_pattern_again);
                mUiStage = Stage.NeedToConfirm;
                //clean patterns
                cleanPath();
            }
        }
        else if (mUiStage == Stage.NeedToConfirm){
            // TextUtils.equals compares the string forms and treats null safely.
            if (TextUtils.equals(mChosenPattern, LockPatternUtil.patternToString(pattern))){
                mTextViewContent.setText(getResources().getString(R.string.app_setup_release_finger));
                // With the stage set to Over, finishSetting saves mChosenPattern, which is still
                // the confirmed value at this point.
                mUiStage = Stage.Over;

                //password OK
                finishSetting();
            } else {
                mTextViewContent.setText(getResources().getString(R.string.app_setup_patterns));
                mChosenPattern = null;
                mLockPattern.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                mUiStage = Stage.NeedToInput;
                //clean patterns
                cleanPath();
            }
        }
        else if (mUiStage == Stage.Over) {
            // Starts a fresh round by discarding the stored pattern.
            mChosenPattern = null;
            mUiStage = Stage.NeedToInput;
            mLockPattern.clearPattern();
        }
    }

    private Runnable cleanRunnable = new Runnable() {
        @Override
        public void run() {
            // The null check is needed because onDestroy nulls the view while an 800 ms clear may
            // still be queued.
            if (mLockPattern != null) {
                mLockPattern.clearPattern();
            }
        }
    };

    private void cleanPath() {
        // The 800 ms delay keeps the drawn or Wrong pattern on screen before it is cleared.
        mHandler.postDelayed(cleanRunnable, 800);
    }


    /**
     * Records that setup is done in preferences, saves the pattern, inserts first-install data,
     * then opens ProtectActivity and closes this screen.
     */
    private void finishSetting() {

        AdjustEvent event = new AdjustEvent("w4b97h");
        Adjust.trackEvent(event);

        mBasedSp.putBooleanPref("FIRST_INSTALL", false);
        mBasedSp.putBooleanPref("is_app_setup", true);
        // The stored string is turned back into cells because saveLockPattern takes a cell list.
        mLockUtil.saveLockPattern(LockPatternUtil.stringToPattern(mChosenPattern));
        if(mAppDbManager!=null) {
            mAppDbManager.insertFirstInstallData();
        }


        Intent in=new Intent(SetupActivity.this,ProtectActivity.class);
        startActivity(in);
        finish();
    }






    @Override
    protected void onDestroy() {
        if (mLockPattern != null) {
            // After the view is nulled, any queued cleanRunnable does nothing.
            mLockPattern.recycle();
            mLockPattern = null;
        }
        super.onDestroy();
    }

}
