package com.jalrilio.applock.ui.widget.superslim;

import android.view.ViewGroup;

/**
 * Section layout that puts the items of a section in rows of equal columns.
 */
public class GridSLM {

    public static final int ID = 2;

    /**
     * Adds the column count to the section parameters. Only the count on the section's first
     * item (its header) is used.
     */
    public static class LayoutParams extends LayoutManager.LayoutParams {

        int numColumns = 1;

        public LayoutParams(ViewGroup.LayoutParams other) {
            super(other);
            if (other instanceof LayoutParams) {
                numColumns = ((LayoutParams) other).numColumns;
            }
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
        }
    }
}
