package com.jalrilio.applock.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the material-ripple library's layout: a frame around one child that draws a
 * touch ripple over it.
 */
public class MaterialRippleLayout extends com.balysv.materialripple.MaterialRippleLayout {

    public MaterialRippleLayout(Context context) {
        super(context);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialRippleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
