package com.jalrilio.applock.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the materialish-progress library's spinning wheel.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
