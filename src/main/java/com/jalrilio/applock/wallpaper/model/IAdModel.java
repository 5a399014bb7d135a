/*
 * Declares the ad operations a caller drives: set up the ad manager, attach or detach a native
 * view, load ads and release them.
 */
package com.jalrilio.applock.wallpaper.model;

import android.view.View;

public interface IAdModel {
    /**
     * 初始化AdManager
     */
    void initAdManager();

    /**
     * 添加view到AdManager视图
     *
     * @param view view
     */
    void registerNativeView(View view);

    /**
     * 从AdManager中移除view
     */
    void unrRegisterNativeView();

    /**
     * 加载广告
     */
    void loadAd();

    /**
     * 回收广告sdk
     */
    void recycleAd();
}
