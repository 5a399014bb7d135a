package com.jalrilio.applock.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Holds the rows of a MaterialSettingsActivity, one under the other, in the order they are added.
 */
public class MaterialSettingsFragment extends Fragment {
    private LinearLayout mContainer;
    private StorageInterface mStorage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContainer = new LinearLayout(getActivity());
        mContainer.setOrientation(LinearLayout.VERTICAL);
        return mContainer;
    }

    void addItem(MaterialSettingsItem item) {
        mContainer.addView(item.createView(LayoutInflater.from(getActivity()), mContainer));
    }

    /**
     * The activity's storage, made on first use.
     */
    StorageInterface getStorageInterface() {
        if (mStorage == null) {
            mStorage = ((MaterialSettingsActivity) getActivity()).initStorageInterface();
        }
        return mStorage;
    }
}
