package com.jalrilio.applock.ui.widget.superslim;

/**
 * Section layout that puts one item per row, across the whole width.
 */
public class LinearSLM {

    public static final int ID = 1;
}
