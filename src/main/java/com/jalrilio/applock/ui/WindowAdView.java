/*
 * A full-window view that plays a memory boost animation, shows the amount freed while it runs,
 * and can then slide its finish panel away and show an ad filled from the ad SDK. Child views are
 * looked up in onFinishInflate, so the view must come from an inflated layout before its setters
 * are used. BoostAnimView drives onFractionChanged, which updates the clean text and, at fraction
 * 1, asks the listener to check whether the ad has loaded. The listener also receives taps on the
 * finish layout and the ad close button, and back key presses. A pending boost start is cancelled
 * when the view is detached.
 */
package com.jalrilio.applock.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.widget.boost.BoostAnimView;
import com.jalrilio.applock.util.SoloCleanUtils;
import com.jalrilio.applock.util.ads.PolymerWindowAd;
import com.pingstart.adsdk.model.Ad;

public class WindowAdView extends FrameLayout implements BoostAnimView.OnProgressChangedListener {

    private LinearLayout mFinishLayout;
    private BoostAnimView mBoostAnimView;
    private LinearLayout mAdLayout;
    private ImageView mAdImage;
    private ImageView mAdClose;
    private TextView mAdTitle;
    private TextView mAdContent;
    private Button mAdButton;
    private Context mContext;
    private GlobalSize mGlobalSize;
    /**
     * A value of -1 means no memory needs freeing. Any other value is scaled by the animation
     * fraction for display.
     */
    private int mCleanMemPercent;
    private TextView mCleanSizeTv;
    private TextView mCleanTextTv;
    private Runnable mBoostRunnable;

    /**
     * A single receiver for all four callbacks. Each call site checks it for null before calling.
     */
    private OnAdViewOperateListener mOnAdViewOperationListener;

    public interface OnAdViewOperateListener {
        void onFinishLayoutClick();

        void onAdCloseBtnClick();

        void onKeyBackPressed();

        void onStartCheckAdLoaded();
    }

    public WindowAdView(Context context) {
        super(context);
        init(context);
    }

    public WindowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mFinishLayout = (LinearLayout) findViewById(R.id.layout_wallpaper_set_finished);
        mFinishLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnAdViewOperationListener != null)
                    mOnAdViewOperationListener.onFinishLayoutClick();
            }
        });

        mBoostAnimView = (BoostAnimView) findViewById(R.id.layout_boost_effect);
        // Registering here makes this view receive every progress step of the boost animation.
        mBoostAnimView.setOnProgressChangedListener(this);

        mAdLayout = (LinearLayout) findViewById(R.id.layout_ad);
        mAdImage = (ImageView) findViewById(R.id.ad_image);
        mAdClose = (ImageView) findViewById(R.id.ad_close);
        mAdTitle = (TextView) findViewById(R.id.title);
        mAdContent = (TextView) findViewById(R.id.content);
        mAdButton = (Button) findViewById(R.id.button_apply);
        // This is the default button text until setPolymerAd replaces it with the ad's call to
        // action.
        mAdButton.setText(R.string.adbutton_text);
        mAdClose.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mOnAdViewOperationListener != null)
                    mOnAdViewOperationListener.onAdCloseBtnClick();
            }
        });
        mCleanSizeTv = (TextView) findViewById(R.id.clean_size_tv);
        mCleanTextTv = (TextView) findViewById(R.id.clean_text_tv);
    }

    @Override
    public void onFractionChanged(float fraction) {
        // With -1 the size line is hidden, and only the step at fraction 1 changes the text and
        // starts the ad check.
        if (mCleanMemPercent == -1) {
            mCleanSizeTv.setVisibility(View.INVISIBLE);
            if (fraction == 1) {
                mCleanTextTv.setText(mContext.getString(R.string.clean_memory_no_need));
                if (mOnAdViewOperationListener != null)
                    mOnAdViewOperationListener.onStartCheckAdLoaded();
            }
        } else {
            mCleanSizeTv.setVisibility(View.VISIBLE);
            mCleanTextTv.setText(mContext.getString(R.string.clean_memory_text));
            // The shown size grows with the animation. With 40 percent and a fraction of 0.5,
            // getFreeMem receives 20.0.
            String sizeText = SoloCleanUtils.getFreeMem(mCleanMemPercent * fraction);
            mCleanSizeTv.setText(sizeText);
            // The ad check fires on every call whose fraction is exactly 1.
            if (fraction == 1 && mOnAdViewOperationListener != null)
                mOnAdViewOperationListener.onStartCheckAdLoaded();
        }
    }

    public void setCleanMemPercent(int cleanMemPercent) {
        this.mCleanMemPercent = cleanMemPercent;
    }

    /**
     * A null ad leaves the default texts and the image visibility unchanged.
     */
    public void setPolymerAd(Ad polymer) {
        if (polymer != null) {
            mAdTitle.setText(polymer.getTitle());
            mAdContent.setText(polymer.getDescription());
            mAdButton.setText(polymer.getAdCallToAction());
            mAdImage.setVisibility(View.VISIBLE);
            mAdImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            polymer.displayCoverImage(mAdImage);
        }
    }

    /**
     * Passes the ad container to the wrapper. mAdLayout is set only after inflation, so this must
     * be called after onFinishInflate.
     */
    public void registerPolymer(PolymerWindowAd polymerWindowAd) {
        polymerWindowAd.registerPolymer(mAdLayout);
    }

    /**
     * getDrawingCache returns null when no cache has been built, and that case is skipped.
     */
    public void recycleBitmapCache() {
        if (mAdImage != null) {
            Bitmap bitmap = mAdImage.getDrawingCache();
            if (bitmap != null)
                bitmap.recycle();
        }
    }

    private void init(Context context) {
        this.mContext = context;
        mGlobalSize = GlobalSize.getInstance();
    }

    /**
     * Moves the finish layout up by a full screen height over 800 ms, sliding it off the top of
     * the screen. The attached listener's callbacks do nothing.
     */
    public void showAd() {
        ObjectAnimator ad = ObjectAnimator.ofFloat(this.mFinishLayout, "translationY", new float[] { 0f,
                -mGlobalSize.sScreenHeight });
        ad.setDuration(800);
        ad.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        ad.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is reported to the listener but still passed to super, so this method does
        // not consume it.
        if (keyCode == KeyEvent.KEYCODE_BACK && mOnAdViewOperationListener != null) {
            mOnAdViewOperationListener.onKeyBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts the boost effect 300 ms later on the view's thread. Each call replaces
     * mBoostRunnable, so detaching removes only the most recent one.
     */
    public void showBoostAnimator(final int freeMemPercent) {
        mBoostRunnable = new Runnable() {

            @Override
            public void run() {
                mBoostAnimView.startBoostEffect(freeMemPercent);
            }
        };
        postDelayed(mBoostRunnable, 300);
    }

    public void setOnAdViewOperateListener(OnAdViewOperateListener onAdViewOperateListener) {
        this.mOnAdViewOperationListener = onAdViewOperateListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removing the pending start keeps the boost effect from beginning after the view has left
        // the window.
        removeCallbacks(mBoostRunnable);
    }
}
