/*
 * Loads a native ad for the app tab through one lazily created PingStart AdManager and closes a
 * caller's dialog when that ad is opened or clicked. A caller runs setPolymer to start a request,
 * checks needAdload and getPolymer for the result, then hands its view to registerPolymer.
 * unregisterNativeView drops the ad, the dialog and the item listener but keeps the manager.
 * destroy also destroys the manager, so the next setPolymer builds a fresh one. needAdload,
 * mPolymer and mDialog are shared between these methods and the listener callbacks.
 */
package com.jalrilio.applock.util.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.channel.ChannelManager;
import com.jalrilio.applock.util.LogWrapper;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

public class PolymerAppTabAd extends PolymerManagerUtils {

    private static PolymerAppTabAd sInstance;
    private AdManager mPolymerManager;
    private Ad mPolymer;
    private Context mContext;
    private Dialog mDialog;
    /**
     * False from the start of setPolymer until the listener reports an error or a non-null ad;
     * true before any request.
     */
    private boolean needAdload = true;
    private boolean isReload = false;

    public static PolymerAppTabAd getInstance(Context context) {
        if (sInstance == null) {
            // Stores the application context so the long-lived singleton does not hold the
            // caller's context, such as an activity.
            sInstance = new PolymerAppTabAd(context.getApplicationContext());
        }
        return sInstance;
    }

    private PolymerAppTabAd(Context context) {
        mContext = context;
    }

    @Override
    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    public void setPolymer() {
        // A loaded null ad sets nothing, so needAdload then stays false.
        needAdload = false;
        // The manager is built on the first call and after destroy. Later calls reuse it and ask it
        // to reload.
        if (mPolymerManager == null) {
            ChannelManager channelManager = LockApplication.getAppContext().getChannelManager();
            mPolymerManager = new AdManager(mContext, channelManager.getPingstartAppId(), channelManager.getPingstartSlotId(1727), channelManager.getFacebookCpmId("APP_TAB_FB_CPM_PLACEMENT_ID"), channelManager.getFacebookFillId("APP_TAB_FB_FILL_PLACEMENT_ID"));
            isReload = false;
        } else {
            isReload = true;
        }
        // Each call gives the manager a fresh listener. Its callbacks read mDialog and the other
        // fields when they fire, so setDialog may come after this call.
        mPolymerManager.setListener(new NativeListener() {

            @Override
            public void onAdError() {
                needAdload = true;
            }

            @Override
            public void onAdLoaded(Ad ad) {
                try {
                    // Only a non-null ad replaces the stored one; it or an error allows the next load.
                    if (mPolymerManager != null && ad != null) {
                        needAdload = true;
                        mPolymer = ad;
                        LogWrapper.e("PolymerAppTabAd", "onAdLoaded");

                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onAdOpened() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }


            @Override
            public void onAdClicked() {
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
            }


        });
        // isReload was just set, so a new manager loads and a reused one reloads.
        if (mPolymerManager != null && !isReload) {
            mPolymerManager.loadAd();
        } else {
            mPolymerManager.reLoadAd();
        }
    }

    @Override
    public void unregisterNativeView() {
        // Drops the stored ad, the dialog and the item listener but keeps the manager for reuse.
        if (mPolymer != null) {
            mPolymer = null;
        }
        mDialog = null;
        if (mPolymerManager != null) {
            mPolymerManager.unregisterNativeView();
        }
        if (mOnAdsItemClickListner != null) {
            mOnAdsItemClickListner = null;
        }
    }

    @Override
    public void destroy() {
        // Unlike unregisterNativeView, this leaves the item click listener set.
        if (mPolymer != null) {
            mPolymer = null;
        }
        if (mPolymerManager != null) {
            mPolymerManager.destroy();
            mPolymerManager = null;
        }
        mDialog = null;
    }

    @Override
    public void registerPolymer(View view) {
        // Needs a setPolymer call since the last destroy, as the manager is used here without a
        // null check.
        mPolymerManager.registerNativeView(view);
    }

    public boolean needAdload() {
        return needAdload;
    }

    public Ad getPolymer() {
        return mPolymer;
    }

}
