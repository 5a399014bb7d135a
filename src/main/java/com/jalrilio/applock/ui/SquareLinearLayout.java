/*
 * A LinearLayout that always measures itself as a square whose side is one third of the screen
 * width, taken from the shared GlobalSize, whatever size its parent offers.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {
    private GlobalSize mGlobalSize;

    public SquareLinearLayout(Context context) {
        super(context);
        mGlobalSize = GlobalSize.getInstance();
    }

    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGlobalSize = GlobalSize.getInstance();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square cell, three per screen width
        int widthSize = mGlobalSize.sScreenWidth / 3 - 2;
        // As a worked example, a 1080-pixel-wide screen gives a side of 1080 / 3 - 2 = 358.
        setMeasuredDimension(widthSize, widthSize);
        // The requested size is non-negative, so getChildMeasureSpec returns an EXACTLY spec of
        // widthSize whatever the parent's mode, and super.onMeasure then measures the children and
        // this layout to that square.
        int childWidthSize = getChildMeasureSpec(widthMeasureSpec, 0, widthSize);
        int childHeightSize = getChildMeasureSpec(heightMeasureSpec, 0, widthSize);
        super.onMeasure(childWidthSize, childHeightSize);
    }
}
