/*
 * Wraps one ad manager that every instance shares through a static field. Each instance brings its
 * own listener and, on init, becomes the owner that gets the callbacks. Only the current owner may
 * later detach the view and listener, so releasing an older instance leaves a newer one untouched.
 */
package com.jalrilio.applock.wallpaper.model.impl;

import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.wallpaper.model.IAdModel;
import com.pingstart.adsdk.AdManager;
import com.pingstart.adsdk.NativeListener;

public class AdModelImpl implements IAdModel {
    private static final String TAG = AdModelImpl.class.getSimpleName();
    private boolean isAdManagerInit = false;
    private static AdManager mAdManager;
    private NativeListener mListener;
    private static AdModelImpl sOwner;

    public AdModelImpl(NativeListener listener) {
        mListener = listener;
        initAdManager();
    }

    @Override
    public void initAdManager() {
        if (mAdManager == null) {
            mAdManager = new AdManager(LockApplication.getAppContext(),
                    1004,
                    1746,
                    "YOUR_FB_PLACEMENT_ID",
                    "YOUR_SECOND_PLACEMENT_ID");
            isAdManagerInit = true;
        }
        mAdManager.setListener(mListener);
        sOwner = this;
    }

    @Override
    public void registerNativeView(View view) {
        mAdManager.registerNativeView(view);
    }

    @Override
    public void unrRegisterNativeView() {
        mAdManager.unregisterNativeView();
    }

    @Override
    public void loadAd() {
        // True only in the instance that created the shared manager, so that instance always calls
        // loadAd and every instance built later calls reLoadAd.
        if (isAdManagerInit) {
            mAdManager.loadAd();
        } else {
            mAdManager.reLoadAd();
        }
    }

    @Override
    public void recycleAd() {
        if (mAdManager != null && sOwner == this) {
            mAdManager.unregisterNativeView();
            mAdManager.setListener(null);
            mListener = null;
            sOwner = null;
        }
    }
}
