/*
 * Keeps one process-wide holder that preloads a native ad for a lock-screen slot, stores the last
 * ad delivered, and reports ad activity both to an analytics SDK and to the inherited click
 * listener. setPolymer creates or reuses the AdManager and installs a listener that stores the ad
 * and resets needAdload. registerPolymer records a show event and binds a view.
 * unregisterNativeView clears the ad and click listener but keeps the manager, while destroy also
 * releases the manager, so the following setPolymer builds a new one.
 */
package com.jalrilio.applock.util.ads;

import android.content.Context;
import android.view.View;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.jalrilio.applock.util.LogWrapper;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PreloadLockScreenOneAd extends PolymerManagerUtils {

    public static final String TAG = "PreloadLockScreenOneAd";

    private Context mContext;
    private AdManager mPolymerManager;
    private Ad mPolymer;

    private boolean needAdload = true;
    private boolean isReload = false;

    private static PreloadLockScreenOneAd sInstance = null;


    /**
     * Converts to the application context again even though getInstance already passes one, so the
     * field never holds an Activity.
     */
    private PreloadLockScreenOneAd(Context context){
        mContext = context.getApplicationContext();
    }
    public static PreloadLockScreenOneAd getInstance(Context context){
        if(sInstance == null){
            sInstance = new PreloadLockScreenOneAd(context.getApplicationContext());
        }
        return sInstance;
    }
    @Override
    public void setPolymer(){
        needAdload = false;
        // Only the first call, or the first after destroy, builds the manager and uses loadAd. Later calls reuse it through
        // reLoadAd.
        if(mPolymerManager == null){
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(),
                    channelManager.getPingstartSlotId(1565),
                    channelManager.getFacebookCpmId("YOUR_FACEBOOK_PLACEMENT_ID_5"),
                    channelManager.getFacebookFillId("YOUR_FACEBOOK_PLACEMENT_ID_6"));
            isReload = false;
        }else {
            isReload = true;
        }
        mPolymerManager.setListener(new NativeListener() {
            // A failed request makes needAdload true, letting the caller retry; mPolymer keeps
            // whatever ad was stored earlier.
            @Override
            public void onAdError() {
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try{
                    if(mPolymerManager == null || ad == null){
                        return;
                    }
                    needAdload = true;
                    mPolymer = ad;
                    LogWrapper.e(TAG,"onAdLoaded");
                }catch (Exception e){
                }
            }

            @Override
            public void onAdOpened() {
                LogWrapper.e(TAG,"onAdOpened");
                // Each open is counted with its own event token, separate from the show event sent
                // in registerPolymer.
                AdjustEvent adClickEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_1");
                Adjust.trackEvent(adClickEvent);
                // The listener is cleared by unregisterNativeView and destroy, so an open arriving
                // after either is still tracked but forwarded to no one.
                if(mOnAdsItemClickListner != null){
                    mOnAdsItemClickListner.onAdsOpen();
                }
            }

            @Override
            public void onAdClicked() {
                if(mOnAdsItemClickListner != null){
                    mOnAdsItemClickListner.onAdsClick();
                }
            }
        });
        if(mPolymerManager != null && !isReload) {
            mPolymerManager.loadAd();
        }else {
            mPolymerManager.reLoadAd();
        }
    }
    @Override
    public void unregisterNativeView(){
        // Dropping the ad makes getPolymer return null until the next onAdLoaded.
        if(mPolymer != null){
            mPolymer = null;
        }
        if(mPolymerManager != null){
            mPolymerManager.unregisterNativeView();
        }
        if(mOnAdsItemClickListner != null){
            mOnAdsItemClickListner = null;
        }
    }
    @Override
    public void destroy(){
        if(mPolymer != null){
            mPolymer = null;
        }
        if(mPolymerManager != null){
            mPolymerManager.destroy();
            mPolymerManager = null;
        }
        if(mOnAdsItemClickListner != null){
            mOnAdsItemClickListner = null;
        }
    }
    @Override
    public void registerPolymer(View view){
        // The show event is sent on each bind, before the view is handed to the manager. The
        // manager must exist, so setPolymer has to run after any destroy.
        AdjustEvent adShowEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_2");
        Adjust.trackEvent(adShowEvent);
        mPolymerManager.registerNativeView(view);
    }
    public boolean needAdload(){
        return needAdload;
    }
    public Ad getPolymer(){
        return mPolymer;
    }
}
