/*
 * Loads the style placement's native ad through one lazily created PingStart AdManager and
 * forwards its open and click events to the base class's item listener. setPolymer starts or
 * restarts a request, needAdload and getPolymer report its outcome, and registerPolymer attaches a
 * view. unregisterNativeView drops the ad and the listener but keeps the manager. destroy releases
 * the manager too, so the next setPolymer builds another.
 */
package com.jalrilio.applock.util.ads;

import android.content.Context;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.jalrilio.applock.util.LogWrapper;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PolymerStyleAd extends PolymerManagerUtils {

    public static final String TAG = "PolymerStyleAd";
    private static PolymerStyleAd sInstance;
    private AdManager mPolymerManager;
    private Ad mPolymer;
    private Context mContext;
    /**
     * False while a request is pending; an error or a non-null ad sets it back to true.
     */
    private boolean needAdload = true;
    private boolean isReload = false;

    public static PolymerStyleAd getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context so the long-lived singleton does not hold the caller's
            // context, such as an activity.
            sInstance = new PolymerStyleAd(context.getApplicationContext());
        }
        return sInstance;
    }

    private PolymerStyleAd(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setPolymer() {
        // Cleared first, so a loaded null ad leaves needAdload false.
        needAdload = false;
        // The manager is built on the first call and after destroy. Every later call reuses it and
        // reloads.
        if (mPolymerManager == null) {
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(), channelManager.getPingstartSlotId(1731), channelManager.getFacebookCpmId("STYLE_FB_CPM_PLACEMENT_ID"), channelManager.getFacebookFillId("STYLE_FB_FILL_PLACEMENT_ID"));
            isReload = false;
        } else {
            isReload = true;
        }
        mPolymerManager.setListener(new NativeListener() {

            @Override
            public void onAdError() {
                // An error keeps any ad from an earlier load.
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    if (mPolymerManager != null && ad != null) {
                        needAdload = true;
                        mPolymer = ad;
                        LogWrapper.e("PolymerStyleAd", "onAdLoaded");

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                // The item listener is read when the event fires, so it may be set after
                // setPolymer; with none set, the event is dropped.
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
