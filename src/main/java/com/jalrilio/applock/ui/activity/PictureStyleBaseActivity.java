/*
 * Declares the callbacks that a picture-style screen must implement, so shared controls can change
 * picture shape, border color and alpha, scale, and whether digits, shadow, border and animation
 * are shown.
 */
package com.jalrilio.applock.ui.activity;

public abstract class PictureStyleBaseActivity extends BaseActivity {
    public abstract void changePictureShape(int shapeType);

    public abstract void changeBorderColor(int colorType);

    public abstract void  setBorderAlph(int alpha);

    public abstract void showDigitNum(boolean showNum);

    public abstract void  showShadow(boolean showShadow);

    public abstract void  showBorder(boolean showBorder);

    public abstract void  showAnimation(boolean showAnimation);

    public abstract void  setPictureScale(float scale);
}
