/*
 * Stores one app-wide settings file, named by TAG, through typed get and put helpers. Callers get
 * the single instance from getInstance, which also refreshes the shared sPrefs handle from the
 * Context passed in, and then read or write keys. The long list of string constants are the key
 * names as they sit on disk, so a value read back must use the same constant it was written with.
 * Each put opens its own editor and commits one key at once. getLongPref is the only getter that
 * catches a stored value of the wrong type and returns the default instead of throwing.
 */
package com.jalrilio.applock.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrilio.applock.util.LogWrapper;

/**
 * Holds the prefs file named by TAG. Instance methods read the static sPrefs, so they see whichever
 * handle the most recent getInstance call opened.
 */
public class BasedSharedPref {
    /**
     * Used both as the log tag and as the preferences file name, so renaming it switches to a
     * different, empty file and earlier values are no longer found.
     */
    private static final String TAG = "BasedSharedPref";
    /**
     * Holds no settings itself; every instance method goes through the static sPrefs, so this
     * object only gates access to that handle.
     */
    private static BasedSharedPref mInstance;

    /**
     * Replaced on every getInstance call rather than set once, so it always reflects the Context
     * given to the latest call.
     */
    private static SharedPreferences sPrefs;

    public static BasedSharedPref getInstance(Context context) {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if (mInstance == null) {
            synchronized (BasedSharedPref.class) {
                if (mInstance == null) {
                    mInstance = new BasedSharedPref();
                }
            }
        }
        // Runs on every call, not just the first, so each getInstance fetches the handle again
        // with MODE_MULTI_PROCESS; a null context throws NullPointerException here.
        sPrefs = context.getSharedPreferences(TAG, Context.MODE_MULTI_PROCESS);
        return mInstance;
    }

    /**
     * Private, so instances come only from getInstance, which always sets sPrefs before returning.
     */
    private BasedSharedPref() {

    }

    // 获取是否设置了密码
    public static final String IS_SET_PASSWORD = "is_set_password";

    /**
     * Key strings are case-sensitive and mix lower-case and upper-case forms, as with is_app_rate
     * beside HAD_RATE_DIY; each must stay exactly as written or stored values are lost.
     */
    public static final String IS_APP_SETUP = "is_app_setup";
    public static final String IS_APP_RATE = "is_app_rate";
    public static final String HAD_RATE_DIY = "HAD_RATE_DIY";
    public static final String IS_SHOW_NOTIFICATION = "is_show_notification";
    public static final String IS_SHOW_SHARE_CARD = "is_show_share_card";
    public static final String VERSION_CODE = "VERSION_CODE";
    public static final String PLUGIN_STYLE = "PLUGIN_STYLE";//插件
    public static final String FLOAT_VIEW_PARAMS_X = "float_view_params_x";
    /**
     * The stored key ends in an upper-case Y while the X key is all lower case; the two must be
     * used as written to match what is on disk.
     */
    public static final String FLOAT_VIEW_PARAMS_Y = "float_view_params_Y";
    public static final String HIT_NUMBER = "HIT_NUMBER";
    public static final String IS_UNLOCK_PHOTO = "IS_UNLOCK_PHOTO";
    public static final String UPDATE_TIME = "UPDATE_TIME";
    public static final String CURRENT_BACKGROUND_INDEX = "CURRENT_BACKGROUND_INDEX";
    public static final String IS_SHOW_WALLPAPER = "IS_SHOW_WALLPAPER";

    // 是否是首次安装DIYLocker
    public static final String FIRST_INSTALL = "FIRST_INSTALL";
    // 解锁方式
    public static final String UNLOCK_STYLE = "UNLOCK_STYLE";
    // 锁屏顶部内容索引
    public static final String SCREEN_TOP_CONTENT_INDEX = "SCREEN_TOP_CONTENT_INDEX";
    // 数字圈：显示动画
    public static final String CIRCLE_SHOW_ANIMATION = "CIRCLE_SHOW_ANIMATION";
    // 数字圈：显示阴影
    public static final String CIRCLE_SHOW_SHADOW = "CIRCLE_SHOW_SHADOW";
    // 数字圈：图片缩放
    public static final String CIRCLE_PICTURE_SCALE = "CIRCLE_PICTURE_SCALE";
    // 数字圈：显示数字
    public static final String CIRCLE_SHOW_DIGIT = "CIRCLE_SHOW_DIGIT";
    // 数字圈：字体颜色
    public static final String CIRCLE_FONT_COLOR = "CIRCLE_FONT_COLOR";
    // 数字圈：显示边框
    public static final String CIRCLE_SHOW_BORDER = "CIRCLE_SHOW_BORDER";
    // 数字圈：边框透明度
    public static final String CIRCLE_BORDER_ALPH = "CIRCLE_BORDER_ALPH";
    // 数字圈：风格形状
    public static final String CIRCLE_STYLE_SHAPE = "CIRCLE_STYLE_SHAPE";
    // 其他数字圈：显示动画
    public static final String LPICTURE_SHOW_ANIMATION = "LPICTURE_SHOW_ANIMATION";
    // 其他数字圈：显示阴影
    public static final String LPICTURE_SHOW_SHADOW = "LPICTURE_SHOW_SHADOW";
    // 其他数字圈：图片缩放
    public static final String LPICTURE_PICTURE_SCALE = "LPICTURE_PICTURE_SCALE";
    // 其他数字圈：显示数字
    public static final String LPICTURE_SHOW_DIGIT = "LPICTURE_SHOW_DIGIT";
    // 其他数字圈：字体颜色
    public static final String LPICTURE_FONT_COLOR = "LPICTURE_FONT_COLOR";
    // 其他数字圈：显示边框
    public static final String LPICTURE_SHOW_BORDER = "LPICTURE_SHOW_BORDER";
    // 其他数字圈：边框透明度
    public static final String LPICTURE_BORDER_ALPH = "LPICTURE_BORDER_ALPH";
    // 其他数字圈：风格形状
    public static final String LPICTURE_STYLE_SHAPE = "LPICTURE_STYLE_SHAPE";
    // 极简数字圈：显示动画
    public static final String PPICTURE_SHOW_ANIMATION = "PPICTURE_SHOW_ANIMATION";
    // 极简数字圈：显示阴影
    public static final String PPICTURE_SHOW_SHADOW = "PPICTURE_SHOW_SHADOW";
    // 极简数字圈：图片缩放
    public static final String PPICTURE_PICTURE_SCALE = "PPICTURE_PICTURE_SCALE";
    // 极简数字圈：显示边框
    public static final String PPICTURE_SHOW_BORDER = "PPICTURE_SHOW_BORDER";
    // 极简数字圈：边框颜色
    public static final String PPICTURE_BORDER_COLOR = "PPICTURE_BORDER_COLOR";
    // 极简数字圈：边框透明度
    public static final String PPICTURE_BORDER_ALPH = "PPICTURE_BORDER_ALPH";
    // 极简数字圈：风格形状
    public static final String PPICTURE_STYLE_SHAPE = "PPICTURE_STYLE_SHAPE";
    // 网格：显示动画
    public static final String GRID_SHOW_ANIMATION = "GRID_SHOW_ANIMATION";
    // 网格：显示边框
    public static final String GRID_SHOW_BORDER = "GRID_SHOW_BORDER";
    // 网格：图片缩放
    public static final String GRID_PICTURE_SCALE = "GRID_PICTURE_SCALE";
    // 网格：已添加图片
    public static final String GRID_PICTURE_ADDED = "GRID_PICTURE_ADDED";
    // 网格：显示数字
    public static final String GRID_SHOW_DIGIT = "GRID_SHOW_DIGIT";
    // 网格：字体颜色
    public static final String GRID_FONT_COLOR = "GRID_FONT_COLOR";
    // 网格：填充色透明度
    public static final String GRID_BORDER_ALPH = "GRID_BORDER_ALPH";
    // 网格：风格形状
    public static final String GRID_STYLE_SHAPE = "GRIDSTYLE_SHAPE";
    // 带图片数字圈：风格形状
    public static final String PICTURE_STYLE_SHAPE = "PICTURE_STYLE_SHAPE";
    // 带图片数字圈：图片缩放
    public static final String PICTURE_PICTURE_SCALE = "PICTURE_PICTURE_SCALE";
    // 带图片数字圈：字体颜色支持
    public static final String PICTURE_FONT_COLOR = "PICTURE_FONT_COLOR";
    // 带图片数字圈：显示圆圈支持
    public static final String PICTURE_SHOW_BORDER = "PICTURE_SHOW_BORDER";
    // 带图片数字圈：显示阴影支持
    public static final String PICTURE_SHOW_SHADOW = "PICTURE_SHOW_SHADOW";
    // 带图片数字圈：显示动画支持
    public static final String PICTURE_SHOW_ANIMATION = "PICTURE_SHOW_ANIMATION";
    // 带图片数字圈：显示数字
    public static final String PICTURE_SHOW_DIGIT = "PICTURE_SHOW_DIGIT";
    // 带图片数字圈：图片边框透明度支持
    public static final String PICTURE_BORDER_ALPH = "PICTURE_BORDER_ALPH";
    // 带图片数字圈：我的名字
    public static final String MYNAME_TEXT = "MYNAME_TEXT";
    // 带图片数字圈：我的名字边框形状
    public static final String MYNAME_SHAP = "MYNAME_SHAP";
    public static final String MYNAME_SHOW_BORDER = "MYNAME_SHOW_BORDER";
    // 带图片数字圈：我的名字边框透明度
    public static final String MYNAME_BORDER_ALPH = "MYNAME_BORDER_ALPH";
    // 带图片数字圈：提示文字字体
    public static final String MYNAME_FONT = "MYNAME_FONT";
    // 带图片数字圈：提示文字颜色
    public static final String MYNAME_COLOR = "MYNAME_COLOR";
    // 带图片数字圈：解锁文字
    public static final String UNLOCK_MYNAME = "UNLOCK_MYNAME";
    // 带图片数字圈：爱人的名字
    public static final String MYLOVER_TEXT = "MYLOVER_TEXT";
    // 带图片数字圈：爱人名字边框形状
    public static final String MYLOVER_BORDER_SHAP = "MYLOVER_BORDER_SHAP";
    public static final String MYLOVER_SHOW_BORDER = "MYLOVER_SHOW_BORDER";
    // 带图片数字圈：爱人名字边框透明度
    public static final String MYLOVER_BORDER_ALPH = "MYLOVER_BORDER_ALPH";
    // 带图片数字圈：提示文字字体
    public static final String MYLOVER_FONT = "MYLOVER_FONT";
    // 带图片数字圈：提示文字颜色
    public static final String MYLOVER_COLOR = "MYLOVER_COLOR";
    // 带图片数字圈：解锁文字
    public static final String UNLOCK_MYLOVER = "UNLOCK_MYLOVER";
    // 带图片数字圈：分享比心名字弹框
    public static final String SHARE_MYNAME_DIALOG = "SHARE_MYNAME_DIALOG";
    // 带图片数字圈：分享比心图片弹框
    public static final String SHARE_PHOTO_DIALOG = "SHARE_PHOTO_DIALOG";
    // 数字样式相关
    public static final String PICTURE_SIZE = "PICTURE_SIZE";
    public static final String DIGIT_SHAPE_RESID = "DIGIT_SHAPE_RESID";
    public static final String DIGIT_COLOR = "DIGIT_COLOR";
    public static final String PATTERN_STYLE_ID = "PATTERN_STYLE_ID";
    public static final String PATTERN_IN_APP_RESID = "PATTERN_IN_APP_RESID";
    public static final String RECOMMEND_SINGLE_APP_PKGNAME = "RECOMMEND_SINGLE_APP_PKGNAME";
    public static final String RECOMMEND_SOLO = "RECOMMEND_SOLO";
    public static final String WALLPAPER_RECOMMEND_SOLO = "WALLPAPER_RECOMMEND_SOLO";//是否推荐solo锁屏
    public static final String AFTER_APPLY_APP = "AFTER_APPLY_APP";
    public static final String WALLPAPER_RECOMMEND_SINGLE_APP = "WALLPAPER_RECOMMEND_SINGLE_APP";//推荐单应用
    // 图案样式相关
    public static final String PATTERN_LIKE_ = "PATTERN_LIKE_";
    /**
     * These equal PATTERN_LIKE_ followed by 0 to 6, so getPatternLikePref(3, d) and
     * getBooleanPref(PATTERN_LIKE_3, d) read the same entry.
     */
    public static final String PATTERN_LIKE_0 = "PATTERN_LIKE_0";
    public static final String PATTERN_LIKE_1 = "PATTERN_LIKE_1";
    public static final String PATTERN_LIKE_2 = "PATTERN_LIKE_2";
    public static final String PATTERN_LIKE_3 = "PATTERN_LIKE_3";
    public static final String PATTERN_LIKE_4 = "PATTERN_LIKE_4";
    public static final String PATTERN_LIKE_5 = "PATTERN_LIKE_5";
    public static final String PATTERN_LIKE_6 = "PATTERN_LIKE_6";
    public static final String PATTERN_LINE = "PATTERN_LINE";
    public static final String DRAW_LINE_COLOR = "DRAW_LINE_COLOR";
    public static final String DRAW_LINE_ALPHA = "DRAW_LINE_ALPHA";
    // 应用加锁模块
    public static final String IS_LOCK_APP = "IS_LOCK_APP";
    public static final String ALL_SWITCH_APP = "ALL_SWITCH_APP";
    public static final String PHOTO_PACKAGENAME = "PHOTO_PACKAGENAME";
    // 颜色设置
    public static final String CAMERA_COLOR = "CAMERA_COLOR";
    public static final String WALLPAPER_COLOR = "WALLPAPER_COLOR";
    public static final String FIREFLY_COLOR = "FIREFLY_COLOR";
    // 超时重锁
    public static final String TIME_PASSCODE = "TIME_PASSCODE";
    // 是否开启DIY锁屏
    public static final String OPEN_DIY_LOCKER = "OPEN_DIY_LOCKER";
    // 推荐应用
    public static final String RECMMOND_APP = "RECMMOND_APP";
    // popular app
    public static final String MENU_RECD_APP = "MENU_RECD_APP";
    // 设置壁纸
    public static final String SET_WALLPAPER = "SET_WALLPAPER";
    // 是否显示指纹提示
    public static final String IS_SHOW_FINGERPRINT_TOAST = "IS_SHOW_FINGERPRINT_TOAST";
    // 首次显示miui6开关
    public static final String MIUIV6_FIRST_SHOW = "MIUIV6_FIRST_SHOW";
    // 裁剪时显示描边
    public static final String SHOW_CROP_STROKES = "SHOW_CROP_STROKES";
    /* 主按钮是否显示new标识 */
    public static final String IS_SHOW_PRIMARY_BUTTON_SETTING_NEW_IV = "IS_SHOW_PRIMARY_BUTTON_SETTING_NEW_IV";
    public static final String IS_SHOW_PRIMARY_BUTTON_WALLPAPER_NEW_IV = "IS_SHOW_PRIMARY_BUTTON_WALLPAPER_NEW_IV";
    public static final String IS_SHOW_PRIMARY_BUTTON_STYLE_NEW_IV = "IS_SHOW_PRIMARY_BUTTON_STYLE_NEW_IV";
    public static final String IS_SHOW_PRIMARY_BUTTON_EFFECT_NEW_IV = "IS_SHOW_PRIMARY_BUTTON_EFFECT_NEW_IV";
    public static final String SHOW_NEW_STYLE_CIRCLE = "SHOW_NEW_STYLE_CIRCLE";
    public static final String SHOW_NEW_MENU = "SHOW_NEW_MENU";
    public static final String THEME_PREVIEW_UNLOCK_STYLE = "THEME_PREVIEW_UNLOCK_STYLE";
    public static final String THEME_UNLOCK_STYLE = "THEME_UNLOCK_STYLE";
    public static final String THEME_PREVIEW_LOCAL_STYLE_POSITION = "THEME_PREVIEW_LOCAL_STYLE_POSITION";
    public static final String THEME_LOCAL_STYLE_POSITION = "THEME_LOCAL_STYLE_POSITION";
    public static final String DEAL_PAPER = "deal_paper";
    /**
     * The stored key is SHOW_CROP_NOTICE, not the constant's name, so any code reading the raw
     * string must use that value.
     */
    public static final String SHOW_CROP_BACKGROUND_NOTICE = "SHOW_CROP_NOTICE";
    public static final String SHOW_NOTIFY_ACCESSIBILITY = "SHOW_NOTIFY_ACCESSIBILITY";// 是否显示辅助功能的提前进行申请
    public static final String SHOW_NOTIFY_STATUS = "SHOW_NOTIFY_STATUS";
    public static final String HAD_NOTICE_KILLER = "HAD_NOTICE_KILLER";
    /*** 上次Shuffle动画停止时间 **/
    public static final String SHUFFLE_ANIM_STOP_TIME = "SHUFFLE_ANIM_STOP_TIME";
    public static final String DIY_LOCK_SCREEN_EFFECT = "DIY_LOCK_SCREEN_EFFECT";
    //锁屏广告卡片位置
    public static final String LOCK_SCREEN_AD_CARDS_POS ="LOCK_SCREEN_AD_CARDS_POS";
    // 记录阻止广告时间
    public static final String TIME_BLOCK_ADS_DAY = "TIME_BLOCK_ADS_DAY";
    // 记录隐藏shuffle广告时间
    public static final String TIME_HIDE_SHUFFLE_AD = "TIME_HIDE_SHUFFLE_AD";
    // 加载锁屏原生广告的时间
    public static final String TIME_LOAD_LOCKSCREEN_NATIVE_AD ="TIME_LOAD_LOCKSCREEN_NATIVE_AD";
    // 上一次原生广告隐藏时间
    public static final String TIME_HIDE_NATIVE_AD  ="TIME_HIDE_NATIVE_AD";

    // polymer延迟加载广告的时间
    public static final String POLYMERAD_DELAYED_LOAD_AD ="POLYMERAD_DELAYED_LOAD_AD";


    //通知锁应用已经锁定的显示时间
    public static final String NOTIFICATION_LOCKAPP_LAST_DAY = "NOTIFICATION_LOCKAPP_LAST_TIME";
    //弹框提示锁应用已经锁定的显示时间
    public static final String DIALOG_LOCKAPP_LAST_DAY = "DIALOG_LOCKAPP_LAST_TIME";
    //     是否显示充电页面
    public static final String IS_SHOW_CHARGING_SCREEN ="IS_SHOW_CHARGING_SCREEN";

    public static final String TIME_SHOW_CHANGE_STYLE_FULLSCREEN_AD ="TIME_SHOW_CHANGE_STYLE_FULLSCREEN_AD";

    // 是否应用了主题里的风格
    public static final String IS_APPLY_THEME_STYLE = "IS_APPLY_THEME_STYLE";
    // 是否应用了主题里的壁纸
    public static final String IS_APPLY_THEME_WALLPAPER = "IS_APPLY_THEME_WALLPAPER";
    // 备份时间
    public static final String TIME_BACKUP="TIME_BACKUP";

    public static final String TIME_LAST_CLEAN ="TIME_LAST_CLEAN";

    // 锁屏图案来源
    public static final String LOCK_PATTERN_SOURCE = "LOCK_PATTERN_SOURCE";

    /**
     * Builds the key by appending the number, so position 2 reads "PATTERN_LIKE_2"; there is no
     * range check, so 7 or -1 give "PATTERN_LIKE_7" or "PATTERN_LIKE_-1", which simply return def
     * until written.
     */
    public boolean getPatternLikePref(int position, boolean def) {
        return sPrefs.getBoolean(PATTERN_LIKE_ + position, def);
    }

    public void putPatternLikePref(int position, boolean value) {
        // Each put uses a fresh editor for one key, so two puts in a row are two separate writes,
        // and a failure between them can leave only the first saved.
        SharedPreferences.Editor editPrefs = sPrefs.edit();
        editPrefs.putBoolean(PATTERN_LIKE_ + position, value);
        // commit writes synchronously and blocks the calling thread until the file is written; the
        // success flag it returns is not passed on to the caller.
        editPrefs.commit();
    }

    public int getIntPref(String key, int def) {
        // Returns def only when the key is absent; a key stored under another type, such as a
        // long, makes getInt throw ClassCastException, with no catch here.
        return sPrefs.getInt(key, def);
    }

    public void putIntPref(String key, int value) {
        SharedPreferences.Editor editPrefs = sPrefs.edit();
        editPrefs.putInt(key, value);
        editPrefs.commit();
    }

    /**
     * The catch makes this getter tolerate type mismatches: after putIntPref(k, 5), getLongPref(k,
     * 0L) throws ClassCastException inside getLong, the trace is logged, and 0L comes back.
     */
    public long getLongPref(String key, long def) {
        try {
            // def is overwritten only when getLong succeeds, so on any exception the caller's
            // default is what returns.
            def = sPrefs.getLong(key, def);
        } catch (Exception e) {
            LogWrapper.e(TAG, e.getStackTrace());
        }
        return def;
    }

    public void putLongPref(String key, long value) {
        SharedPreferences.Editor editPrefs = sPrefs.edit();
        editPrefs.putLong(key, value);
        editPrefs.commit();
    }

    public boolean getBooleanPref(String key, boolean def) {
        // Throws ClassCastException, not def, when the key holds a non-boolean value.
        return sPrefs.getBoolean(key, def);
    }

    public void putBooleanPref(String key, boolean value) {
        SharedPreferences.Editor editPrefs = sPrefs.edit();
        editPrefs.putBoolean(key, value);
        editPrefs.commit();
    }

    /**
     * Putting a null value removes the key, so a later getStringPref returns its default.
     */
    public void putStringPref(String key, String value) {
        SharedPreferences.Editor editPrefs = sPrefs.edit();
        editPrefs.putString(key, value);
        editPrefs.commit();
    }

    public String getStringPref(String key, String def) {
        // With a null def, a missing key returns null, so callers passing null must handle it.
        return sPrefs.getString(key, def);
    }

    public float getFloatPref(String key, float def) {
        // No type catch here either: a key holding an int throws rather than being widened to
        // float.
        return sPrefs.getFloat(key, def);
    }

    public void putFloatPref(String key, float value) {
        SharedPreferences.Editor editPrefs = sPrefs.edit();
        editPrefs.putFloat(key, value);
        editPrefs.commit();
    }
}
