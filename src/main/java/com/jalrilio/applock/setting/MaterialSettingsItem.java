package com.jalrilio.applock.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * One row of a settings screen: a title and an optional subtitle. The name is the key the row
 * keeps its state under.
 */
public abstract class MaterialSettingsItem {
    protected final MaterialSettingsFragment mFragment;
    protected final String mName;
    private String mTitle;
    private String mSubtitle;
    private TextView mSubtitleView;

    public MaterialSettingsItem(MaterialSettingsFragment fragment, String name) {
        mFragment = fragment;
        mName = name;
    }

    protected abstract int getLayoutId();

    protected void setTitleText(String title) {
        mTitle = title;
    }

    protected void setSubtitleText(String subtitle) {
        mSubtitle = subtitle;
        if (mSubtitleView != null) {
            bindSubtitle();
        }
    }

    View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(getLayoutId(), parent, false);
        ((TextView) view.findViewById(android.R.id.title)).setText(mTitle);
        mSubtitleView = (TextView) view.findViewById(android.R.id.summary);
        bindSubtitle();
        return view;
    }

    private void bindSubtitle() {
        // A row without a subtitle shows its title alone.
        mSubtitleView.setText(mSubtitle);
        mSubtitleView.setVisibility(mSubtitle == null ? View.GONE : View.VISIBLE);
    }
}
