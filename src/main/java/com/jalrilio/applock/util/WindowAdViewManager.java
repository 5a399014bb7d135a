/*
 * Shows one full-screen system-alert overlay with a memory-clean result, then fills it with an ad
 * once the ad becomes available. The instance is a lazily created singleton, and state changes
 * arrive as messages on MainHandler. The flow is: showCleanMem adds the view; the view's
 * onStartCheckAdLoaded callback starts mTask, which polls the ad; once the ad is ready,
 * MSG_SHOW_WINDOW_AD binds it. Close and back actions remove the view and destroy the ad.
 * isWindowAdOpened stays true until closeWindowAd runs.
 */
package com.jalrilio.applock.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.WindowManager;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.WindowAdView;
import com.jalrilio.applock.ui.activity.WeakRefOuterHandler;
import com.jalrilio.applock.util.ads.PolymerWindowAd;
import com.pingstart.adsdk.model.Ad;

public class WindowAdViewManager {

    private static WindowAdViewManager mWinAdManager;

    private static final  String TAG = WindowAdViewManager.class.getName();

    private WindowManager mWinManger;
    private WindowManager.LayoutParams mWinParams;

    private WindowAdView mWindowAdView;

    private PolymerWindowAd mPolymerWindowAd;

    private boolean isWindowAdOpened = false;
    private boolean isAdLoad = false;

    private int mCleanPercent;
    private Ad mPolymer;

    private MainHandler mMainHandler;
    public static final int MSG_SHOW_CLEAN_MEM = 196609;
    public static final int MSG_SHOW_WINDOW_AD = 196610;
    public static final int MSG_UPDATE_WINDOW_AD = 196611;
    public static final int MSG_DESTROY_WINDOW_AD = 196612;
    public static final int MSG_CLOSE_WINDOW = 196613;

    /**
     * Dispatches each message code to the matching manager method; unknown codes are ignored.
     */
    public static class MainHandler extends WeakRefOuterHandler {

        public MainHandler(Object outer) {
            super(outer);
        }

        @Override
        protected void handleMessage(Object outer, Message msg) {
            WindowAdViewManager winManger = (WindowAdViewManager)outer;
            if (outer != null) {
                switch (msg.what) {
                    case MSG_SHOW_CLEAN_MEM:
                        winManger.showCleanMem();
                        break;
                    case MSG_SHOW_WINDOW_AD:
                        winManger.showWindowAd();
                        break;
                    case MSG_UPDATE_WINDOW_AD:
                        winManger.updateWindowAd();
                        break;
                    // window ad finished: close the window and release the ad
                    case 393225:
                        winManger.closeWindow();
                        winManger.closeWindowAd();
                        break;
                    case MSG_DESTROY_WINDOW_AD:
                        winManger.closeWindowAd();
                        break;
                    case MSG_CLOSE_WINDOW:
                        winManger.closeWindow();
                        break;
                }
            }
        }
    }

    /**
     * The private constructor prepares the handler and window parameters once; all callers go
     * through getInstance.
     */
    private  WindowAdViewManager() {
        mMainHandler = new MainHandler(this);

        getWindowManager();
    }

    /**
     * The first call creates the instance inside a class lock, and later calls return the same
     * object.
     */
    public static WindowAdViewManager getInstance() {
        if (mWinAdManager == null) {
            synchronized (WindowAdViewManager.class) {
                if (mWinAdManager == null) {
                    mWinAdManager = new WindowAdViewManager();
                }
            }
        }

        return mWinAdManager;
    }


    /**
     * Inflates a new view on every call and reads mCleanPercent at that moment, so
     * setAdViewCleanPercent must be called before MSG_SHOW_CLEAN_MEM is sent.
     */
    private void initWindowAdView() {

        LayoutInflater inflater = LayoutInflater.from(LockApplication.getAppContext());
        mWindowAdView = (WindowAdView) inflater.inflate(R.layout.layout_mobile_clean_result, null);

        mWindowAdView.setCleanMemPercent(mCleanPercent);
        mWindowAdView.setOnAdViewOperateListener(new WindowAdView.OnAdViewOperateListener() {
            @Override
            public void onFinishLayoutClick() {

            }

            @Override
            public void onAdCloseBtnClick() {
                sendEmptyMessage(393225);

            }

            @Override
            public void onStartCheckAdLoaded() {
                // Removing any pending mTask first keeps a single polling chain, even if this
                // callback fires more than once.
                mMainHandler.removeCallbacks(mTask);
                mMainHandler.postDelayed(mTask, 1000);
            }

            @Override
            public void onKeyBackPressed() {
                sendEmptyMessage(393225);
            }
        });
    }

    public void setAd(PolymerWindowAd polymerWindowAd) {
        this.mPolymerWindowAd = polymerWindowAd;
    }

    public PolymerWindowAd getAd() {
        return mPolymerWindowAd;
    }

    public boolean isWindowAdOpened() {
        return isWindowAdOpened;
    }

    public void sendEmptyMessage(final int msgValue) {
        if (mMainHandler != null) {
            mMainHandler.sendEmptyMessage(msgValue);
        }
    }

    /**
     * Does nothing while a window is already open. After MSG_CLOSE_WINDOW alone the flag stays
     * true, so a new show needs closeWindowAd first.
     */
    private void showCleanMem() {
        if (!isWindowAdOpened) {
            initWindowAdView();
            if (mWindowAdView != null && mWindowAdView.getParent() == null) {
                mWinManger.addView(mWindowAdView, mWinParams);
                isWindowAdOpened = true;

                mWindowAdView.showBoostAnimator(mCleanPercent);
            }
        }
    }

    /**
     * Requires mWindowAdView and mPolymerWindowAd to be non-null. mPolymer was captured by
     * initNativeAd just before this message was sent.
     */
    private void showWindowAd() {
        mWindowAdView.setPolymerAd(mPolymer);
        mWindowAdView.registerPolymer(mPolymerWindowAd);
        mPolymerWindowAd.setWindowAdViewManager(this);
        mWindowAdView.showAd();
    }

    private void updateWindowAd() {
    }

    /**
     * Cancels a queued show message and pending polls so a late poll cannot bind an ad after
     * closing. It then destroys the ad and resets both flags so the next showCleanMem can open a
     * new window.
     */
    private void closeWindowAd() {
        closeWindow();

        mMainHandler.removeMessages(MSG_SHOW_WINDOW_AD);
        mMainHandler.removeCallbacks(mTask);
        if (mPolymerWindowAd != null) {
            mPolymerWindowAd.destroy();
            mPolymerWindowAd = null;
        }
        isWindowAdOpened = false;
        isAdLoad = false;
    }

    /**
     * Acts only when the view is attached. Setting mWindowAdView to null means showCleanMem must
     * inflate a fresh view next time.
     */
    private void closeWindow() {
        if (mWindowAdView != null && mWindowAdView.getParent() != null) {
            mWinManger.removeView(mWindowAdView);
            mWindowAdView.recycleBitmapCache();
            mWindowAdView = null;
        }
    }

    private final Runnable mTask = new Runnable() {
        @Override
        public void run() {
            initNativeAd();
        }
    };

    /**
     * Polls every 1500 ms until getPolymer returns an ad. When offline, it sends the finish
     * message but still reschedules; handling that message removes the callback and sets
     * mPolymerWindowAd to null, so any remaining run stops. If mPolymerWindowAd is null, nothing
     * is rescheduled.
     */
    private void initNativeAd() {
        try {
            if (mPolymerWindowAd != null) {
                mPolymer = mPolymerWindowAd.getPolymer();
                if (mPolymer != null) {
                    isAdLoad = true;
                    sendEmptyMessage(MSG_SHOW_WINDOW_AD);
                    mMainHandler.removeCallbacks(mTask);
                } else {

                    if (!Utils.isNetConnected(LockApplication.getAppContext())) {
                        sendEmptyMessage(393225);
                    }
                    mMainHandler.postDelayed(mTask, 1500);

                }
            }
        } catch (Exception e){
            return;
        } catch (OutOfMemoryError e) {
            return;
        }

    }

    public void setAdViewCleanPercent(int cleanPercent) {
        this.mCleanPercent = cleanPercent;
    }

    public void setWindowPolymer() {
        if (mPolymerWindowAd != null) {
            mPolymerWindowAd.setWindowPolymer();
        }
    }

    /**
     * Sets up full-screen, transparent system-alert parameters that dim content behind the window
     * to 0.4. The same params object is reused for every addView.
     */
    private void getWindowManager() {
        mWinManger = (WindowManager) LockApplication.getAppContext().getSystemService(Context.WINDOW_SERVICE);

        mWinParams = new WindowManager.LayoutParams();
        mWinParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        mWinParams.format = PixelFormat.TRANSPARENT;

        mWinParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWinParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        mWinParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        mWinParams.dimAmount = 0.4f;

        mWinParams.windowAnimations = R.style.Theme_Dialog_Anim;
    }
}
