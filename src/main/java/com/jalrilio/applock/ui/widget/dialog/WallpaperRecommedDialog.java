/*
 * Plays a completion animation after a wallpaper is applied and then, if enabled, replaces it with
 * a native ad from a PolymerWallpaperAd supplied through setAd. onShow resets the finish panel and
 * runs a spin followed by a shake on its image; when the shake ends, a Timer posts MSG_OPENSOLO_AD
 * every 1500 ms. Each tick runs openSoloAd through the handler. It dismisses when the
 * show_wallpaper_apply_ad preference is off; otherwise it either fetches the ad or, once fetched,
 * binds it, slides the finish panel off screen and stops the timer. Dismissal stops the timer and
 * pending ticks, while the close icon, back press and ad opening unregister the ad view.
 */
package com.jalrilio.applock.ui.widget.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.activity.WeakRefOuterHandler;
import com.jalrilio.applock.util.ads.PolymerManagerUtils;
import com.jalrilio.applock.util.ads.PolymerWallpaperAd;
import com.pingstart.adsdk.model.Ad;

import java.util.Timer;
import java.util.TimerTask;

public class WallpaperRecommedDialog extends AlertDialog
        implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener,
        PolymerManagerUtils.OnAdsItemClickListner {

    private Context mContext;

    /**
     * Tick message code from the timer; only openSoloAd handles it.
     */
    private static final int MSG_OPENSOLO_AD = 1 << 17;

    /**
     * Posted by onAdsOpen so that closeSoloAd runs through the handler.
     */
    private static final int MSG_CLOSE_AD = 196608;

    private LinearLayout mFinishLayout;

    private LinearLayout mAdLayout;

    private ImageView mFinishImageView;

    private ImageView mAdImage;

    private ImageView mAdClose;

    private TextView mAdTitle;

    private TextView mAdContent;

    private Button mAdButton;

    private Ad mPolymer;

    private MainHandler mMainHandler;

    /**
     * Set by initNativeAd once an ad is fetched and reset on dismiss, so a later show fetches
     * again before binding.
     */
    private boolean isAdLoad = false;

    /**
     * The timer and its task are created when the shake animation ends, then cancelled and nulled
     * once the ad is bound or on dismiss.
     */
    private Timer timer ;

    private TimerTask task;

    private PolymerWallpaperAd mPolymerWallpaperAd;

    /**
     * Provides the screen height used to slide the finish panel away.
     */
    private GlobalSize mGlobalSize;

    public WallpaperRecommedDialog(Context context) {
        this(context, R.style.Theme_Custom_Dialog);
    }

    public WallpaperRecommedDialog(Context context, int themeResId) {
        super(context, R.style.Theme_Custom_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wallpaper_set_finished_dialog);
        mMainHandler = new MainHandler(this);
        mGlobalSize = GlobalSize.getInstance();
        init();
    }

    private void init() {
        setOnDismissListener(this);
        setOnShowListener(this);

        mFinishLayout = (LinearLayout) findViewById(R.id.layout_wallpaper_set_finished);
        mFinishImageView = (ImageView) findViewById(R.id.imageview);
        mAdLayout = (LinearLayout) findViewById(R.id.layout_ad);
        mAdImage = (ImageView) findViewById(R.id.ad_image);
        mAdClose = (ImageView) findViewById(R.id.ad_close);
        mAdTitle = (TextView) findViewById(R.id.title);
        mAdContent = (TextView) findViewById(R.id.content);
        mAdButton = (Button) findViewById(R.id.button_apply);

        // adjust button text
        mAdButton.setText(R.string.adbutton_text);

        mAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mPolymerWallpaperAd != null) {
                    mPolymerWallpaperAd.unregisterNativeView();
                }
            }
        });
    }

    /**
     * Must be set before the ticks start; initNativeAd reads it, and if it is null each tick's
     * fetch throws and is silently caught.
     */
    public void setAd(PolymerWallpaperAd polymerWallpaperAd) {
        mPolymerWallpaperAd = polymerWallpaperAd;
    }

    /**
     * Only fetches the ad; binding waits for the next tick, which sees isAdLoad and draws it. A
     * null result leaves isAdLoad false so the following tick tries again.
     */
    private void initNativeAd() {
        try {
            mPolymer = mPolymerWallpaperAd.getPolymer();
            if (mPolymer != null) {
                isAdLoad = true;
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    @Override
    public void onAdsOpen() {
        // Unregistration goes through the handler, while the dialog dismisses at once if it is on
        // screen.
        mMainHandler.sendEmptyMessage(MSG_CLOSE_AD);
        if (WallpaperRecommedDialog.this != null && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onAdsClick() {
        if (WallpaperRecommedDialog.this != null && isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onAdsLoadSuccess(Ad ad) {

    }

    @Override
    public void onAdsError() {

    }

    /**
     * Back unregisters the ad view and then falls through to the dialog's normal key handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPolymerWallpaperAd != null) {
                mPolymerWallpaperAd.unregisterNativeView();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Not cancelable while the finish animation plays; setCancelable(true) follows when the
        // shake ends.
        setCancelable(false);
        // Drops ticks left over from an earlier show; the panel is reset to 0 because showAd may
        // have moved it off screen on that show.
        mMainHandler.removeMessages(MSG_OPENSOLO_AD);
        mFinishLayout.setTranslationY(0);
        showFinishAnimator();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reset so the next show fetches a fresh ad instead of reusing this one.
        isAdLoad = false;
        if (mAdImage != null) {
            Bitmap bitmap = mAdImage.getDrawingCache();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }

        // Removing queued ticks as well as cancelling the timer keeps an already-queued tick from
        // running openSoloAd after dismissal.
        mMainHandler.removeMessages(MSG_OPENSOLO_AD);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void showFinishAnimator() {
        // Two steps play one after the other: a full 360-degree Y spin lasting 600 ms after an 800
        // ms delay, then a 500 ms shake through 35, -20 and 5 degrees back to 0, so the sequence
        // ends about 1900 ms after show.
        ObjectAnimator rotateX = ObjectAnimator.ofFloat(mFinishImageView, "rotationY", 0, 360);
        rotateX.setDuration(600);
        rotateX.setStartDelay(800);
        rotateX.setInterpolator(new LinearInterpolator());

        ObjectAnimator shakeY = ObjectAnimator.ofFloat(mFinishImageView, "rotationY", 0, 35, -20, 5, 0);
        shakeY.setInterpolator(new LinearInterpolator());
        shakeY.setDuration(500);
        shakeY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The task only posts a message, so openSoloAd runs through the handler rather
                // than on the timer thread; the first tick goes out at once, then one every 1500
                // ms.
                timer = new Timer();
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_OPENSOLO_AD;
                        mMainHandler.sendMessage(msg);
                    }
                };
                timer.schedule(task, 0, 1500);
                setCancelable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        AnimatorSet animSet = new AnimatorSet();
        animSet.playSequentially(rotateX, shakeY);
        animSet.start();
    }

    private void showAd() {
        // Moves the finish panel up by the full screen height over 600 ms, taking it off screen.
        ObjectAnimator rotateX = ObjectAnimator.ofFloat(mFinishLayout, "translationY", 0, -mGlobalSize.sScreenHeight);
        rotateX.setDuration(600);
        rotateX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setCancelable(true);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        rotateX.start();
    }

    private void openSoloAd() {
        try {
            BasedSharedPref sp = BasedSharedPref.getInstance(LockApplication.getAppContext());
            // The ad flow is opt-in: an unset preference reads as false, and the dialog then
            // dismisses on the first tick.
            boolean needOpenedAd = sp.getBooleanPref("show_wallpaper_apply_ad", false);
            if (!needOpenedAd) {
                dismiss();
            }

            // Binding needs a tick after initNativeAd has found an ad: for example, the tick at 0
            // ms fetches it and the tick at 1500 ms binds it and stops the timer.
            if (isAdLoad) {
                mAdTitle.setText(mPolymer.getTitle());
                mAdContent.setText(mPolymer.getDescription());
                mAdButton.setText(mPolymer.getAdCallToAction()); // adjust button text
                mAdImage.setVisibility(View.VISIBLE);
                mAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mPolymer.displayCoverImage(mAdImage);
                mPolymerWallpaperAd.setOnAdsItemClickListner(this);
                mPolymerWallpaperAd.registerPolymer(mAdLayout);
                showAd();
                // Stopping the timer here means the ad is bound only once per show.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                if (task != null) {
                    task.cancel();
                    task = null;
                }
            } else {
                initNativeAd();
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    private void closeSoloAd() {
        if (mPolymerWallpaperAd != null) {
            mPolymerWallpaperAd.unregisterNativeView();
        }
    }

    /**
     * Unlike the other dialogs' handlers, it keeps no reference of its own and acts on the obj
     * argument given by the base class, skipping null.
     */
    public static class MainHandler extends WeakRefOuterHandler {
        public MainHandler(Object object) {
            super(object);
        }

        @Override
        protected void handleMessage(final Object obj, final Message msg) {
            switch (msg.what) {
                case MSG_OPENSOLO_AD:
                    if (obj != null) {
                        ((WallpaperRecommedDialog) obj).openSoloAd();
                    }
                    break;
                case MSG_CLOSE_AD:
                    if (obj != null) {
                        ((WallpaperRecommedDialog) obj).closeSoloAd();
                    }
                    break;
            }
        }
    }

}
