/*
 * String constants that name analytics events for the lock screen, the main page, the setup (DIY)
 * and style pages, notifications, dialogs and the battery screen, each mapped to a short opaque
 * token. The class holds no state or behaviour. Callers pass a constant wherever an event is
 * reported, so the token value is the only part that leaves the app. Because every field is a
 * static final String literal, the compiler inlines each value into the classes that use it.
 * Editing a value therefore only takes effect in callers that are recompiled.
 */
package com.jalrilio.analytics;

/**
 * Used to store token received from Adjust.
 */
public class AdjustTokens {
    /**
     * Events for the setup page as a whole, one per tab (wallpaper, effect, style), plus one for
     * setting a wallpaper from it.
     */
    public final static String DIY_PAGE_WALLPAPER_SET = "j7x1vq";
    public final static String DIY_PAGE_WALLPAPER = "bitv0e";
    public final static String DIY_PAGE_EFFECT = "dmc1or";
    public final static String DIY_PAGE_STYLE = "9h0rf4";

    /**
     * Style-page events come in pairs: a plain name for viewing or choosing a style, and a _SET
     * name for applying it. Keep both members of a pair together when adding a new style.
     */
    public final static String DIY_STYLE_PAGE_CIRCLE_PHOTO_SET = "xus8q5";
    public final static String DIY_STYLE_PAGE_CIRCLE_PHOTO = "si1b3s";
    public final static String DIY_STYLE_PAGE_NUMBER_LPHOTO_SET = "er1ccx";
    public final static String DIY_STYLE_PAGE_NUMBER_LPHOTO = "ylmps4";
    public final static String DIY_STYLE_PAGE_NUMBER_GPHOTO_SET = "k9eljj";
    public final static String DIY_STYLE_PAGE_NUMBER_GPHOTO = "hg0o21";
    public final static String DIY_STYLE_PAGE_NUMBER_PHOTO_SET = "m3we7y";
    public final static String DIY_STYLE_PAGE_NUMBER_PHOTO = "gokooy";
    public final static String DIY_STYLE_PAGE_NUMBER_SET = "9vxb33";
    public final static String DIY_STYLE_PAGE_NUMBER = "joscxd";
    public final static String DIY_STYLE_PAGE_PATTERN_PHOTO_SET = "3887rk";
    public final static String DIY_STYLE_PAGE_PATTERN_PHOTO = "umdgq2";
    public final static String DIY_STYLE_PAGE_PATTERN_SET = "vk3phw";
    public final static String DIY_STYLE_PAGE_PATTERN = "t64sut";

    /**
     * Events for switching between PIN and pattern input, and for a successful match of each kind.
     */
    public final static String SWITCH_PIN_BUTTON_CLICK = "9cjbvq";
    public final static String SWITCH_PATTERN_BUTTON_CLICK = "2ychxh";
    public final static String COMPARE_PIN_SUCCESS = "obffse";
    public final static String COMPARE_PATTERN_SUCCESS = "w4b97h";

    /**
     * Events fired when the password page shows with pattern or PIN input.
     */
    public final static String PASSWORD_PAGE_PATTERN_SHOW = "mb0c8l";
    public final static String PASSWORD_PAGE_PIN_SHOW = "tj56wd";

    /**
     * Main-page navigation events, one per section.
     */
    public final static String MAIN_PAGE_DIY = "9g2q9h";
    public final static String MAIN_PAGE = "nqfxuu";
    public final static String MAIN_PAGE_ADD = "jhiflh";
    public final static String MAIN_PAGE_APP = "erocyh";

    /**
     * Main-page toggles, each with separate ENABLE/CLOSE (or OPEN/CLOSE) tokens. The on and off
     * states are reported as distinct events, not as one event with a flag.
     */
    public final static String MAIN_PAGE_BLUETOOTH_LOCK_ENABLE = "f2kcr0";
    public final static String MAIN_PAGE_BLUETOOTH_LOCK_CLOSE = "esvdxv";
    public final static String MAIN_PAGE_WIFI_LOCK_ENABLE = "b9yfbz";
    public final static String MAIN_PAGE_WIFI_LOCK_CLOSE = "wsoo9a";
    public final static String MAIN_PAGE_FIRST = "uh499r";
    public final static String MAIN_PAGE_APP_UNINSTALLING_ENABLE = "13m578";
    public final static String MAIN_PAGE_APP_UNINSTALLING_CLOSE = "6m717z";
    public final static String MAIN_PAGE_MENU = "vyrr2d";
    public final static String MAIN_PAGE_MENU_SETTINGS = "ec80x6";
    public final static String WALLPAPER_BLUR_OPEN = "wj4oju";
    public final static String WALLPAPER_BLUR_CLOSE = "6ofdib";

    public final static String LOCK_APP_PAGE = "p3ppxi";

    /**
     * Miscellaneous main-page card and feature events.
     */
    public final static String MAIN_PAGE_RATE_CARD_CLICK = "rx1hol";
    public final static String MAIN_PAGE_SHARE_CARD_CLICK = "i7s9gm";
    public final static String APP_UNINSTALLING_PREVENT_SHOW = "5nn2o7";
    public final static String FLOAT_CURTAIN_VIEW_OPEN = "d9v4q2";
    public final static String RANDOM_KEYBOARD_OPEN = "6116ib";
    public final static String RANDOM_KEYBOARD_CLOSE = "cb5pja";

    /**
     * Event for choosing how many recommended apps to lock.
     */
    public final static String RECOMMEND_LOCK_APP_COUNT_SET = "fxp9j9";

    /**
     * Recommend-to-lock flow, with a show event and a click event for each of the page, the
     * notification and the dialog.
     */
    public final static String RECOMMEND_LOCK_APP_PAGE_SHOW = "pq1zox";
    public final static String NOTIFICATION_LOCK_APP_SHOW = "eq533h";
    public final static String NOTIFICATION_LOCK_APP_BUTTON_CLICK = "bowqdz";
    public final static String NOTIFICATION_FINAL_CLICK = "otltj5";
    public final static String DIALOG_RECOMMEND_LOCK_APP_SHOW = "poqbu6";
    public final static String DIALOG_RECOMMEND_LOCK_APP_BUTTON_CLICK = "n4gp52";

    /**
     * Events for the dialog offering to lock a newly seen app.
     */
    public final static String DIALOG_NEW_APP_LOCK_SHOW = "fj2mp7";
    public final static String DIALOG_NEW_APP_LOCK_BUTTON_CLICK = "dwoglq";

    /**
     * Battery lock screen shown and unlocked.
     */
    public final static String BATTERY_LOCK_SCREEN_SHOW = "sokiij";
    public final static String BATTERY_LOCK_SCREEN_UNLOCK = "s7rpdn";

    /**
     * Hot-word clicks, kept separate for the lock screen and the battery screen.
     */
    public final static String LOCK_SCREEN_HOT_WORD_CLICK = "r3osny";
    public final static String BATTERY_SCREEN_HOT_WORD_CLICK = "2mftma";

    /**
     * The mixed-case name is part of the identifier and must be matched exactly by callers.
     */
    public final static String APPLOCK_LOCKSCREEN_Shuffle_CLICK = "cdgc6y";

    /**
     * First native slot on the app lock screen, with paired show and click events.
     */
    public final static String APPLOCK_LOCKSCREEN_NATIVE_SHOW_1 = "kyeojr";
    public final static String APPLOCK_LOCKSCREEN_NATIVE_CLICK_1 = "pv01zl";

    /**
     * Second native slot, tracked apart from the first.
     */
    public final static String APPLOCK_LOCKSCREEN_NATIVE_SHOW_2 = "64c5i9";
    public final static String APPLOCK_LOCKSCREEN_NATIVE_CLICK_2 = "eeeg6d";

    /**
     * Rate dialog shown, and the user choosing to go rate.
     */
    public final static String RATE_DIALOG = "xyp08g";
    public final static String RATE_DIALOG_GO = "y2wa4z";

}
