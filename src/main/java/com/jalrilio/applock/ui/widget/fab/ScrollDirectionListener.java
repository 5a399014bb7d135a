/*
 * Callback pair that reports whether a scroll moved downward or upward.
 */
package com.jalrilio.applock.ui.widget.fab;

public interface ScrollDirectionListener {

    void onScrollDown();

    void onScrollUp();
}
