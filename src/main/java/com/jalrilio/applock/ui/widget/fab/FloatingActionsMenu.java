package com.jalrilio.applock.ui.widget.fab;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's name for the floatingactionbutton library's menu: a button that unfolds the action
 * buttons it holds.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context) {
        super(context);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatingActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
