/*
 * A card with Wi-Fi and Bluetooth toggles whose flags are stored in AppLockerPreference. An icon
 * shows "app_prevent" when its flag is set and "app_unprevent" when it is clear. When
 * AppLockService is not running, both show "app_unprevent_enable" and clicks do nothing. Whether
 * the service is running is read only once, when the card is built, so later starts or stops are
 * not reflected until a new card is built. Building the card while the service runs also removes
 * the two package installer entries from the app database.
 */
package com.jalrilio.applock.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.ViewUtils;

@SuppressLint("NewApi")
public class FunctionCard extends BaseCard implements View.OnClickListener {

    private LinearLayout mMainView;
    private RelativeLayout mWifiLayout;
    private RelativeLayout mBluetoothLayout;
    private ImageView mWifiIV;
    private ImageView mBluetoothIV;

    private LockAppDbManager mAppDbManager;
    private boolean isService;
    private AppLockerPreference mAppLockerPreference;

    /**
     * Package names deleted from the app database each time the card is built while the service
     * runs.
     */
    public static final String PACKAGE_NAME_PACKAGE_INSTALLER = "com.android.packageinstaller";
    public static final String PACKAGE_NAME_PACKAGE_INSTALLER_2 = "com.google.android.packageinstaller";

    public FunctionCard(Context context) {
        super(context);
    }

    @Override
    public void buildCardView() {
        if(mMainView == null){
            mMainView = (LinearLayout)mInflater.inflate(ResourceUtil.getLayoutId(mContext, "app_card_function"), null);
            mWifiLayout = (RelativeLayout)mMainView.findViewById(ResourceUtil.getId(mContext, "wifi_layout"));
            mBluetoothLayout = (RelativeLayout)mMainView.findViewById(ResourceUtil.getId(mContext, "bluetooth_layout"));
            mWifiIV = (ImageView)mMainView.findViewById(ResourceUtil.getId(mContext, "wifi_switch_iv"));
            mBluetoothIV = (ImageView)mMainView.findViewById(ResourceUtil.getId(mContext, "bluetooth_switch_iv"));
            // Read once here and reused by onClick.
            isService = AppLockService.isRunning(mContext);
            mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
            mAppDbManager = LockAppDbManager.getInstace();

            mWifiLayout.setOnClickListener(this);
            mBluetoothLayout.setOnClickListener(this);

            // With the service stopped, both icons show the enable-style drawable, and onClick
            // ignores clicks because it checks the same flag.
            if(!isService) {
                ViewUtils.setBackground(mWifiIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_unprevent_enable")));
                ViewUtils.setBackground(mBluetoothIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_unprevent_enable")));
            }
            if(isService && mAppLockerPreference != null){
                if(mAppLockerPreference.isInWifiEnabled()){
                    ViewUtils.setBackground(mWifiIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_prevent")));
                }else{
                    ViewUtils.setBackground(mWifiIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_unprevent")));
                }
                if(mAppLockerPreference.isInBluetoothEnabled()){
                    ViewUtils.setBackground(mBluetoothIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_prevent")));
                }else{
                    ViewUtils.setBackground(mBluetoothIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_unprevent")));
                }

                // This runs on every build while the service runs. Failures are only printed, and
                // since the preference is saved after the deletes, a failing delete leaves the
                // flag unset.
                try {
                    //删除db表中的PACKAGE_NAME_PACKAGE_INSTALLER和PACKAGE_NAME_PACKAGE_INSTALLER_2，同时sp中的key设为true
                    mAppDbManager.deleteApp(mContext, PACKAGE_NAME_PACKAGE_INSTALLER);
                    mAppDbManager.deleteApp(mContext, PACKAGE_NAME_PACKAGE_INSTALLER_2);
                    mAppLockerPreference.saveInsertPackageInstallerEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    @Override
    public View getCardView() {
        return mMainView;
    }

    @Override
    public void onClick(View v) {

        // The cases use R.id constants, while the views were found by name through ResourceUtil,
        // so both must resolve to the same ids.
        switch(v.getId()){
            case R.id.wifi_layout:

                if(isService && mAppLockerPreference != null){
                    // The icon and event are chosen from the old value, which is then saved
                    // inverted. For example, stored false fires "b9yfbz", shows "app_prevent" and
                    // saves true.
                    if(!mAppLockerPreference.isInWifiEnabled()){
                        AdjustEvent event = new AdjustEvent("b9yfbz");
                        Adjust.trackEvent(event);
                        ViewUtils.setBackground(mWifiIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_prevent")));

                    }else{
                        AdjustEvent event = new AdjustEvent("wsoo9a");
                        Adjust.trackEvent(event);
                        ViewUtils.setBackground(mWifiIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_unprevent")));

                    }
                    // The preference is read again to invert it; nothing changes it in between, so
                    // the icon and the stored value agree.
                    mAppLockerPreference.saveInWifiEnabled(mAppLockerPreference.isInWifiEnabled()?false:true);
                }
                break;
            case R.id.bluetooth_layout:
                if(isService && mAppLockerPreference != null){
                    // Same pattern for Bluetooth: "f2kcr0" when it turns on, "esvdxv" when it
                    // turns off, then the inverted value is saved.
                    if(!mAppLockerPreference.isInBluetoothEnabled()){
                        AdjustEvent event = new AdjustEvent("f2kcr0");
                        Adjust.trackEvent(event);
                        ViewUtils.setBackground(mBluetoothIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_prevent")));

                    }else{
                        AdjustEvent event = new AdjustEvent("esvdxv");
                        Adjust.trackEvent(event);
                        ViewUtils.setBackground(mBluetoothIV, mContext.getResources().getDrawable(ResourceUtil.getDrawableId(mContext, "app_unprevent")));

                    }
                    mAppLockerPreference.saveInBluetoothEnabled(mAppLockerPreference.isInBluetoothEnabled()?false : true);
                }
                break;
        }
    }
}
