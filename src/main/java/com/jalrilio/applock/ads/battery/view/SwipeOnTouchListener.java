/*
 * Touch listener for a horizontally scrolled row whose hidden action view is revealed by swiping.
 * On finger release it snaps the scroll view either fully closed or fully open at the action
 * view's width. Every other event returns false, so the HorizontalScrollView still scrolls
 * normally.
 */
package com.jalrilio.applock.ads.battery.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

public class SwipeOnTouchListener implements View.OnTouchListener {
    private static final int TOUCH_STATE_HORIZONTAL_SCROLLING = 1;
    private static final int TOUCH_STATE_REST = 0;
    private static final int TOUCH_STATE_VERTICAL_SCROLLING = -1;
    private View mActionView;
    private HorizontalScrollView mHorizontalScrollView;
    private float mLastMotionX;
    private float mLastMotionY;
    private int mTouchSlop;
    private int mTouchState;

    public SwipeOnTouchListener(Context context, HorizontalScrollView horizontalScrollView, View view) {
       mTouchState= TOUCH_STATE_REST;
        mHorizontalScrollView = null;
        mActionView = null;
        mHorizontalScrollView = horizontalScrollView;
        mActionView = view;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean onTouch(View v, MotionEvent ev) {
        boolean z = false;
        switch (ev.getAction()) {
            // Action code 1 is MotionEvent.ACTION_UP, the finger leaving the screen.
            case 1:
                try {
                    mTouchState = TOUCH_STATE_REST;
                    // Snap to fully open or closed depending on how far the action view was revealed
                    int scrollX = mHorizontalScrollView.getScrollX();
                    int actionW = mActionView.getWidth();
                    // With an action width of 200, a scrollX of 99 snaps closed and 100 snaps
                    // open.
                    if (scrollX < actionW / 2) {
                        mHorizontalScrollView.smoothScrollTo(0, 0);
                    } else {
                        mHorizontalScrollView.smoothScrollTo(actionW, 0);
                    }
                    // Returning true consumes the release, so the scroll view's own handling of it
                    // does not run after the snap.
                    return true;
                } catch (Exception e) {
                   // On any exception the release is passed back to the scroll view unhandled.
                   return false;
                }
        }
        return z;
    }
}
