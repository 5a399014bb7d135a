/*
 * Loads the shuffle placement's native ad through one lazily created PingStart AdManager and
 * forwards open and click events to the base class's item listener. Under one preference setting,
 * it also stores when the ad was opened. setPolymer starts or restarts a request, needAdload and
 * getPolymer report its outcome, and registerPolymer attaches a view. unregisterNativeView keeps
 * the manager for reuse, while destroy releases it so the next setPolymer builds another.
 */
package com.jalrilio.applock.util.ads;

import android.content.Context;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PolymerShuffleAd extends PolymerManagerUtils {

    private static PolymerShuffleAd sInstance;
    private AdManager mPolymerManager;
    private Ad mPolymer;
    private Context mContext;
    /**
     * False from the start of setPolymer until an error or a non-null ad arrives.
     */
    private boolean needAdload = true;
    private boolean isReload = false;

    public static PolymerShuffleAd getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PolymerShuffleAd(context.getApplicationContext());
        }
        return sInstance;
    }

    private PolymerShuffleAd(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void setPolymer() {
        needAdload = false;
        // The manager is built on the first call and after destroy. Every later call reuses it and
        // reloads.
        if (mPolymerManager == null) {
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(), channelManager.getPingstartSlotId(1701), channelManager.getFacebookCpmId("SHUFFLE_FB_CPM_PLACEMENT_ID"), channelManager.getFacebookFillId("SHUFFLE_FB_FILL_PLACEMENT_ID"));
            isReload = false;
        } else {
            isReload = true;
        }
        // Every call hands the manager a new listener; its callbacks read the current fields when
        // they fire.
        mPolymerManager.setListener(new NativeListener() {

            @Override
            public void onAdError() {
                // An error leaves any ad from an earlier load in mPolymer.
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
                // The preference work sits inside this check, so with no item listener set an open
                // records no time.
                if (mOnAdsItemClickListner != null) {
                    mOnAdsItemClickListner.onAdsOpen();
                    BasedSharedPref basedSharedPref = BasedSharedPref.getInstance(LockApplication.getAppContext());
                    // Defaults to 1 when the preference is missing, so the time is stored only
                    // after the strategy has been set to 2.
                    int aDstrategy = basedSharedPref.getIntPref("shuffle_ad_strategy", 1);
                    // strategy 2: remember when the shuffle ad was opened so it can be hidden
                    if (aDstrategy == 2) {
                        // Stores epoch milliseconds and overwrites the value on each open, so only
                        // the latest open is kept.
                        basedSharedPref.putLongPref("TIME_HIDE_SHUFFLE_AD", System.currentTimeMillis());
                    }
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
