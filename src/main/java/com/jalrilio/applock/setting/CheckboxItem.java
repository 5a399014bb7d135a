package com.jalrilio.applock.setting;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

/**
 * A row with an on/off control. It shows the value given by setDefaultValue, which the caller
 * reads from where the setting lives, so the row never shows a stale copy. Every change, by a tap
 * or by updateChecked, is saved to the storage under the item's name and then passed to the
 * listener.
 */
public abstract class CheckboxItem extends MaterialSettingsItem {
    private boolean mChecked;
    private CompoundButton mButton;
    private OnCheckedChangeListener mListener;

    public CheckboxItem(MaterialSettingsFragment fragment, String name) {
        super(fragment, name);
    }

    public CheckboxItem setTitle(String title) {
        setTitleText(title);
        return this;
    }

    public CheckboxItem setSubtitle(String subtitle) {
        setSubtitleText(subtitle);
        return this;
    }

    public CheckboxItem setDefaultValue(boolean value) {
        mChecked = value;
        return this;
    }

    public CheckboxItem setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mListener = listener;
        return this;
    }

    public void updateChecked(boolean checked) {
        // Goes through the same path as a tap when the value changes.
        mButton.setChecked(checked);
    }

    @Override
    View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = super.createView(inflater, parent);
        mButton = (CompoundButton) view.findViewById(android.R.id.checkbox);
        mButton.setChecked(mChecked);
        mButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mChecked = isChecked;
                mFragment.getStorageInterface().save(mName, isChecked);
                if (mListener != null) {
                    mListener.onCheckedChange(CheckboxItem.this, isChecked);
                }
            }
        });
        // A tap anywhere on the row flips the control.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mButton.toggle();
            }
        });
        return view;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChange(CheckboxItem item, boolean isChecked);
    }
}
