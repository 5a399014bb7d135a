/*
 * Keeps one process-wide holder that requests a native ad for its own slot, stores the last ad
 * delivered, and dismisses a caller-supplied dialog once the ad is opened or clicked. setPolymer
 * builds an AdManager on first use and calls loadAd, or reuses the existing one and calls
 * reReloadAd's counterpart reLoadAd; the listener it installs stores the ad and sets needAdload
 * back to true. Callers poll needAdload and getPolymer, bind a view with registerPolymer, then
 * release it. unregisterNativeView keeps the manager, while destroy drops it so the next
 * setPolymer starts over.
 */
package com.jalrilio.applock.util.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PolymerWallpaperAd extends PolymerManagerUtils{
    private Context mContext;
    private AdManager mPolymerManager;
    private Ad mPolymer;
    private Dialog mDialog;

    private boolean needAdload = true;
    private boolean isReload = false;

    private static PolymerWallpaperAd sInstance = null;


    private PolymerWallpaperAd(Context context){
        mContext = context;
    }
    /**
     * Not synchronized. The first caller's application context is kept and later arguments are
     * ignored, so the holder can outlive any Activity that asks for it.
     */
    public static PolymerWallpaperAd getInstance(Context context){
        if(sInstance == null){
            sInstance = new PolymerWallpaperAd(context.getApplicationContext());
        }
        return sInstance;
    }
    @Override
    public void setPolymer(){
        // Stays false until onAdLoaded delivers a non-null ad or the request fails, so callers
        // polling needAdload() do not start a second request meanwhile.
        needAdload = false;
        // After destroy the manager is null again, so this branch rebuilds it and the request
        // below uses loadAd.
        if(mPolymerManager == null){
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(),
                    channelManager.getPingstartSlotId(1728),
                    channelManager.getFacebookCpmId("YOUR_FACEBOOK_PLACEMENT_ID_1"),
                    channelManager.getFacebookFillId("YOUR_FACEBOOK_PLACEMENT_ID_2"));
            isReload = false;
        }else {
            isReload = true;
        }
        // Each call installs a fresh listener, replacing the previous one on the same manager.
        mPolymerManager.setListener(new NativeListener() {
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
                }catch (Exception e){
                }
            }

            @Override
            public void onAdOpened() {
                // Dismisses only a dialog still on screen; a null or already closed dialog is left
                // alone.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }

            @Override
            public void onAdClicked() {
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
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
    public void setDialog(Dialog dialog){
        mDialog = dialog;
    }
    @Override
    public void unregisterNativeView(){
        if(mPolymer != null){
            mPolymer = null;
        }
        mDialog = null;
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
        mDialog = null;
    }
    @Override
    public void registerPolymer(View view){
        mPolymerManager.registerNativeView(view);
    }
    public boolean needAdload(){
        return needAdload;
    }
    public Ad getPolymer(){
        return mPolymer;
    }
}
