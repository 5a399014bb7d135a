/*
 * Holds one process-wide source of native ads for a floating window, keeping the last ad delivered
 * and telling a WindowAdViewManager to tear down or close the window when the ad is opened or
 * clicked. setWindowPolymer creates the shared static AdManager once and requests with loadAd, and
 * on later calls reuses it with reLoadAd. Its listener stores the ad and resets needAdload.
 * Callers poll needAdload and getPolymer and bind the ad view with registerPolymer. destroy drops
 * the ad and listener, while the manager itself survives for the next request.
 */
package com.jalrilio.applock.util.ads;

import android.content.Context;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.jalrilio.applock.util.WindowAdViewManager;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PolymerWindowAd extends PolymerManagerUtils{
    private static final String TAG = PolymerWindowAd.class.getSimpleName();
    private static AdManager sPolymerManager;

    private Context mContext;
    private Ad mPolymer;
    private WindowAdViewManager mWindowAdViewManager;

    private boolean needAdload = true;
    private boolean isAdManagerInit = false;

    private static PolymerWindowAd sInstance = null;

    private PolymerWindowAd(Context context){
        mContext = context;
    }
    public static PolymerWindowAd getInstance(Context context){
        if(sInstance == null){
            // The second null check inside the lock stops two threads that both passed the outer
            // check from each building an instance.
            synchronized (PolymerWindowAd.class){
                if(sInstance == null){
                    sInstance = new PolymerWindowAd(context.getApplicationContext());
                }
            }
        }
        return sInstance;
    }
    public void setWindowPolymer(){
        // Reset to true when a non-null ad arrives or the request fails.
        needAdload = false;
        if(sPolymerManager == null){
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            sPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(),
                    channelManager.getPingstartSlotId(1747),
                    channelManager.getFacebookCpmId("YOUR_FACEBOOK_PLACEMENT_ID_3"),
                    channelManager.getFacebookFillId("YOUR_FACEBOOK_PLACEMENT_ID_4"));
            // True only on the call that created the manager; it picks loadAd over reLoadAd below.
            isAdManagerInit = true;
        }else {
            isAdManagerInit = false;
        }
        sPolymerManager.setListener(new NativeListener() {
            @Override
            public void onAdError() {
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try{
                    if(sPolymerManager == null || ad == null){
                        return;
                    }
                    needAdload = true;
                    mPolymer = ad;
                }catch (Exception e){
                }
            }

            @Override
            public void onAdOpened() {
                // Open and click send different messages: opening asks for the window ad to be
                // destroyed, clicking asks for the window to close. Nothing is sent before
                // setWindowAdViewManager has run.
                if(mWindowAdViewManager != null){
                    mWindowAdViewManager.sendEmptyMessage(WindowAdViewManager.MSG_DESTROY_WINDOW_AD);
                }
            }

            @Override
            public void onAdClicked() {
                if(mWindowAdViewManager != null){
                    mWindowAdViewManager.sendEmptyMessage(WindowAdViewManager.MSG_CLOSE_WINDOW);
                }
            }
        });
        if(isAdManagerInit){
            sPolymerManager.loadAd();
        }else {
            sPolymerManager.reLoadAd();
        }
    }
    public void setWindowAdViewManager(WindowAdViewManager windowAdViewManager){
        mWindowAdViewManager = windowAdViewManager;
    }

    @Override
    public void destroy(){
        if(mPolymer != null){
            mPolymer = null;
        }
        if(sPolymerManager != null){
            // Removes the listener installed by setWindowPolymer but leaves the manager set, so
            // the next setWindowPolymer skips creation and calls reLoadAd.
            sPolymerManager.setListener(null);
            sPolymerManager.unregisterNativeView();
        }
    }
    @Override
    public void registerPolymer(View view){
        sPolymerManager.registerNativeView(view);
    }
    public boolean needAdload(){
        return needAdload;
    }
    public Ad getPolymer(){
        return mPolymer;
    }
}
