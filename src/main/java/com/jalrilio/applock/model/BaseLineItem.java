/*
 * Plain holder for one app row: public fields with accessors, serializable apart from its icon.
 */
package com.jalrilio.applock.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An app in a list: its label, icon, package and whether it is picked.
 */
public class BaseLineItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public String mText;
    /**
     * Drawable is not Serializable, so the icon is skipped when the item is written and is null
     * after it is read back; callers must set it again.
     */
    public transient Drawable mDrawable;
    public String mPackageName;
    public boolean isSelected;

    public String getmText() {
        return mText;
    }

    public void setmText(String text) {
        mText = text;
    }

    public Drawable getmDrawable() {
        return mDrawable;
    }

    public void setmDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    public void setmPackageName(String packageName) {
        mPackageName = packageName;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
