/*
 * Preloads a native ad for a second lock-screen slot through one process-wide instance, keeping
 * the last ad that arrived and reporting show and open events to an analytics SDK as well as to
 * the inherited click listener. setPolymer creates the AdManager or reuses it, and its listener
 * stores the delivered ad and puts needAdload back to true. Callers then read getPolymer and bind
 * a view via registerPolymer. unregisterNativeView forgets the ad and listener but keeps the
 * manager for reLoadAd, whereas destroy releases the manager too.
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

public class PreloadLockScreenTwoAd extends PolymerManagerUtils {

    public static final String TAG = "PreloadLockScreenTwoAd";

    private Context mContext;
    private AdManager mPolymerManager;
    private Ad mPolymer;

    private boolean needAdload = true;
    private boolean isReload = false;

    private static PreloadLockScreenTwoAd sInstance = null;


    private PreloadLockScreenTwoAd(Context context){
        mContext = context.getApplicationContext();
    }
    /**
     * The first context passed wins; later calls return the same instance without looking at their
     * argument.
     */
    public static PreloadLockScreenTwoAd getInstance(Context context){
        if(sInstance == null){
            sInstance = new PreloadLockScreenTwoAd(context.getApplicationContext());
        }
        return sInstance;
    }
    @Override
    public void setPolymer(){
        needAdload = false;
        // The creating call uses loadAd. Every later call until destroy reuses the manager and calls reLoadAd.
        if(mPolymerManager == null){
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(),
                    channelManager.getPingstartSlotId(1566),
                    channelManager.getFacebookCpmId("YOUR_FACEBOOK_PLACEMENT_ID_7"),
                    channelManager.getFacebookFillId("YOUR_FACEBOOK_PLACEMENT_ID_8"));
            isReload = false;
        }else {
            isReload = true;
        }
        mPolymerManager.setListener(new NativeListener() {
            @Override
            public void onAdError() {
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try{
                    // Ignores null ads and callbacks that arrive after destroy has nulled the
                    // manager, so neither overwrites mPolymer.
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
                // Open events use their own token, distinct from the show token sent in
                // registerPolymer.
                AdjustEvent adClickEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_3");
                Adjust.trackEvent(adClickEvent);
                if(mOnAdsItemClickListner != null){
                    mOnAdsItemClickListner.onAdsOpen();
                }
            }

            @Override
            public void onAdClicked() {
                // A click is forwarded to onAdsClick without any analytics event; only opens and
                // shows are tracked.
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
            // Releases the SDK manager and nulls it, so the next setPolymer takes the creating
            // branch and calls loadAd instead of reLoadAd.
            mPolymerManager.destroy();
            mPolymerManager = null;
        }
        if(mOnAdsItemClickListner != null){
            mOnAdsItemClickListner = null;
        }
    }
    @Override
    public void registerPolymer(View view){
        // Runs on every bind, so binding the same ad to a new view counts another show. The
        // manager must exist when this is called.
        AdjustEvent adShowEvent = new AdjustEvent("ADJUST_EVENT_TOKEN_4");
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
