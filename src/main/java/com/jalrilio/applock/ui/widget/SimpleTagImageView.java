package com.jalrilio.applock.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image cell of the style grid; its callers use it as a plain ImageView.
 */
public class SimpleTagImageView extends ImageView {

    public SimpleTagImageView(Context context) {
        super(context);
    }

    public SimpleTagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleTagImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
