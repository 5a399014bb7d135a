/*
 * Stand-in for the PingStart ad SDK's listener of a native ad slot (see AdManager).
 */
package com.pingstart.adsdk;

import com.pingstart.adsdk.model.Ad;

public interface NativeListener {

    void onAdError();

    void onAdLoaded(Ad ad);

    void onAdOpened();

    void onAdClicked();
}
