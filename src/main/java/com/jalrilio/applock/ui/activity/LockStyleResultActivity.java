/*
 * Shows the result screen after a lock style is applied. The screen has a check image that spins
 * and then wobbles, share rows for messaging apps that are installed, and a native ad card that
 * slides in two seconds after creation. If the activity is started with the
 * extra_theme_start_activity extra set to the matching content constant, onCreate disables the
 * current app lock. In that case, leaving through back or the toolbar home button copies the
 * previewed theme settings into the applied ones through saveTheme. onDestroy removes the pending
 * ad post, stops a running animator and unregisters the ad view.
 */
package com.jalrilio.applock.ui.activity;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ShareUtils;
import com.jalrilio.applock.util.ZToast;
import com.jalrilio.applock.util.ads.PolymerStyleAd;
import com.pingstart.adsdk.model.Ad;

public class LockStyleResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key. Its value decides whether this screen was opened from a theme start and
     * should save the theme on exit.
     */
    private static final String EXTRA_THEME_START_ACTIVITY ="extra_theme_start_activity";
    /**
     * The only value of the extra that triggers the lock disable in onCreate and saveTheme on
     * exit. Any other value, or none, just finishes.
     */
    private static final String EXTRA_THEME_START_ACTIVITY_CONTENT = "extra_theme_start_activity_content";
    /**
     * Raw extra value read in onCreate. It stays null when there is no intent or no extra, and
     * back and home then take the plain finish path.
     */
    private String mExtraContent;
    private Toolbar mToolbar;
    private CardView mShareCardView;
    private CardView mAdCardView;
    private ImageView mStyleSetFinishedIV;
    private ImageView mAdImageIV;
    private ImageView mAdLogoIV;
    private TextView mAdTitleTV;
    private TextView mAdContentTV;
    private Button mAdInstallBtn;
    private LinearLayout mShareFacebookLL;
    private LinearLayout mShareWhatsappLL;
    private LinearLayout mShareInstagramLL;
    private LinearLayout mShareLineLL;

    /**
     * Taken from the LockApplication static only when showAdCard runs, so it is null before then.
     * onDestroy therefore checks it before unregistering.
     */
    private PolymerStyleAd mPolymerStyleAd;
    /**
     * Ad currently held by the wrapper. A null ad means nothing is shown and the card keeps its
     * layout visibility.
     */
    private Ad mPolymerAd;

    /**
     * Kept so onDestroy can cancel the spin and wobble sequence if it is still running.
     */
    private AnimatorSet mRotationAnimatorSet;

    /**
     * Created during field initialisation, so it posts to the thread that builds the activity. The
     * delayed ad Runnable is queued here.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a non-empty extra equal to the content constant disables the lock. A null, empty or
        // different value leaves the lock untouched.
        if (getIntent() != null) {
            mExtraContent = getIntent().getStringExtra(EXTRA_THEME_START_ACTIVITY);
            if (!TextUtils.isEmpty(mExtraContent)) {
                if (mExtraContent.equals(EXTRA_THEME_START_ACTIVITY_CONTENT)) {
                    AppLockManager.getInstance().getCurrentAppLock().disable();
                }
            }
        }
        // On API 21 and later, content is laid out behind the status and navigation bars, and the
        // status bar is painted with main_menu_container.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }
        // The layout must be set before initView and initShareCard, because both look views up by
        // id.
        setContentView(R.layout.activity_lock_style_result);
        initView();
        initShareCard();
        // The ad card appears 2000 ms after creation. onDestroy removes this callback, so it does
        // not run once the activity is destroyed.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdCard();
            }
        },2000);
    }

    private void initView(){
        mToolbar=(Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mShareCardView=(CardView)findViewById(R.id.card_share);
        mAdCardView=(CardView)findViewById(R.id.card_ad);
        mStyleSetFinishedIV=(ImageView)findViewById(R.id.img_style_set_finished);
        mAdImageIV=(ImageView)findViewById(R.id.img_ad);
        mAdLogoIV=(ImageView)findViewById(R.id.img_ad_logo);
        mAdTitleTV=(TextView)findViewById(R.id.txt_ad_title);
        mAdContentTV=(TextView)findViewById(R.id.txt_ad_content);
        mAdInstallBtn=(Button)findViewById(R.id.btn_install);

        mShareFacebookLL=(LinearLayout)findViewById(R.id.ll_share_facebook);
        mShareWhatsappLL=(LinearLayout)findViewById(R.id.ll_share_whatsapp);
        mShareInstagramLL=(LinearLayout)findViewById(R.id.ll_share_instagram);
        mShareLineLL=(LinearLayout)findViewById(R.id.ll_share_line);

        mShareFacebookLL.setOnClickListener(this);
        mShareWhatsappLL.setOnClickListener(this);
        mShareInstagramLL.setOnClickListener(this);
        mShareLineLL.setOnClickListener(this);

        // The check animation starts as soon as the views are bound, during onCreate.
        showFinishAnimator();
    }

    private void initShareCard(){
        // Each share row is made visible only when its target package is installed. Otherwise it
        // keeps the visibility set in the layout.
        if (ComUtils.isAppInstalled(LockApplication.getAppContext(),"com.whatsapp")){
            mShareWhatsappLL.setVisibility(View.VISIBLE);
        }
        if (ComUtils.isAppInstalled(LockApplication.getAppContext(),"com.instagram.android")){
            mShareInstagramLL.setVisibility(View.VISIBLE);
        }
        if (ComUtils.isAppInstalled(LockApplication.getAppContext(),"jp.naver.line.android")){
            mShareLineLL.setVisibility(View.VISIBLE);
        }
    }

    private void showAdCard(){
        // Reads the ad wrapper shared through LockApplication. getPolymer returning null leaves
        // the card untouched.
        mPolymerStyleAd = LockApplication.mPolymerStyleAd;
        mPolymerAd = mPolymerStyleAd.getPolymer();
        if (mPolymerAd != null) {
            try {
                mAdTitleTV.setText(mPolymerAd.getTitle());
                mAdContentTV.setText(mPolymerAd.getDescription());
                mAdInstallBtn.setText(mPolymerAd.getAdCallToAction());
                mPolymerAd.displayCoverImage(mAdImageIV);
                mPolymerAd.displayIcon(mAdLogoIV);
                // Registers the whole card as the ad's native view. The matching
                // unregisterNativeView call is in onDestroy.
                mPolymerStyleAd.registerPolymer(mAdCardView);

                if (mAdCardView != null) {
                    // Plays the push-down animation as the card switches to visible.
                    mAdCardView.setAnimation(
                            AnimationUtils.loadAnimation(LockApplication.getAppContext(),
                                    R.anim.style_ad_card_push_down_in));
                    mAdCardView.setVisibility(View.VISIBLE);
                }
            }catch (Exception | OutOfMemoryError e){

            }
        }
    }

    private void showFinishAnimator(){
        // A full 360 degree turn around the Y axis, run linearly over 600 ms after a 600 ms delay.
        ObjectAnimator animatorSpin = ObjectAnimator.ofFloat(mStyleSetFinishedIV,"rotationY", 0, 360 );
        animatorSpin.setDuration( 600 );
        animatorSpin.setStartDelay(600);
        animatorSpin.setInterpolator( new LinearInterpolator() );

        // Then a 500 ms wobble through 35, -20, 5 and back to 0 degrees. Played in sequence after
        // the spin, the whole effect ends about 1700 ms after start.
        ObjectAnimator animatorShake=ObjectAnimator.ofFloat(mStyleSetFinishedIV,"rotationY",0, 35, -20, 5, 0);
        animatorShake.setInterpolator(new LinearInterpolator());
        animatorShake.setDuration(500);

        mRotationAnimatorSet=new AnimatorSet();
        mRotationAnimatorSet.playSequentially(animatorSpin,animatorShake);
        mRotationAnimatorSet.start();
    }

    /**
     * Gets the screenshot temp path and launches the share on a new background thread. The package
     * com.tencent.mm goes to openWeiXinFriends, and every other package goes to the generic share
     * helper.
     */
    private void startShareActivity(final String packageName) {
        new Thread(new Runnable() {
            public void run() {
                String sharePath = ComUtils.getScreenShotTempPath(LockApplication.getAppContext());
                if ("com.tencent.mm".equals(packageName)) {
                    ShareUtils.openWeiXinFriends(LockStyleResultActivity.this, sharePath);
                }else {
                    ShareUtils.startShareActivity(LockStyleResultActivity.this, packageName, sharePath);
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed
        // showAdCard.
        mHandler.removeCallbacksAndMessages(null);
        if (mRotationAnimatorSet!=null){
            // The animator set is cancelled and cleared only if it is still running.
            if (mRotationAnimatorSet.isRunning()){
                mRotationAnimatorSet.cancel();
                mRotationAnimatorSet=null;
            }
        }
        if (mPolymerStyleAd!=null){
            mPolymerStyleAd.unregisterNativeView();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back saves the theme only for a theme-start launch, and finishes in every case.
        if (!TextUtils.isEmpty(mExtraContent)) {
            if (mExtraContent.equals(EXTRA_THEME_START_ACTIVITY_CONTENT)) {
                saveTheme();
                finish();
            }else {
                finish();
            }
        }else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home button follows the same rule as back: it saves only for a theme-start
                // launch and always finishes.
                if (!TextUtils.isEmpty(mExtraContent)) {
                    if (mExtraContent.equals(EXTRA_THEME_START_ACTIVITY_CONTENT)) {
                        saveTheme();
                        finish();
                    }else {
                        finish();
                    }
                }else {
                    finish();
                }
                break;
            default:
                break;
        }
        // Returns the superclass result even after finish has been called.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ll_share_facebook:
                // The facebook row opens with argument 1 rather than a screenshot path. Every row
                // then shows the same clipboard toast.
                ShareUtils.openFaceBook(this, 1);
                ZToast.showLong(this, getResources().getString(R.string.toast_share_clipboard));
                break;
            case R.id.ll_share_whatsapp:
                // The whatsapp, instagram and line rows all go through startShareActivity with
                // their package name.
                startShareActivity("com.whatsapp");
                ZToast.showLong(this, getResources().getString(R.string.toast_share_clipboard));
                break;
            case R.id.ll_share_instagram:
                startShareActivity("com.instagram.android");
                ZToast.showLong(this, getResources().getString(R.string.toast_share_clipboard));
                break;
            case R.id.ll_share_line:
                startShareActivity("jp.naver.line.android");
                ZToast.showLong(this, getResources().getString(R.string.toast_share_clipboard));
                break;

            default:
                break;
        }
    }

    /**
     * Sets both apply flags to "true", then copies the preview unlock style and the preview local
     * position into their live keys. For example, a preview style of "3" is written back as "3".
     * Integer.valueOf throws NumberFormatException on a missing or non-numeric value, which stops
     * any later writes.
     */
    private void saveTheme(){
        SharedDbManager sharedDbManager= SharedDbManager.getInstace();
        // The shared preferences manager is initialised with the application context before any
        // read or write.
        sharedDbManager.init(LockApplication.getAppContext());
        sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE",String.valueOf(true));
        sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER",String.valueOf(true));

        int unlockStyle=Integer.valueOf(
                    sharedDbManager.selectSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE"));

        sharedDbManager.updateSharedPreferences("THEME_UNLOCK_STYLE", String.valueOf(unlockStyle));

        int localPosition=Integer.valueOf(
                sharedDbManager.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));

        sharedDbManager.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION",String.valueOf(localPosition));
    }

}
