/*
 * Spins a lucky-wheel image and, while it turns, polls for a shuffle ad to show in an
 * AdRecommedDialog. onShow starts a five-second rotation and a two-frame flashing light. When the
 * rotation starts, it disables the go button, prepares the ad dialog and posts a poll one second
 * later. Each poll reads the ad from the static PolymerShuffleAd in LockApplication: with an ad it
 * shows the ad dialog, cancels the spin and dismisses; otherwise it polls again a second later. If
 * the spin ends first, polling stops, the dialog closes and a toast reports either no network or
 * no ad.
 */
package com.jalrilio.applock.ui.widget.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.WeakRefOuterHandler;
import com.jalrilio.applock.ui.widget.AnimImageView;
import com.jalrilio.applock.util.Utils;
import com.jalrilio.applock.util.ZToast;
import com.jalrilio.applock.util.ads.PolymerShuffleAd;
import com.pingstart.adsdk.model.Ad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LuckyTableDialog extends AlertDialog implements DialogInterface.OnDismissListener,
        DialogInterface.OnShowListener {

    /**
     * Poll message code; at most one stays pending, since each post follows either removeMessages
     * or the handling of the previous poll.
     */
    private static final int MSG_LUCKT = 1 << 17;

    private MainHandler mHandler;

    private Context mContext;

    private ImageView mLuckyTable;

    private Button mLuckyGo;

    private Ad mPolymer;

    private ImageView mLuckyLight;

    private AnimImageView mAnimImageView;

    private List<Integer> mResourceIdList;

    /**
     * Built lazily when a spin starts and set to null once shown, so the next spin builds a fresh
     * one.
     */
    private AdRecommedDialog adDialog;

    private ObjectAnimator animator;

    /**
     * Copied from LockApplication in onCreate; showAdDialog depends on it being non-null.
     */
    private PolymerShuffleAd mPolymerShuffleAd;

    public LuckyTableDialog(Context context) {
        this(context, R.style.Theme_Custom_Dialog);
    }

    public LuckyTableDialog(Context context, int themeResId) {
        super(context, R.style.Theme_Custom_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_lucky_table);
        initDialog();
        mHandler = new MainHandler(this);

        mPolymerShuffleAd = LockApplication.mPolymerShuffleAd;
    }

    private void initDialog() {
        setOnDismissListener(this);
        setOnShowListener(this);

        mLuckyTable = (ImageView) findViewById(R.id.image);
        mLuckyLight = (ImageView) findViewById(R.id.luck_light);
        mLuckyGo = (Button) findViewById(R.id.lucky_go);
        mAnimImageView = new AnimImageView();
        mResourceIdList = new ArrayList<>();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mLuckyGo.setEnabled(true);
        if (mAnimImageView != null) {
            mAnimImageView.stop();
            // Clearing the frame list matters because onShow appends the two frames again; without
            // it the list would grow on each show.
            if (mResourceIdList != null && !mResourceIdList.isEmpty()) {
                mResourceIdList.clear();
            }
        }
        // Drops a queued poll so no ad dialog opens after this dialog is gone.
        mHandler.removeMessages(MSG_LUCKT);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // Not cancelable, so the user can't back out mid-spin; the spin's end or a found ad
        // dismisses it.
        setCancelable(false);
        startAnimator();

        if (mAnimImageView != null) {
            mResourceIdList.add(R.drawable.lucky_light_1);
            mResourceIdList.add(R.drawable.lucky_light_2);
            mAnimImageView.setAnimation(mLuckyLight, mResourceIdList);
            mAnimImageView.start(true, 120);
        }
    }

    public void startAnimator() {
        // temp is 0, 1 or 2, so the end angle is 3600, 3720 or 3840 degrees: ten full turns plus
        // 0, 120 or 240 degrees, stopping the wheel on one of three positions.
        int temp = (int) (Math.random() * 3);
        float rote[] = {0f, 3600f + temp * 120f};
        animator = ObjectAnimator.ofFloat(mLuckyTable, "rotation", rote).setDuration(5000);
        animator.setInterpolator(new CustomeInOutCircInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLuckyGo.setEnabled(false);
                if(adDialog == null) {
                    adDialog = new AdRecommedDialog(mContext, 0);
                }
                mHandler.removeMessages(MSG_LUCKT);
                // The first poll comes one second into the five-second spin.
                mHandler.sendEmptyMessageDelayed(MSG_LUCKT, 1000);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reached both at the natural end and when showAdDialog cancels the animator,
                // since ObjectAnimator.cancel also fires onAnimationEnd; in the second case
                // mPolymer is set, so only the offline toast can appear.
                mHandler.removeMessages(MSG_LUCKT);
                dismiss();
                if (!Utils.isNetConnected(mContext)) {
                    ZToast.showShort(mContext, R.string.error_market);
                } else {
                    if(mPolymer == null) {
                        ZToast.showShort(mContext, R.string.shuffle_notice);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void showAdDialog() {
        // Each poll reads the ad again, and the result stays in mPolymer so onAnimationEnd can
        // tell whether one was found.
        mPolymer = mPolymerShuffleAd.getPolymer();
        if (mPolymer != null) {
            adDialog.setAd(mPolymerShuffleAd, mPolymer, 0);
            adDialog.getWindow().setWindowAnimations(R.style.Theme_Dialog_Anim);
            adDialog.show();
            // The reference is cleared once the ad dialog is shown, so the next spin creates a new
            // one.
            adDialog = null;
            animator.cancel();
            dismiss();
        } else {
            // No ad yet, so retry in one second; the loop ends when the spin ends and removes the
            // message.
            mHandler.sendEmptyMessageDelayed(MSG_LUCKT, 1000);
        }
    }


    /**
     * Ease-in-out circular curve. Input 0.25 doubles to 0.5 and gives -0.5*(sqrt(0.75)-1) ≈ 0.067,
     * 0.5 gives 0.5, and 1 gives 1, so the wheel starts slow, turns fastest at mid-time and slows
     * to a stop.
     */
    static class CustomeInOutCircInterpolator implements Interpolator {

        @Override
        public float getInterpolation(float input) {
            input *= 2;
            if (input < 1) {
                return (float) (-0.5 * (Math.sqrt(1 - input * input) - 1));
            } else {
                // input -= 2 runs before the multiply reads input again, so both factors are
                // input-2; at input 2 this gives 0.5*(sqrt(1-0)+1) = 1.
                return (float) (0.5 * (Math.sqrt(1 - (input -= 2) * input) + 1));
            }
        }
    }


    /**
     * Holds the dialog weakly so a pending poll doesn't keep it alive; once the dialog is
     * collected, a poll does nothing.
     */
    public static class MainHandler extends WeakRefOuterHandler {
        WeakReference<Object> mObjectReference;

        public MainHandler(Object object) {
            super(object);
            mObjectReference = new WeakReference<>(object);
        }

        @Override
        protected void handleMessage(final Object obj, final Message msg) {
            Object object = mObjectReference.get();
            if (object != null) {
                switch (msg.what) {
                    case MSG_LUCKT:
                        ((LuckyTableDialog) object).showAdDialog();
                        break;
                }
            }
        }
    }
}
