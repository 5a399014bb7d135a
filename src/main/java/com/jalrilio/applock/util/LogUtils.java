package com.jalrilio.applock.util;

/**
 * Upper-case logging helpers of the list and package code; they log through {@link LogWrapper}.
 */
public class LogUtils {

    public static void LOGE(String tag, String msg) {
        LogWrapper.e(tag, msg);
    }

    public static void LOGI(String tag, String msg) {
        LogWrapper.i(tag, msg);
    }
}
