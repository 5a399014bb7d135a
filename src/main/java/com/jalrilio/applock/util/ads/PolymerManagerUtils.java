/*
 * Base type for the placement ad singletons. It holds the item click listener they share and gives
 * no-op lifecycle methods, so callers can drive any placement through this type.
 */
package com.jalrilio.applock.util.ads;

import android.app.Dialog;
import android.view.View;

import com.pingstart.adsdk.model.Ad;

public class PolymerManagerUtils {

    protected OnAdsItemClickListner mOnAdsItemClickListner;

    public void setOnAdsItemClickListner(OnAdsItemClickListner onAdsItemClickListner) {
        mOnAdsItemClickListner = onAdsItemClickListner;
    }

    public interface OnAdsItemClickListner {
        void onAdsClick();

        void onAdsOpen();

        void onAdsError();

        void onAdsLoadSuccess(Ad ad);
    }

    public void setPolymer() {
    }

    public void unregisterNativeView() {
    }

    public void destroy() {
    }

    public void registerPolymer(View view) {
    }

    /**
     * Does nothing by default; a subclass that keeps a dialog overrides it.
     */
    public void setDialog(Dialog dialog) {

    }

}
