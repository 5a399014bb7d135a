/*
 * Loads the interstitial placement's native ad through one lazily created PingStart AdManager and
 * passes its open and click events on to the item click listener kept by the base class.
 * setPolymer starts or restarts a request, needAdload and getPolymer report its outcome, and
 * registerPolymer attaches a view. unregisterNativeView drops the ad and the listener but keeps
 * the manager. destroy also destroys the manager, so the next setPolymer creates another.
 */
package com.jalrilio.applock.util.ads;

import android.content.Context;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PolymerInterstitialAd extends PolymerManagerUtils {

    private static PolymerInterstitialAd sInstance;
    private AdManager mPolymerManager;
    private Ad mPolymer;
    private Context mContext;
    /**
     * False while a request from setPolymer is pending; an error or a non-null ad sets it back to
     * true.
     */
    private boolean needAdload = true;
    private boolean isReload = false;

    public static PolymerInterstitialAd getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PolymerInterstitialAd(context.getApplicationContext());
        }
        return sInstance;
    }

    private PolymerInterstitialAd(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setPolymer() {
        // Cleared before the manager is touched, so needAdload reads false at once even though the
        // result comes later through the listener.
        needAdload = false;
        // The manager is built on the first call and after destroy. Later calls reload on it.
        if (mPolymerManager == null) {
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(), channelManager.getPingstartSlotId(1708), channelManager.getFacebookCpmId("INTERSTITIAL_FB_CPM_PLACEMENT_ID"), channelManager.getFacebookFillId("INTERSTITIAL_FB_FILL_PLACEMENT_ID"));
            isReload = false;
        } else {
            isReload = true;
        }
        mPolymerManager.setListener(new NativeListener() {

            @Override
            public void onAdError() {
                // An error keeps any ad stored from an earlier load.
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (mPolymerManager != null && ad != null) {
                        needAdload = true;
                        mPolymer = ad;
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                // The item listener is read when the event fires, so it may be set after
                // setPolymer; with none set, opens and clicks go unreported.
                if (mOnAdsItemClickListner != null) {
                    mOnAdsItemClickListner.onAdsOpen();
                }
            }


            @Override
            public void onAdClicked() {
                if (mOnAdsItemClickListner != null) {
                    mOnAdsItemClickListner.onAdsClick();
                }
            }


        });
        // Only a new manager takes the loadAd branch.
        if (mPolymerManager != null && !isReload) {
            mPolymerManager.loadAd();
        } else {
            mPolymerManager.reLoadAd();
        }
    }

    @Override
    public void unregisterNativeView() {
        if (mPolymer != null) {
            mPolymer = null;
        }
        if (mPolymerManager != null) {
            mPolymerManager.unregisterNativeView();
        }
        if (mOnAdsItemClickListner != null) {
            mOnAdsItemClickListner = null;
        }
    }

    @Override
    public void destroy() {
        // Releases the manager; a later setPolymer builds a new one.
        if (mPolymer != null) {
            mPolymer = null;
        }
        if (mPolymerManager != null) {
            mPolymerManager.destroy();
            mPolymerManager = null;
        }
        if (mOnAdsItemClickListner != null) {
            mOnAdsItemClickListner = null;
        }
    }

    @Override
    public void registerPolymer(View view) {
        // Needs setPolymer since the last destroy, as the manager is used without a null check.
        mPolymerManager.registerNativeView(view);
    }

    public boolean needAdload() {
        return needAdload;
    }

    public Ad getPolymer() {
        // Null until a non-null ad arrives, and again after unregisterNativeView or destroy.
        return mPolymer;
    }

}
