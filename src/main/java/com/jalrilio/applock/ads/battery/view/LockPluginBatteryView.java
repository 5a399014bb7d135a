/*
 * Compound battery indicator that shows a level icon, a charging marker and a percentage text. On
 * attach it draws the last level and status saved in shared preferences. Later readings arrive
 * through updateView(BatteryData), which redraws only on change. Size and colour setters change
 * its children after inflation.
 */
package com.jalrilio.applock.ads.battery.view;

import android.content.Context;
import android.os.BatteryManager;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ads.battery.utils.BatteryData;
import com.jalrilio.applock.ads.hotwords.GlobalSize;
import com.jalrilio.applock.constants.Constant;
import com.jalrilio.applock.sharedpref.BatterySharedPref;

public class LockPluginBatteryView extends RelativeLayout {
    private BatterySharedPref mBatterySp;
    private ImageView mBatteryImage;
    private int mBatteryLevel;
    private TextView mBatteryText;
    private int mBatteryStatus;
    private ImageView mBatteryStatusImage;
    private Context mContext;
    private GlobalSize mGlobalSize;

    public LockPluginBatteryView(Context context) {
        this(context, null);
    }

    /**
     * The application context is kept instead of the given one, and both singletons are fetched
     * once here.
     */
    public LockPluginBatteryView(Context context, AttributeSet attribute) {
        super(context, attribute);
        mContext = context.getApplicationContext();
        mBatterySp = BatterySharedPref.getInstance(mContext);
        mGlobalSize = GlobalSize.getInstance();
    }

    /**
     * The child ids must exist in the inflated layout; without them the fields stay null and every
     * setter and updateView would throw.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBatteryImage = (ImageView) findViewById(R.id.battery_image);
        mBatteryStatusImage = (ImageView) findViewById(R.id.battery_charg_stat);
        mBatteryText = (TextView) findViewById(R.id.battery_text);
    }

    /**
     * Saved values give a picture before any live reading; status default 1 is BatteryManager's
     * unknown status, so the charging marker starts hidden.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mBatteryLevel = mBatterySp.getIntPref(BatterySharedPref.BATTERY_LEVEL, 40);
        mBatteryStatus = mBatterySp.getIntPref(BatterySharedPref.BATTERY_STATUS, 1);
        updateView();
    }

    public void setTextsize(float f) {
        mBatteryText.setTextSize(f);
    }

    /**
     * The colour also tints the level image, so icon and text always match.
     */
    public void setTextColor(int textContentColor) {
        mBatteryImage.setColorFilter(textContentColor);
        mBatteryText.setTextColor(textContentColor);
    }

    /**
     * The size is truncated before scaling: 10.7 gives 20x60 on screens with density of at least 2
     * and 10x30 otherwise. The new layout params carry no rules or margins from the layout file.
     */
    public void setImagesize(float f) {
        int nImageWidth;
        int nImageHeight;
        if (mGlobalSize.sDensity >= 2.0f) {
            nImageWidth = ((int) f) * 2;
            nImageHeight = ((int) f) * 6;
        } else {
            nImageWidth = ((int) f) * 1;
            nImageHeight = ((int) f) * 3;
        }
        mBatteryImage.setLayoutParams(new RelativeLayout.LayoutParams(nImageWidth, nImageHeight));
        mBatteryStatusImage.setLayoutParams(new RelativeLayout.LayoutParams(nImageWidth, nImageHeight));
    }

    public void updateView() {
        // Thresholds are checked in ascending order, so the first one the level does not exceed
        // picks the icon, and anything above XH gets the fullest image.
        if (mBatteryLevel <= Constant.BATTERY_LEVEL_L) {
            mBatteryImage.setImageResource(R.drawable.battery_low);
        } else if (mBatteryLevel <= Constant.BATTERY_LEVEL_M) {
            mBatteryImage.setImageResource(R.drawable.battery_level_m);
        } else if (mBatteryLevel <= Constant.BATTERY_LEVEL_H) {
            mBatteryImage.setImageResource(R.drawable.battery_level_h);
        } else if (mBatteryLevel <= Constant.BATTERY_LEVEL_XH) {
            mBatteryImage.setImageResource(R.drawable.battery_level_xh);
        } else {
            mBatteryImage.setImageResource(R.drawable.battery_level_xxh);
        }

        if (mBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            mBatteryStatusImage.setVisibility(VISIBLE);
        } else {
            // INVISIBLE keeps the marker's space, so the text does not shift when charging starts
            // or stops.
            mBatteryStatusImage.setVisibility(INVISIBLE);
        }
        mBatteryText.setText(mBatteryLevel + "%");
    }

    public void updateView(BatteryData batteryData) {
        // Only status and level are compared; other BatteryData fields never trigger a redraw, and
        // the new values are not written back to preferences.
        if (!(mBatteryStatus == batteryData.status && mBatteryLevel == batteryData.level)) {
            mBatteryStatus = batteryData.status;
            mBatteryLevel = batteryData.level;
            updateView();
        }
    }
}
