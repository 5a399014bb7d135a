/*
 * Turns a remote JSON configuration object into a set of feature and ad switches plus a version
 * code, then either stores the switches in shared preferences or compares the version code with
 * the stored one. The constructor parses every field and records success in mIsOK, and both
 * saveSettings and shouldUpdateVersion check that flag and write nothing after a failed parse.
 * shouldUpdateVersion puts a newer code in UPDATE_VERSION_CODE_TEMP, and UpdateReceiver later
 * copies it into UPDATE_VERSION_CODE.
 */
package com.jalrilio.applock.update;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.LogWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateEntry {

    private static final String TAG = UpdateEntry.class.getSimpleName();

    /**
     * Preference store obtained in the constructor; every preference read and write in this class
     * goes through it.
     */
    private BasedSharedPref mBasedSp;

    public static final String ACTION_UPDATE_VERSION = "action_update_version";

    /**
     * UPDATE_VERSION_CODE holds the version the user has already been told about, while the _TEMP
     * key holds a newer code waiting to be confirmed, which UpdateReceiver copies across.
     */
    public static final String UPDATE_VERSION_CODE = "update_version_code";
    public static final String UPDATE_VERSION_CODE_TEMP = "update_version_code_temp";

    /**
     * Set false when a newer version is staged, and true when the stored version is current or
     * when UpdateReceiver handles the update action.
     */
    public static final String UPDATE_VERSION_VERIFIED = "update_version_verified";

    /**
     * Each KEY_ constant is both the JSON field name read in the constructor and the preference
     * key written in saveSettings, so renaming one changes both the expected response and where
     * the value is stored.
     */
    public static final String KEY_SHOW_NATIVE_AD = "show_native_ad";
    public static final String KEY_SHOW_LOCK_APP_DIALOG = "show_lock_app_dialog";
    public static final String KEY_IS_REMEMBER_AD_CARD_POS = "ad_remember_cards_pos";
    public static final String KEY_SHOW_SHUFFLE_AD = "show_shuffle_ad";

    public static final String KEY_AUTO_BLOCK = "auto_block";
    public static final String KEY_SHOW_APPTAB_NATIVE_AD = "show_apptab_native_ad";
    public static final String KEY_SHOW_STYLE_APPLY_AD = "show_style_apply_ad";

    public static final String KEY_SHOW_CHARGE_SCREEN_AD = "show_charge_screen_ad";
    public static final String KEY_SHOW_WALLPAPER_APPLY_AD = "show_wallpaper_apply_ad";
    public static final String KEY_SHOW_SHUFFLE_WALLPAPER_AD = "show_shuffle_wallpaper_ad";
    public static final String KEY_SHOW_CHANGE_STYLE_FULLSCREEN_AD = "show_change_style_fullscreen_ad";
    public static final String KEY_SHOW_CHARGE_SCREEN_SETTING = "show_charge_screen_setting";
    public static final String KEY_SHOW_SCREEN_HOT_WORDS = "show_screen_hot_words";
    public static final String KEY_SHOW_FLOAT_ICON = "show_float_icon";

    /**
     * Strategy values are copied as plain ints from the response to preferences; this class gives
     * them no further meaning.
     */
    public static final String KEY_CHARGE_AD_STRATEGY = "charge_screen_ad_strategy";
    public static final String KEY_SHUFFLE_AD_STRATEGY = "shuffle_ad_strategy";
    public static final String KEY_CHANGE_STYLE_FULLSCREEN_AD_STRATEGY = "change_style_fullscreen_ad_strategy";
    public static final String KEY_LOCKSCREEN_AD_SHOW_STRATEGY = "lockscreen_ad_show_strategy";

    public static final String KEY_VERSION_LAST_RECORD_TIME = "key_last_record_time";
    public static final String KEY_CHARGE_AD_LAST_CLICK_TIME = "charge_ad_last_click_time";

    /**
     * Both spans equal one day in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, which fits in
     * int arithmetic before it is widened to long.
     */
    public static final long VERSION_CHECK_STALE_TIME = 1000 * 60 * 60 * 24;
    public static final long CHARGE_AD_CLICK_STALE_TIME = 1000 * 60 * 60 * 24;

    /**
     * True only when the constructor finished without a JSONException; it gates both saveSettings
     * and shouldUpdateVersion.
     */
    protected boolean mIsOK;

    /**
     * Stays 0 when the response has no version field, so shouldUpdateVersion then reports no
     * update against any non-negative stored code.
     */
    public long updateVersionCode;
    private boolean isShowNativeAd;
    private boolean isShowLockAppDialog;
    private boolean isRememberADCardsPos;
    private boolean isShowShuffleAd;

    private boolean isAutoBlock;

    private boolean isShowApptabNativeAd;
    private boolean isShowStyleApplyAd;

    private boolean isShowChargeScreenAd;
    private boolean isShowWallpaperApplyAd;
    private boolean isShowShuffleWallpaperAd;
    private boolean isShowChangeStyleFullscreenAd;
    private boolean isShowChargeScreenSetting;
    private boolean isShowScreenHotWords;
    private boolean isShowFloatIcon;

    private int mChargeAdStrategy;
    private int mShuffleAdStrategy;
    private int mChangeStyleFullscreenAdStrategy;
    private int mLockscreenAdShowStrategy;

    /**
     * Reads each field only if its key is present, so a missing key leaves its boolean false or
     * its int 0. A value of the wrong type throws JSONException, which skips the remaining reads
     * and marks the entry failed. Fields read before the throw keep their values, but saveSettings
     * will not write them.
     */
    public UpdateEntry(JSONObject jsonObject) {
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        try {

            if (jsonObject.has(KEY_SHOW_NATIVE_AD)) {
                isShowNativeAd = jsonObject.getBoolean(KEY_SHOW_NATIVE_AD);
            }

            if (jsonObject.has(KEY_SHOW_LOCK_APP_DIALOG)) {
                isShowLockAppDialog = jsonObject.getBoolean(KEY_SHOW_LOCK_APP_DIALOG);
            }

            if (jsonObject.has(KEY_IS_REMEMBER_AD_CARD_POS)) {
                isRememberADCardsPos = jsonObject.getBoolean(KEY_IS_REMEMBER_AD_CARD_POS);
            }

            if (jsonObject.has(UPDATE_VERSION_CODE)) {
                updateVersionCode = jsonObject.getLong(UPDATE_VERSION_CODE);
            }

            if (jsonObject.has(KEY_SHOW_SHUFFLE_AD)) {
                isShowShuffleAd = jsonObject.getBoolean(KEY_SHOW_SHUFFLE_AD);
            }

            if (jsonObject.has(KEY_AUTO_BLOCK)) {
                isAutoBlock = jsonObject.getBoolean(KEY_AUTO_BLOCK);
            }

            if (jsonObject.has(KEY_SHOW_APPTAB_NATIVE_AD)) {
                isShowApptabNativeAd = jsonObject.getBoolean(KEY_SHOW_APPTAB_NATIVE_AD);
            }

            if (jsonObject.has(KEY_SHOW_STYLE_APPLY_AD)) {
                isShowStyleApplyAd = jsonObject.getBoolean(KEY_SHOW_STYLE_APPLY_AD);
            }

            if (jsonObject.has(KEY_SHOW_CHARGE_SCREEN_AD)) {
                isShowChargeScreenAd = jsonObject.getBoolean(KEY_SHOW_CHARGE_SCREEN_AD);
            }

            if (jsonObject.has(KEY_SHOW_WALLPAPER_APPLY_AD)) {
                isShowWallpaperApplyAd = jsonObject.getBoolean(KEY_SHOW_WALLPAPER_APPLY_AD);
            }

            if (jsonObject.has(KEY_SHOW_SHUFFLE_WALLPAPER_AD)) {
                isShowShuffleWallpaperAd = jsonObject.getBoolean(KEY_SHOW_SHUFFLE_WALLPAPER_AD);
            }

            if (jsonObject.has(KEY_SHOW_CHANGE_STYLE_FULLSCREEN_AD)) {
                isShowChangeStyleFullscreenAd = jsonObject.getBoolean(KEY_SHOW_CHANGE_STYLE_FULLSCREEN_AD);
            }

            if (jsonObject.has(KEY_SHOW_CHARGE_SCREEN_SETTING)) {
                isShowChargeScreenSetting = jsonObject.getBoolean(KEY_SHOW_CHARGE_SCREEN_SETTING);
            }

            if (jsonObject.has(KEY_SHOW_SCREEN_HOT_WORDS)) {
                isShowScreenHotWords = jsonObject.getBoolean(KEY_SHOW_SCREEN_HOT_WORDS);
            }

            if (jsonObject.has(KEY_SHOW_FLOAT_ICON)) {
                isShowFloatIcon = jsonObject.getBoolean(KEY_SHOW_FLOAT_ICON);
            }

            if (jsonObject.has(KEY_CHARGE_AD_STRATEGY)) {
                mChargeAdStrategy = jsonObject.getInt(KEY_CHARGE_AD_STRATEGY);
            }

            if (jsonObject.has(KEY_SHUFFLE_AD_STRATEGY)) {
                mShuffleAdStrategy = jsonObject.getInt(KEY_SHUFFLE_AD_STRATEGY);
            }

            if (jsonObject.has(KEY_CHANGE_STYLE_FULLSCREEN_AD_STRATEGY)) {
                mChangeStyleFullscreenAdStrategy = jsonObject.getInt(KEY_CHANGE_STYLE_FULLSCREEN_AD_STRATEGY);
            }

            if (jsonObject.has(KEY_LOCKSCREEN_AD_SHOW_STRATEGY)) {
                mLockscreenAdShowStrategy = jsonObject.getInt(KEY_LOCKSCREEN_AD_SHOW_STRATEGY);
            }

            LogWrapper.e(TAG, jsonObject);

            // Reached only when every present key parsed; a throw anywhere above skips this line.
            mIsOK = true;
        } catch (JSONException e) {
            mIsOK = false;
            e.printStackTrace();
        }
    }

    /**
     * Writes all eighteen values, not just the ones present in the JSON, so a key missing from the
     * response overwrites its stored preference with false or 0. Returns mIsOK, so after a failed
     * parse nothing is written and the result is false.
     */
    public boolean saveSettings() {

        if (mIsOK) {
            mBasedSp.putBooleanPref(KEY_SHOW_NATIVE_AD,isShowNativeAd);
            mBasedSp.putBooleanPref(KEY_SHOW_LOCK_APP_DIALOG, isShowLockAppDialog);
            mBasedSp.putBooleanPref(KEY_IS_REMEMBER_AD_CARD_POS, isRememberADCardsPos);
            mBasedSp.putBooleanPref(KEY_SHOW_SHUFFLE_AD,isShowShuffleAd);
            mBasedSp.putBooleanPref(KEY_AUTO_BLOCK, isAutoBlock);
            mBasedSp.putBooleanPref(KEY_SHOW_APPTAB_NATIVE_AD,isShowApptabNativeAd);
            mBasedSp.putBooleanPref(KEY_SHOW_STYLE_APPLY_AD, isShowStyleApplyAd);
            mBasedSp.putBooleanPref(KEY_SHOW_CHARGE_SCREEN_AD, isShowChargeScreenAd);
            mBasedSp.putBooleanPref(KEY_SHOW_WALLPAPER_APPLY_AD,isShowWallpaperApplyAd);
            mBasedSp.putBooleanPref(KEY_SHOW_SHUFFLE_WALLPAPER_AD, isShowShuffleWallpaperAd);
            mBasedSp.putBooleanPref(KEY_SHOW_CHANGE_STYLE_FULLSCREEN_AD,isShowChangeStyleFullscreenAd);
            mBasedSp.putBooleanPref(KEY_SHOW_CHARGE_SCREEN_SETTING, isShowChargeScreenSetting);
            mBasedSp.putBooleanPref(KEY_SHOW_SCREEN_HOT_WORDS,isShowScreenHotWords);
            mBasedSp.putBooleanPref(KEY_SHOW_FLOAT_ICON, isShowFloatIcon);

            mBasedSp.putIntPref(KEY_CHARGE_AD_STRATEGY, mChargeAdStrategy);
            mBasedSp.putIntPref(KEY_SHUFFLE_AD_STRATEGY, mShuffleAdStrategy);
            mBasedSp.putIntPref(KEY_CHANGE_STYLE_FULLSCREEN_AD_STRATEGY, mChangeStyleFullscreenAdStrategy);
            mBasedSp.putIntPref(KEY_LOCKSCREEN_AD_SHOW_STRATEGY, mLockscreenAdShowStrategy);
        }
        return mIsOK;
    }

    /**
     * Compares the stored version (154 when none is stored) with the server's code. Example:
     * stored 154, server 160 gives true, stages 160 in the TEMP key and clears VERIFIED.
     * UPDATE_VERSION_CODE itself is left unchanged until UpdateReceiver confirms, so later calls
     * keep returning true. If the server sends 154 or lower, the method returns false and sets
     * VERIFIED. After a failed parse it returns false and writes nothing.
     */
    public boolean shouldUpdateVersion() {
        boolean publishNotification;

        if (mIsOK) {
            long verifiedVersion = mBasedSp.getLongPref(UPDATE_VERSION_CODE, 154);
            LogWrapper.d(TAG,"verifiedVersion="+verifiedVersion+",updateVersionCode="+updateVersionCode);
            if (verifiedVersion < updateVersionCode) {
                publishNotification = true;
                LogWrapper.d(TAG,"put verified false");
                mBasedSp.putLongPref(UPDATE_VERSION_CODE_TEMP, updateVersionCode);
                mBasedSp.putBooleanPref(UPDATE_VERSION_VERIFIED, false);
            } else {
                publishNotification = false;
                LogWrapper.d(TAG,"put verified true");
                mBasedSp.putBooleanPref(UPDATE_VERSION_VERIFIED,true);
            }
        } else {
            publishNotification = false;
        }
        return publishNotification;
    }
}
