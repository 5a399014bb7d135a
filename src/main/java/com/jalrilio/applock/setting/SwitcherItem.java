/*
 * Keeps all of the parent's behaviour and swaps only the inflated layout, so the row shows a
 * switch instead.
 */
package com.jalrilio.applock.setting;

import com.jalrilio.applock.R;

/**
 * A CheckboxItem drawn with a switch.
 */
public class SwitcherItem extends CheckboxItem {

    public SwitcherItem(MaterialSettingsFragment fragment, String name) {
        super(fragment, name);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_settings_switcher;
    }
}
