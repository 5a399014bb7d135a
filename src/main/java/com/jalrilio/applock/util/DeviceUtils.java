package com.jalrilio.applock.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.util.UUID;

/**
 * Facts about the device: language, country, an id, and the fingerprint sensor.
 */
public class DeviceUtils {

    public static boolean isEN() {
        return Env.isEnglish();
    }

    public static String getLocaleLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getCountryISOCode(Context context) {
        return Utils.getCountryISOCode(context);
    }

    /** A stable id of this device, made from its Android id. */
    public static String getDeviceUUID(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = Build.SERIAL;
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString();
    }

    /**
     * Fingerprint unlock goes through the Samsung Pass SDK, so it needs a Samsung device with a
     * fingerprint sensor.
     */
    public static boolean isSupportedFingerprint(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER)
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT);
    }
}
