/*
 * Shows a verification screen that must be passed before a protected action goes on: opening the
 * style or settings screen, removing an app's lock, or showing the security question. onCreate
 * reads the requested action from intent extras and paints the saved wallpaper or a plain color
 * behind the lock. It then calls setupLockView, which inflates at most one of four lock views by
 * the saved unlock style and gives it a listener built with this activity. jumpToNextActivity acts
 * on the stored screen type, and onDestroy releases whichever lock view was created.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.ImageCache;
import com.jalrilio.applock.core.LockManager;
import com.jalrilio.applock.lockself.LockSelfManager;
import com.jalrilio.applock.prefs.AppPrefs;
import com.jalrilio.applock.setting.SecurityQuestionDialog;
import com.jalrilio.applock.ui.AdHelper;
import com.jalrilio.applock.ui.LockNumberView;
import com.jalrilio.applock.ui.LockPatternPictureView;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.ui.LockPictureView;
import com.jalrilio.applock.ui.LockScreenInputView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.dialog.DialogHelper;
import com.jalrilio.applock.util.ActivityUtils;
import com.jalrilio.applock.util.IconUtils;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.UUID;

/**
 * Holds the lock manager, preferences and the single active lock view for the lifetime of one
 * verification.
 */
public class VerifyActivity extends AppCompatActivity {
    private LockManager lockManager;
    private FrameLayout verifyLayout;
    /**
     * Value of the last screen-type extra found in the intent; it stays null when none is present,
     * and then jumpToNextActivity does nothing.
     */
    private String screenType;
    private AppPrefs preferences;
    /**
     * Background color used only when the wallpaper is turned off; it defaults to rgb(49, 109,
     * 196).
     */
    private int wallpaperColor;
    private TextView confirmTitle;


    // =================== lock pattern ================
    LockPatternView patternView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        /*
        translucent status and navigation bars on sdk>18
         */
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        verifyLayout = (FrameLayout) findViewById(R.id.layout_verify);
        confirmTitle = (TextView) findViewById(R.id.confirm_title);

        // The four extras are checked in a fixed order (style, setting, cancle, forget), and each
        // non-null one overwrites screenType. An intent that carried both screen_type_style and
        // screen_type_forget would therefore end up with the forget value.
        String ALKActivity_uninstall = getIntent().getStringExtra("screen_type_style");
        if (ALKActivity_uninstall != null) {
            screenType = ALKActivity_uninstall;
        }
        ALKActivity_uninstall = getIntent().getStringExtra("screen_type_setting");
        if (ALKActivity_uninstall != null) {
            screenType = ALKActivity_uninstall;
        }
        ALKActivity_uninstall = getIntent().getStringExtra("screen_type_cancle");
        if (ALKActivity_uninstall != null) {
            screenType = ALKActivity_uninstall;
            // The package name is read only for the cancel case, because only that branch of
            // jumpToNextActivity deletes a lock entry for it.
            lockPackageName = getIntent().getStringExtra("lock_package_name");
        }
        ALKActivity_uninstall = getIntent().getStringExtra("screen_type_forget");
        if (ALKActivity_uninstall != null) {
            screenType = ALKActivity_uninstall;
        }

        lockManager = LockManager.getInstance();
        // The manager is initialised with this activity before any lock view is built.
        lockManager.init(this);
        lockController = AdHelper.getInstance();
        preferences = new AppPrefs(LockApplication.getInstance());
        lockTypeChecker = new DialogHelper(this);
        // Selects which lock view is shown: 0 pattern, 1 digits, 2 digit pictures, 3 pattern
        // pictures; setupLockView may still replace it.
        unlockStyle = preferences.getInt("UNLOCK_STYLE", 0);

        backgroundView = (RecyclingImageView) findViewById(R.id.background_bg);
        showWallpaper = preferences.getBoolean("IS_SHOW_WALLPAPER", true);
        wallpaperColor = preferences.getInt("WALLPAPER_COLOR", Color.rgb(49, 109, 196));
        if (showWallpaper) {
            String path = IconUtils.getWallpaperPath(LockApplication.getInstance());
            // A bitmap already in ImageCache for the wallpaper path is shown at once, with no
            // reload.
            Bitmap cachedBitmap = ImageCache.getInstance(this).getBitmap(path);
            if (cachedBitmap != null) {
                backgroundView.setImageBitmap(cachedBitmap);
            } else {

                // A fresh random UUID signature gives Glide a new cache key on every load. A
                // wallpaper file replaced at the same path is therefore read again, not served
                // from Glide's cache.
                Glide.with(this)
                        .load(path)
                        .signature(new StringSignature(UUID.randomUUID().toString()))
                        .into(backgroundView);
            }

        } else {
            // Resource 0 removes any earlier drawable so the plain background color can show
            // through.
            backgroundView.setImageResource(0);  // clear old loaded image
            backgroundView.setBackgroundColor(wallpaperColor);
        }
        setupLockView();

    }


    @Override
    public void onResume() {
        super.onResume();

        // The Adjust and EasyTracker calls are paired with the matching calls in onPause, so each
        // visible period is opened and closed once.
        Adjust.onResume();
        EasyTracker.getInstance(this).activityStart(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        Adjust.onPause();
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Home finishes the activity, but the item is still passed on to the superclass
            // afterwards.
            case android.R.id.home:
                finish();

                break;


        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        // setupLockView creates only one of these views, so normally a single branch runs. Each
        // view is set to null after release so it cannot be released twice or kept alive.
        if (patternView != null) {
            patternView.release();
            patternView = null;
        }
        if (numberView != null) {
            numberView.release();
            numberView = null;
        }
        if (pictureView != null) {
            pictureView.release();
            pictureView = null;
        }
        if (patternPictureView != null) {
            patternPictureView.release();
            patternPictureView = null;
        }
        ActivityUtils.release(this);
        super.onDestroy();

    }


    //================== lock number ==================

    LinearLayout digitLayout;
    Animation translateAnimation;
    private LockNumberView numberView;

    //=============== lock picture =====================
    private LockPictureView pictureView;
    /**
     * A Handler made with no arguments binds to the looper of the thread that builds the activity,
     * which is the main thread.
     */
    Handler handler = new Handler();
    String defaultText = "";
    private int unlockStyle;
    private AdHelper lockController;



    //================= lock picture with pattern ======
    LockPatternPictureView patternPictureView;
    private RecyclingImageView backgroundView;
    private View currentLockView;
    private Boolean showWallpaper = true;
    private String lockPackageName;
    DialogHelper lockTypeChecker;

    /**
     * setup lock view
     */
    private void setupLockView() {
        // Falls back to the pattern view when the chosen style has no secret stored for it. For
        // example, saved style 3 with no pattern becomes 0, and style 2 with no passcode also
        // becomes 0.
        if (((unlockStyle == 0) || (unlockStyle == 3)) && (!lockTypeChecker.hasPattern())) {
            unlockStyle = 0;
        }
        if (((unlockStyle == 1) || (unlockStyle == 2)) && (!lockTypeChecker.hasPasscode())) {
            unlockStyle = 0;
        }
        // A style outside 0 to 3 matches no case, so no lock view is added and the title keeps its
        // layout text.
        switch (unlockStyle) {
            case 0:
                currentLockView = LayoutInflater.from(this).inflate(R.layout.lock_pattern, null);
                verifyLayout.addView(currentLockView);
                confirmTitle.setText(R.string.draw_your_pattern);
                setupPatternView(currentLockView);
                break;
            case 1:
                currentLockView = LayoutInflater.from(this).inflate(R.layout.lock_digit, null);
                verifyLayout.addView(currentLockView);
                confirmTitle.setText(R.string.enter_passcode);
                setupDigitView(currentLockView);
                break;
            case 2:
                currentLockView = LayoutInflater.from(this).inflate(R.layout.lock_digit_picture, null);
                verifyLayout.addView(currentLockView);
                confirmTitle.setText(R.string.enter_passcode);
                setupPictureView(currentLockView);
                break;
            case 3:
                currentLockView = LayoutInflater.from(this).inflate(R.layout.lock_pattern_picture, null);
                verifyLayout.addView(currentLockView);
                confirmTitle.setText(R.string.draw_your_pattern);
                setupPatternPictureView(currentLockView);
                break;
        }


    }

    /**
     * setup lock patterns
     *
     * @param currentLockView
     */
    private void setupPatternView(View currentLockView) {
        patternView = (LockPatternView) currentLockView.findViewById(R.id.pattern_locker);
        patternView.init(true, 0.85f);

        patternView.invalidate();
        patternView.setOnPatternListener(new VerifyPatternListener(this));
    }

    /**
     * setup digit lock view
     *
     * @param currentLockView
     */
    private void setupDigitView(View currentLockView) {

        AppPrefs preferences = new AppPrefs(LockApplication.getInstance());
        digitLayout = ((LinearLayout) currentLockView
                .findViewById(R.id.digit_linear));
        // The shake animation is loaded here and in setupPictureView because both share
        // digitLayout and translateAnimation.
        translateAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_anim);

        int dotColor = preferences.getInt("DIGIT_COLOR",
                this.getResources().getColor(android.R.color.white));
        // The digit layout must hold at least four children, each a LockScreenInputView, or the
        // cast or lookup fails; each dot takes the saved digit color, white by default.
        for (int i = 0; i < 4; i++) {
            LockScreenInputView dotView = (LockScreenInputView) digitLayout.getChildAt(i);
            dotView.setColor(dotColor);
        }

        numberView = (LockNumberView) currentLockView.findViewById(R.id.digit_locker);
        numberView.init(preferences.getInt("DIGIT_COLOR", this.getResources().getColor(android.R.color.white)), 0.8f);
        // The shape resource id defaults to 0 when none was saved.
        numberView.setShapeResId(this.preferences.getInt("DIGIT_SHAPE_RESID", 0));
        numberView.setOnDigitListener(new VerifyDigitListener(this));


    }


    /**
     * setup lock screen of password pictures
     *
     * @param lockView
     */
    private void setupPictureView(View lockView) {
        digitLayout = ((LinearLayout) lockView
                .findViewById(R.id.digit_linear_dp));
        translateAnimation = AnimationUtils.loadAnimation(this, R.anim.translate_anim);

        // The scale defaults to 1 and the font color to white when nothing was saved.
        pictureView = (LockPictureView) lockView.findViewById(R.id.digit_picture_locker);


        pictureView.init(
                2,
                0.8f,
                preferences.getFloat("PICTURE_PICTURE_SCALE", 1F),
                preferences.getInt("PICTURE_FONT_COLOR", Color.WHITE),
                true
        );
        // The listener gets this activity so that it can reach the activity's methods.
        pictureView.setOnPictureListener(new VerifyPictureListener(this));

    }

    /**
     * setup pattern unlock with pictures
     *
     * @param currentLockView
     */
    private void setupPatternPictureView(View currentLockView) {
        // This style reads its scale from the "PPICTURE_PICTURE_SCALE" key, separate from the
        // picture passcode's key.
        patternPictureView = (LockPatternPictureView) currentLockView.findViewById(R.id.pattern_picture_locker);
        patternPictureView.init(
                0.6F,
                preferences.getFloat("PPICTURE_PICTURE_SCALE", 1F),
                true
        );
        patternPictureView.setOnPatternListener(new VerifyPatternPictureListener(this));
    }

    /**
     * Set the input state of digits when using numbers to unlock
     *
     * @param n 0...4
     */
    private void setFilledDigits(int n) {
        // Marks the first n dots as filled and clears the rest. With n = 2, children 0 and 1 are
        // filled and 2 and 3 are cleared. digitLayout must already be set by setupDigitView or
        // setupPictureView.
        for (int i = 0; i < 4; i++) {
            LockScreenInputView v = (LockScreenInputView) digitLayout.getChildAt(i);
            if (i < n) {
                v.setmHasPut(true);
            } else {
                v.setmHasPut(false);
            }
        }
    }


    /**
     * Acts on a passed verification according to the screen type: opens the style or settings screen,
     * unlocks the app, or shows the security question.
     */
    final void jumpToNextActivity() {
        // With no screen type the method returns without acting and the activity stays open.
        if (screenType != null) {
            if ("screen_type_style".equals(screenType)) {
                // Clears the self-lock through LockSelfManager's controller and opens the style
                // screen with lockstyle_outcome set to true. It then finishes so Back does not
                // return to this verification.
                LockSelfManager.getInstance().getController().unlock();
                Intent intent = new Intent(this, LockStyleActivity.class);
                intent.putExtra("lockstyle_outcome", true);
                startActivity(intent);
                finish();
            } else if ("screen_type_setting".equals(screenType)) {
                LockSelfManager.getInstance().getController().unlock();
                Intent intent = new Intent(this, SettingsActivity.class);
                intent.putExtra("lockstyle_outcome", true);
                startActivity(intent);
                finish();
            } else if ("screen_type_cancle".equals(screenType)) {
                if (lockPackageName != null) {
                    try {
                        // Asks the content provider to delete the entry, passing the package name
                        // as the only selection argument. An IllegalArgumentException is caught so
                        // the broadcast and finish below still run.
                        getContentResolver().delete(Uri.parse(
                                        "content://com.jalrilio.mobilesafe.applock/delete"),
                                null,
                                new String[]{lockPackageName}
                        );
                    } catch (IllegalArgumentException e) {
                    }
                    // Broadcasts LockScreenActivity.ACTION_DESTROY once the delete has been
                    // attempted, then closes this screen.
                    sendBroadcast(new Intent(LockScreenActivity.ACTION_DESTROY));
                    finish();
                } else {
                    // Without a package name there is nothing to remove, so a failure toast is
                    // shown and the activity stays open.
                    Toast.makeText(this, this.getResources().getString(R.string.unlock_app_failed), Toast.LENGTH_SHORT).show();

                }
            } else if ("screen_type_forget".equals(screenType)) {
                // Shows the security question dialog under the tag "answer"; this branch does not
                // finish the activity.
                SecurityQuestionDialog.newInstance().a(f(), "answer");
            }

        }
    }

}
