package com.jalrilio.applock.wallpaper.model;

/**
 * Loads shuffle wallpapers one at a time and applies the current one as the background.
 */
public interface IShuffleModel {
    /**
     * load the next shuffle wallpaper
     */
    void loadShuffle();

    /**
     * cancel the pending shuffle load
     */
    void interceptShuffle();

    /**
     * recycle bitmap, wallpaper manager and shuffle target
     */
    void recycle();

    /**
     * set the shuffled wallpaper as background
     */
    void applyShuffle();
}
