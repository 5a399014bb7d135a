/*
 * Supplies the digit and colon drawables used to draw a clock from images. A caller splits the
 * time into single digits and asks for one drawable per digit, with the colon fetched separately.
 */
package com.jalrilio.applock.ads.battery.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.jalrilio.applock.R;

public class WeatherClock {
    public static Drawable getClockColonIcon(Context mContext) {
        return mContext.getResources().getDrawable(R.drawable.battery_clock_colon);
    }

    /**
     * Only single digits 0 to 9 map to their own image, so a caller must split a value such as 12
     * into 1 and 2 first.
     */
    public static Drawable getClockNumberIcon(Context mContext, int num) {
        Drawable resultDrawable = null;

        switch (num) {
            case 0:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_0);
                break;
            case 1:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_1);
                break;
            case 2:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_2);
                break;
            case 3:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_3);
                break;
            case 4:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_4);
                break;
            case 5:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_5);
                break;
            case 6:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_6);
                break;
            case 7:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_7);
                break;
            case 8:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_8);
                break;
            case 9:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_9);
                break;
            // Negative or multi-digit input falls back to the zero image instead of failing, so 12
            // here shows as 0.
            default:
                resultDrawable = mContext.getResources().getDrawable(R.drawable.battery_clock_number_0);
        }

        return resultDrawable;
    }
}
