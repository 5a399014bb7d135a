package com.jalrilio.applock.ui.widget.colorpicker;

/** Told the colour the user picked in a {@link ColorPicker}. */
public interface OnColorSelectedListener {
    void onSelected(int color);
}
