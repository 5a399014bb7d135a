package com.jalrilio.applock.setting;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jalrilio.applock.R;

/**
 * A screen made of setting rows. Subclasses add their items in onCreate after calling super, and
 * give the storage the items keep their state in.
 */
public abstract class MaterialSettingsActivity extends AppCompatActivity {
    private MaterialSettingsFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout holds the fragment, so its rows exist once setContentView returns.
        setContentView(R.layout.activity_material_settings);
        mFragment = (MaterialSettingsFragment) getSupportFragmentManager()
                .findFragmentById(R.id.material_settings_fragment);
    }

    public MaterialSettingsFragment getFragment() {
        return mFragment;
    }

    public void addItem(MaterialSettingsItem item) {
        mFragment.addItem(item);
    }

    public abstract StorageInterface initStorageInterface();
}
