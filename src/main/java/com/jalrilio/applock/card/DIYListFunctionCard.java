/*
 * A card with two toggles, random keyboard and wallpaper blur, each stored in AppLockerPreference
 * and reported as an Adjust event when it changes. Either the switch or its whole row can flip a
 * setting. A row click saves the flipped value first and then sets the switch. The switch listener
 * then finds the value already saved and returns, so each change is tracked and saved once.
 */
package com.jalrilio.applock.card;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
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

public class DIYListFunctionCard extends BaseCard implements View.OnClickListener {

    private LinearLayout mMainView;

    private RelativeLayout mRandomLayout;
    private RelativeLayout mWallpaperBlurLayout;

    private SwitchCompat mRandomSwitch;
    private SwitchCompat mWallpaperBlurSwitch;

    private boolean isService;

    private LockAppDbManager mAppDbManager;
    private AppLockerPreference mAppLockerPreference;

    public DIYListFunctionCard(Context context) {
        super(context);
    }

    @Override
    public void buildCardView() {
        if(mMainView == null){
            mAppDbManager = LockAppDbManager.getInstace();
            isService = AppLockService.isRunning(mContext);
            // Preferences are read through the application context rather than the card's context.
            mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
            mMainView = (LinearLayout)mInflater.inflate(ResourceUtil.getLayoutId(mContext, "app_card_diy_list_function"), null);
            mRandomLayout = (RelativeLayout)mMainView.findViewById(ResourceUtil.getId(mContext, "diy_list_random_layout"));
            mWallpaperBlurLayout = (RelativeLayout)mMainView.findViewById(ResourceUtil.getId(mContext, "diy_list_wallpaper_blur_layout"));
            mRandomSwitch = (SwitchCompat)mMainView.findViewById(ResourceUtil.getId(mContext, "random_switch"));
            // The initial state is set before the listener is attached, so it neither fires an
            // event nor saves anything.
            mRandomSwitch.setChecked(mAppLockerPreference.isRandomKeyboard());
            mRandomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Returns when the new state already matches the stored value; this is what
                    // stops a row click from being counted twice.
                    if(isChecked == mAppLockerPreference.isRandomKeyboard()) return;
                    // Each state has its own event token, and the row click uses the same pair.
                    AdjustEvent event = new AdjustEvent(isChecked? "6116ib" : "cb5pja");
                    Adjust.trackEvent(event);
                    mAppLockerPreference.saveRandomKeyboard(isChecked);
                }
            });
            mWallpaperBlurSwitch = (SwitchCompat)mMainView.findViewById(ResourceUtil.getId(mContext, "wallpaper_blur_switch"));
            // As with the random switch, the state is set before the listener so that setting it
            // has no effect.
            mWallpaperBlurSwitch.setChecked(mAppLockerPreference.isWallpaperBlur());
            mWallpaperBlurSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked == mAppLockerPreference.isWallpaperBlur()) return;
                    AdjustEvent event = new AdjustEvent(isChecked? "wj4oju" : "6ofdib");
                    Adjust.trackEvent(event);
                    mAppLockerPreference.saveWallpaperBlur(isChecked);
                }
            });

            // The rows take clicks as well, so tapping anywhere on a row flips its setting.
            mRandomLayout.setOnClickListener(this);
            mWallpaperBlurLayout.setOnClickListener(this);
        }
    }

    @Override
    public View getCardView() {
        return mMainView;
    }

    @Override
    public void onClick(View v) {
        // The cases use R.id constants, while the views were found by name through ResourceUtil.
        // Both must resolve to the same ids, or no case matches.
        switch(v.getId()){
            case R.id.diy_list_random_layout:
                if(mAppLockerPreference != null){
                    // Flips the stored value; for example, stored false becomes true, fires
                    // "6116ib", saves true, then checks the switch.
                    boolean isRandomValue = !mAppLockerPreference.isRandomKeyboard();
                    AdjustEvent event = new AdjustEvent(isRandomValue? "6116ib" : "cb5pja");
                    Adjust.trackEvent(event);
                    mAppLockerPreference.saveRandomKeyboard(isRandomValue);
                    if(mRandomSwitch != null){
                        // setChecked calls the listener above when the state changes, which finds
                        // the value already saved and does nothing more.
                        mRandomSwitch.setChecked(isRandomValue);
                    }
                }
                break;
            case R.id.diy_list_wallpaper_blur_layout:
                if(mAppLockerPreference != null){
                    // Same flow for blur: stored false becomes true, fires "wj4oju", saves it and
                    // then checks the switch.
                    boolean isWallpaperBlurValue = !mAppLockerPreference.isWallpaperBlur();
                    AdjustEvent event = new AdjustEvent(isWallpaperBlurValue? "wj4oju" : "6ofdib");
                    Adjust.trackEvent(event);
                    mAppLockerPreference.saveWallpaperBlur(isWallpaperBlurValue);
                    if(mWallpaperBlurSwitch != null){
                        mWallpaperBlurSwitch.setChecked(isWallpaperBlurValue);
                    }
                }
                break;
        }
    }
}
