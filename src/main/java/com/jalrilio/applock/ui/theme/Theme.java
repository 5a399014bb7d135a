package com.jalrilio.applock.ui.theme;

/**
 * One live theme of the theme market list (ThemeDataManager fills it from "items_data").
 */
public class Theme {

    public String title;
    public String packageName;
    public String imageUrl;
    public String downloadUrl;
}
