/*
 * Loads the second lock screen placement's native ad through one lazily created PingStart
 * AdManager and reports it both to Adjust and to the item click listener held by the base class.
 * setPolymer starts or restarts a request, needAdload and getPolymer give its outcome, and
 * registerPolymer attaches a view. Adjust gets a show event for each registerPolymer call and a
 * click event for each open. unregisterNativeView keeps the manager for reuse, whereas destroy
 * releases it so the next setPolymer builds a new one.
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

public class PolymerLockScreenTwoAd extends PolymerManagerUtils {

    public static final String TAG = "PolymerLockScreenTwoAd";
    private static PolymerLockScreenTwoAd sInstance;
    private AdManager mPolymerManager;
    private Ad mPolymer;
    private Context mContext;
    /**
     * False while a request is pending. An error or a non-null ad sets it back to true, so a
     * loaded null ad leaves it false.
     */
    private boolean needAdload = true;
    private boolean isReload = false;

    public static PolymerLockScreenTwoAd getInstance(Context context) {
        if (sInstance == null) {
            // Keeping the application context stops the long-lived singleton from holding the
            // caller's context.
            sInstance = new PolymerLockScreenTwoAd(context.getApplicationContext());
        }
        return sInstance;
    }

    private PolymerLockScreenTwoAd(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setPolymer() {
        needAdload = false;
        // The manager is built on the first call and after destroy. Every later call reuses it and
        // reloads.
        if (mPolymerManager == null) {
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(), channelManager.getPingstartSlotId(1566), channelManager.getFacebookCpmId("LOCK_TWO_FB_CPM_PLACEMENT_ID"), channelManager.getFacebookFillId("LOCK_TWO_FB_FILL_PLACEMENT_ID"));
            isReload = false;
        } else {
            isReload = true;
        }
        // Every setPolymer call hands over a fresh listener; its callbacks read the current fields
        // when they fire.
        mPolymerManager.setListener(new NativeListener() {

            @Override
            public void onAdError() {
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (mPolymerManager != null && ad != null) {
                        needAdload = true;
                        mPolymer = ad;
                        LogWrapper.e("PolymerLockScreenTwoAd", "onAdLoaded");

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                LogWrapper.e("PolymerLockScreenTwoAd", "onAdOpened");
                // Sent on every open, before any item listener is told and whether or not one is
                // set.
                AdjustEvent adClickEvent = new AdjustEvent("LOCK_TWO_CLICK_EVENT_TOKEN");
                Adjust.trackEvent(adClickEvent);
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

        // A new manager loads. A reused one reloads.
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
        // Counted on each call, so registering on several views records several shows; it is sent
        // before the manager is used.
        AdjustEvent adShowEvent = new AdjustEvent("LOCK_TWO_SHOW_EVENT_TOKEN");
        Adjust.trackEvent(adShowEvent);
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
