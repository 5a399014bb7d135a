package com.jalrilio.applock.wallpaper.presenter;

public interface IShufflePresenter {
    /**
     * These are the values of mShuffleType passed to finishShuffle. The first is for the load
     * started by startShuffle, the second for loads from shuffleNext.
     */
    public static final int SHUFFLE_PINWHEEL_TYPE = 1;
    public static final int SHUFFLE_SHUFFLE_TYPE = 2;

    /**
     * show the shuffle layout and start loading a shuffle wallpaper
     */
    void startShuffle();

    /**
     * cancel the pending shuffle load
     */
    void interceptShuffle();

    void shuffleNext();

    void applyShuffle();

    void cancelShuffle();

    /**
     * init the presenter once attached to the activity
     */
    void onAttachedToActivity();

    /**
     * release ad, model and layout when detached from the activity
     */
    void onDetachedFromActivity();

    /**
     * 关闭广告
     */
    void closeAd();

    /**
     * 广告或结果显示时拦截 back
     *
     * @return 是否需要拦截返回
     */
    boolean shouldHoldBack();
}
