/*
 * Stand-in for the PingStart ad SDK's AdManager, which no registry serves. It is an ad service
 * that never fills: every load reports "no ad" to the listener, and nothing is ever shown.
 */
package com.pingstart.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdManager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NativeListener mListener;

    public AdManager(Context context, int appId, int slotId, String facebookCpmId, String facebookFillId) {
    }

    public void setListener(NativeListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onAdError();
                }
            }
        });
    }

    public void reLoadAd() {
        loadAd();
    }

    public void registerNativeView(View view) {
    }

    public void unregisterNativeView() {
    }

    public void destroy() {
        mListener = null;
    }
}
