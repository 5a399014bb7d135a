/*
 * Stand-in for the PingStart ad SDK's native ad. The stand-in AdManager never fills, so no
 * instance is ever handed to the app.
 */
package com.pingstart.adsdk.model;

import android.widget.ImageView;

public interface Ad {

    String getTitle();

    String getDescription();

    String getAdCallToAction();

    void displayCoverImage(ImageView imageView);

    void displayIcon(ImageView imageView);
}
