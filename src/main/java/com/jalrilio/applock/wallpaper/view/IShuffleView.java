/*
 * Declares six operations, each returning nothing, that take a View, a Bitmap, a tip String or no
 * argument.
 */
package com.jalrilio.applock.wallpaper.view;

import android.graphics.Bitmap;
import android.view.View;

public interface IShuffleView {

    void addShuffleLayout(View view);

    void cancelShuffle();

    void removeShuffleLayout(View view);

    void onChangeShuffleSuccess();

    void changeShuffle(Bitmap bitmap);

    void showTipToast(String tip);
}
