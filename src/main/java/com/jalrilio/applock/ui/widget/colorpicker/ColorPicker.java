/*
 * Builds, in the constructor, an AlertDialog whose view is one horizontal row of square swatches,
 * and the caller shows it through getDialog. Each swatch's click listener reports its own colour
 * to the listener and dismisses the dialog.
 */
package com.jalrilio.applock.ui.widget.colorpicker;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Dialog offering a row of colour swatches: the current colour first, then the preset colours.
 * A tap on a swatch reports its colour and closes the dialog.
 */
public class ColorPicker {

    private final Dialog mDialog;

    public ColorPicker(Activity activity, int initialColor, final OnColorSelectedListener listener,
                       ArrayList<Integer> presetColors) {
        // The initial colour always comes first; a preset equal to it or to an earlier preset is
        // skipped, so each colour appears once.
        ArrayList<Integer> colors = new ArrayList<Integer>();
        colors.add(initialColor);
        for (Integer c : presetColors) {
            if (!colors.contains(c)) {
                colors.add(c);
            }
        }
        LinearLayout row = new LinearLayout(activity);
        // 48 dp squares with a margin of one sixth, 8 dp, on each side.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        int margin = size / 6;
        row.setPadding(margin, margin * 2, margin, margin * 2);
        mDialog = new AlertDialog.Builder(activity).setView(row).create();
        for (final int color : colors) {
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelected(color);
                    mDialog.dismiss();
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(margin, 0, margin, 0);
            row.addView(swatch, lp);
        }
    }

    public Dialog getDialog() {
        return mDialog;
    }
}
