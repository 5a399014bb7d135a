package com.jalrilio.applock;

import java.io.File;

/**
 * App-wide tables of lock styles, pictures, colours and unlock effects, and two flags the screens
 * share.
 */
public class AppConfig {

    /** Set when the locked-app list changed, so the APP page rebuilds its cards on resume. */
    public static boolean IS_RESET_APP_CARD = false;

    /** Set when a newer version was found, so the APP page shows the update card. */
    public static boolean isShowUpdateCard = false;

    /** Random order of the hot-word colours, refilled by the ad preview. */
    public static int[] sRandomNums = {0, 1, 2, 3, 4, 5};

    /** Folder of the app on external storage, appended to the storage root. */
    public static final String MAIN_SDCARD_LOCATION = File.separator + "diylocker" + File.separator;

    private static final String RES_URI = "android.resource://com.jalrilio.applock/";

    /** Preview of each unlock style, in the order of UNLOCK_STYLE 0..6. */
    public static final String[] LOCK_STYLE = {
            RES_URI + R.drawable.lock_style_0,
            RES_URI + R.drawable.lock_style_1,
            RES_URI + R.drawable.lock_style_2,
            RES_URI + R.drawable.lock_style_3,
            RES_URI + R.drawable.lock_style_4,
            RES_URI + R.drawable.lock_style_5,
            RES_URI + R.drawable.lock_style_6,
    };

    /** Label of each unlock style, same order as LOCK_STYLE. */
    public static final int[] LOCK_STYLE_TEXT = {
            R.string.pattern_style,
            R.string.number_style,
            R.string.dpicture_style,
            R.string.ppicture_style,
            R.string.lpicture_style,
            R.string.circle_lock,
            R.string.gpicture_style,
    };

    /** Text and border colours of the picture styles. */
    public static final int[] TEXT_TEMPLATE_COLORID = {
            R.color.text_color_0, R.color.text_color_1, R.color.text_color_2, R.color.text_color_3,
            R.color.text_color_4, R.color.text_color_5, R.color.text_color_6, R.color.text_color_7,
            R.color.text_color_8, R.color.text_color_9,
    };

    /** Background colours of the hot words. */
    public static final int[] HOT_WORD_TEXT_BG = {
            R.color.hot_word_text_bg_1, R.color.hot_word_text_bg_2, R.color.hot_word_text_bg_3,
            R.color.hot_word_text_bg_4, R.color.hot_word_text_bg_5, R.color.hot_word_text_bg_6,
    };

    /** Digit shapes: the picker icon, and the key as drawn normal and pressed. */
    public static final int[] LOCK_STYLE_SHAPE_ITEM = {
            R.drawable.lock_shape_item_0, R.drawable.lock_shape_item_1, R.drawable.lock_shape_item_2,
            R.drawable.lock_shape_item_3, R.drawable.lock_shape_item_4, R.drawable.lock_shape_item_5,
    };
    public static final int[] LOCK_STYLE_SHAPE_NORMAL = {
            R.drawable.lock_shape_normal_0, R.drawable.lock_shape_normal_1, R.drawable.lock_shape_normal_2,
            R.drawable.lock_shape_normal_3, R.drawable.lock_shape_normal_4, R.drawable.lock_shape_normal_5,
    };
    public static final int[] LOCK_STYLE_SHAPE_PRESSED = {
            R.drawable.lock_shape_pressed_0, R.drawable.lock_shape_pressed_1, R.drawable.lock_shape_pressed_2,
            R.drawable.lock_shape_pressed_3, R.drawable.lock_shape_pressed_4, R.drawable.lock_shape_pressed_5,
    };

    /** Default picture of each key 0..9 of the picture styles. */
    public static final int[] LOCK_PICTURE_ADD = {
            R.drawable.lock_picture_add_0, R.drawable.lock_picture_add_1, R.drawable.lock_picture_add_2,
            R.drawable.lock_picture_add_3, R.drawable.lock_picture_add_4, R.drawable.lock_picture_add_5,
            R.drawable.lock_picture_add_6, R.drawable.lock_picture_add_7, R.drawable.lock_picture_add_8,
            R.drawable.lock_picture_add_9,
    };

    /** Pattern dots of the four pattern categories, normal and pressed. */
    public static final int[] PATTERN_ANIMALS_NORMAL = {
            R.drawable.pattern_animals_normal_1, R.drawable.pattern_animals_normal_2,
            R.drawable.pattern_animals_normal_3, R.drawable.pattern_animals_normal_4,
    };
    public static final int[] PATTERN_ANIMALS_PRESSED = {
            R.drawable.pattern_animals_pressed_1, R.drawable.pattern_animals_pressed_2,
            R.drawable.pattern_animals_pressed_3, R.drawable.pattern_animals_pressed_4,
    };
    public static final int[] PATTERN_FLUORESCENT_NORMAL = {
            R.drawable.pattern_fluorescent_normal_1, R.drawable.pattern_fluorescent_normal_2,
            R.drawable.pattern_fluorescent_normal_3, R.drawable.pattern_fluorescent_normal_4,
    };
    public static final int[] PATTERN_FLUORESCENT_PRESSED = {
            R.drawable.pattern_fluorescent_pressed_1, R.drawable.pattern_fluorescent_pressed_2,
            R.drawable.pattern_fluorescent_pressed_3, R.drawable.pattern_fluorescent_pressed_4,
    };
    public static final int[] PATTERN_CARTOONS_NORMAL = {
            R.drawable.pattern_cartoons_normal_1, R.drawable.pattern_cartoons_normal_2,
            R.drawable.pattern_cartoons_normal_3, R.drawable.pattern_cartoons_normal_4,
    };
    public static final int[] PATTERN_CARTOONS_PRESSED = {
            R.drawable.pattern_cartoons_pressed_1, R.drawable.pattern_cartoons_pressed_2,
            R.drawable.pattern_cartoons_pressed_3, R.drawable.pattern_cartoons_pressed_4,
    };
    public static final int[] PATTERN_CHRIS_NORMAL = {
            R.drawable.pattern_chris_normal_1, R.drawable.pattern_chris_normal_2,
            R.drawable.pattern_chris_normal_3, R.drawable.pattern_chris_normal_4,
    };
    public static final int[] PATTERN_CHRIS_PRESSED = {
            R.drawable.pattern_chris_pressed_1, R.drawable.pattern_chris_pressed_2,
            R.drawable.pattern_chris_pressed_3, R.drawable.pattern_chris_pressed_4,
    };

    /** Unlock effects: the preview picture, its name and the exit animation of the lock screen. */
    public static final int[] DIY_EFFECT_PREVIEW_PICTURE = {
            R.drawable.lock_effect_preview_0, R.drawable.lock_effect_preview_1,
            R.drawable.lock_effect_preview_2, R.drawable.lock_effect_preview_3,
    };
    public static final int[] DIY_EFFECT_PREVIEW_STYLE = {
            R.string.effect_fade, R.string.effect_slide_up, R.string.effect_zoom, R.string.effect_slide_right,
    };
    public static final int[] DIY_EFFECT_PREVIEW_ANIM = {
            R.anim.lock_effect_fade_out, R.anim.lock_effect_slide_up_out, R.anim.lock_effect_zoom_out,
            R.anim.lock_effect_slide_right_out,
    };
}
