/*
 * A tappable text row with chainable setters; a tap anywhere on the row goes to an optional
 * listener, which is handed the item itself.
 */
package com.jalrilio.applock.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalrilio.applock.R;

/**
 * A row that only shows text and reports taps.
 */
public class TextItem extends MaterialSettingsItem {
    private OnClickListener mListener;

    public TextItem(MaterialSettingsFragment fragment, String name) {
        super(fragment, name);
    }

    /**
     * Each setter returns this, so a row can be built in one chained expression.
     */
    public TextItem setTitle(String title) {
        setTitleText(title);
        return this;
    }

    /**
     * Before the view exists the text is only stored; once the view is built, the shown subtitle
     * changes at once.
     */
    public TextItem setSubtitle(String subtitle) {
        setSubtitleText(subtitle);
        return this;
    }

    public TextItem setOnclick(OnClickListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Same effect as setSubtitle, for callers that do not chain.
     */
    public void updateSubTitle(String subtitle) {
        setSubtitleText(subtitle);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_text;
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createView(inflater, parent);
        // The listener is read at tap time, so one set after the view was built still works, and a
        // tap with none set does nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(TextItem.this);
                }
            }
        });
        return view;
    }

    public interface OnClickListener {
        void onClick(TextItem item);
    }
}
