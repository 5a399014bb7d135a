/*
 * Builds the home tab of the lock app as a vertical stack of cards, and keeps it in step with
 * usage-access permission and with whether the lock service is running. onCreate registers a
 * receiver for SHOW_ACTION when usage access is missing and reads the native-ad flag.
 * onViewCreated finds the card container, runs the once-a-day update check and then adds the
 * cards. onStart schedules the permission dialog through mHandler, onResume toggles the service
 * banner and rebuilds the cards when AppConfig.IS_RESET_APP_CARD is set, and onStop restarts a
 * running service when IS_LOCK_APP is set. The IS_LOCK_APP preference is the shared flag: the
 * banner, the dialog button and onTouch set it, and resetAppCard clears it once the cards are
 * rebuilt.
 */
package com.jalrilio.applock.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.card.AdCard;
import com.jalrilio.applock.card.FingerprintCard;
import com.jalrilio.applock.card.FunctionCard;
import com.jalrilio.applock.card.LockedAppsCard;
import com.jalrilio.applock.card.RateCard;
import com.jalrilio.applock.card.RecommendLockCard;
import com.jalrilio.applock.card.ShareCard;
import com.jalrilio.applock.card.UpdateCard;
import com.jalrilio.applock.receiver.ShowUsagePermissionReceiver;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.widget.HomePageLayout;
import com.jalrilio.applock.update.UpdateManager;
import com.jalrilio.applock.update.UpdateService;
import com.jalrilio.applock.util.AlarmManagerUtil;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.DeviceUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.ResourceUtil;

/**
 * Registers itself on its own AppLockService instance in onCreate and detaches in onDestroy. It is
 * also the touch listener of the service banner.
 */
public class APPFragment extends Fragment implements AppLockService.LockServiceChangedListener,View.OnTouchListener{
    private static final String TAG = APPFragment.class.getSimpleName();

    private static final int CARD_LOCKED_APPS_INDEX = 2;

    private static final int CARD_RECOMMEND_LOCK_INDEX = 3;
    /**
     * Action sent by openUsageAccess and matched by the filter registered in onCreate. Both must
     * use this same string for the receiver to fire.
     */
    private static final String SHOW_ACTION = "com.jalrilio.applock.showPermissionReceiver";


    /**
     * Holds the most recent usage-access dialog. showOpenPermission replaces it on each call, and
     * onResume dismisses it once access is granted.
     */
    private AlertDialog mAlertDialog;
    /**
     * Application context taken in onAttach, so it outlives the activity. The receiver
     * registration, its removal and the delayed broadcast all go through it.
     */
    private Context mContext;
    /** Holds only the usage-access prompt that onStart posts and onStop withdraws. */
    private final Handler mHandler = new Handler();

    private FingerprintCard mFingerprintCard;
    private ShareCard mShareCard;
    private LockedAppsCard mLockedAppsCard;
    private RecommendLockCard mRecommendLockCard;
    private FunctionCard mFunctionCard;
    private RateCard mRateCard;
    private UpdateCard mUpdateCard;
    private AdCard mAdCard;

    private HomePageLayout mCardsContainer;

    private View mFingerprintCardView;
    private View mShareCardView;
    private View mUpdateCardView;
    private View mLockedAppsCardView;
    private View mRecommendLockCardView;
    private View mFunctionCardView;
    private View mRateCardView;
    private View mAdCardView;
    private CardView mServiceEnabledCardView;
    private AppLockService mAppLockService;



    /**
     * These flags are recomputed in onStart, onResume and onDestroy rather than cached, because
     * the user can grant access in Settings while the fragment is stopped.
     */
    private boolean isAfterSdk21,isOpenPermission,isService;
    private BasedSharedPref mBasedSp;
    private AppLockerPreference mAppLockerPreference;

    /**
     * Non-null only when onCreate registered it. onDestroy unregisters it and sets it back to
     * null, so a receiver that was never registered is never unregistered.
     */
    private ShowUsagePermissionReceiver showReceiver;
    /**
     * Read once in onCreate from show_apptab_native_ad. It decides whether the ad card is added
     * and removed on reset, and whether the shared ad view is released in onDestroy.
     */
    private boolean isShowApptabNativeAd;

    public static APPFragment newInstance() {
        APPFragment fragment = new APPFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            mContext = activity.getApplicationContext();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppLockService = new AppLockService();
        mAppLockService.setChangedListener(this);

        // The receiver is registered only while usage access is missing; otherwise showReceiver
        // stays null, which onDestroy relies on.
        if (!ComUtils.isStatAccessPermisionSet(mContext)) {
            //Register the receiver dynamically
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(SHOW_ACTION);
            showReceiver = new ShowUsagePermissionReceiver();
            mContext.registerReceiver(showReceiver, intentFilter);
        }
        mBasedSp=BasedSharedPref.getInstance(LockApplication.getAppContext());
        mAppLockerPreference=new AppLockerPreference(LockApplication.getAppContext());
        isShowApptabNativeAd=mBasedSp.getBooleanPref("show_apptab_native_ad", false);
        //Prepare the app tab native ad when it is enabled
        if (isShowApptabNativeAd){
            // mPolymerAppTabAd is a static field shared by every fragment instance, so any native
            // view left from an earlier instance is unregistered before setPolymer runs.
            LockApplication.mPolymerAppTabAd.unregisterNativeView();
            LockApplication.mPolymerAppTabAd.setPolymer();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_app, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (null != mContext) {
            // Both views are looked up by resource name. If mContext is null because onAttach got
            // no activity, both stay null, and addCardView and onResume then skip their view work.
            mCardsContainer = (HomePageLayout) view.findViewById(ResourceUtil.getId(mContext, "card_container_ll"));
            mServiceEnabledCardView = (CardView)view.findViewById(ResourceUtil.getId(mContext,"service_enabled_layout"));
        }
        // The update check runs before addCardView because it may set AppConfig.isShowUpdateCard,
        // which decides whether the update card is added first.
        checkVersionUpdate();
        addCardView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts UpdateService when no check is recorded or the last one is at least 24 h old, and
     * records the new time. Otherwise it consults the stored update_version_verified result.
     * Example: last check at t and now t + 23 h gives 82,800,000 < 86,400,000 ms, so only the
     * stored flag is read.
     */
    private void checkVersionUpdate() {
        long lastTime = mBasedSp.getLongPref("key_last_record_time", 0);
        long currentTime = System.currentTimeMillis();
        //Check for a new version at most once a day
        if (lastTime == 0 || currentTime - lastTime >= (long) (24 * 60 * 60 * 1000)) {
            LogWrapper.d(TAG, "start service verified");
            Intent updateIntent = new Intent();
            updateIntent.setAction("action_update_version");
            updateIntent.setClass(mContext, UpdateService.class);
            mContext.startService(updateIntent);
            // The time is stored when the service is started, not when it finishes, so the next
            // start waits a full day whatever the check's outcome.
            mBasedSp.putLongPref("key_last_record_time", currentTime);
        } else {
            LogWrapper.d(TAG, "verified=" + mBasedSp.getBooleanPref("update_version_verified", true));
            // The flag defaults to true, so when no result has been stored, no notification or
            // update card is shown.
            if (!mBasedSp.getBooleanPref("update_version_verified", true)) {
                UpdateManager.showUpdateNotification(mContext);
                AppConfig.isShowUpdateCard = true;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        isAfterSdk21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        isOpenPermission = ComUtils.isStatAccessPermisionSet(mContext);
        LogWrapper.d(TAG, "isAfterSdk21 = " + isAfterSdk21 + ", isOpenPermission = " + isOpenPermission);
        // Shown 800 ms after every start while access is missing, so the dialog returns each time
        // the fragment becomes visible. onResume dismisses it once access is granted, and a stop
        // before then withdraws it.
        if (isAfterSdk21 && !isOpenPermission) {
            //Ask the user to grant usage access
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showOpenPermission();
                }
            }, 800);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume because the user comes back here from the usage-access settings
        // screen opened by the dialog.
        isOpenPermission = ComUtils.isStatAccessPermisionSet(mContext);
        if (isOpenPermission) {
            //After opening the authorization to close the dialog
            if (null != mAlertDialog && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
            }
        }

        // The banner shows only while the service is not running. Showing it also sets
        // IS_LOCK_APP, so onStop restarts the service if it is running by then.
        isService=AppLockService.isRunning(getActivity());
        if (mServiceEnabledCardView!=null){
            if (isService){
                mServiceEnabledCardView.setVisibility(View.GONE);
            }else {
                mServiceEnabledCardView.setVisibility(View.VISIBLE);
                mBasedSp.putBooleanPref("IS_LOCK_APP", true);
            }
            // The listener is attached on each resume; onTouch acts only on this view's id.
            mServiceEnabledCardView.setOnTouchListener(this);
        }

        if (mBasedSp.getBooleanPref("is_app_rate",false)&&mRateCardView!=null){
            mRateCardView.setVisibility(View.GONE);
        }
        // resetAppCard clears this flag only when it actually rebuilds, so if its conditions fail
        // the rebuild is tried again on the next resume.
        if (AppConfig.IS_RESET_APP_CARD){
            resetAppCard();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mHandler.removeCallbacksAndMessages(null);
        // Restarts only when IS_LOCK_APP was set by the banner, the dialog button or onTouch, and
        // only if the service is already running. A stopped service stays stopped.
        if(BasedSharedPref.getInstance(getActivity().getApplicationContext()).getBooleanPref("IS_LOCK_APP", false)) {
            if (AppLockService.isRunning(getActivity())) {
                AppLockService.restart(getActivity());
            }
        }
    }

    @Override
    public void onDestroy() {
        //Push a usage access reminder to the notification bar once
        isAfterSdk21 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        isOpenPermission = ComUtils.isStatAccessPermisionSet(mContext);
        if (isAfterSdk21 && !isOpenPermission) {
            boolean isShow = mBasedSp.getBooleanPref("is_show_notification", false);
            if (!isShow) {
                AlarmManagerUtil.sendUpdateBroadcast(mContext);
                mBasedSp.putBooleanPref("is_show_notification", true);
            }
        }
        // Cards that run tasks and hold sound pools are released before the container drops their
        // views.
        if (null != mLockedAppsCard) {
            mLockedAppsCard.cancleTask();
            mLockedAppsCard.releaseSoundPool();
        }
        if (null != mRecommendLockCard) {
            mRecommendLockCard.cancleTask();
            mRecommendLockCard.releaseSoundPool();
        }
        if (null != mCardsContainer) {
            mCardsContainer.removeAllViews();
        }
        //the release of receiver
        if (null != showReceiver) {
            mContext.unregisterReceiver(showReceiver);
            showReceiver = null;
        }
        //Release the listener
        if (null != mAppLockService) {
            mAppLockService.setChangedListener(null);
        }
        if (isShowApptabNativeAd){
            LockApplication.mPolymerAppTabAd.unregisterNativeView();
        }
        super.onDestroy();
    }


    /**
     * Adds cards in a fixed order: update (when flagged), fingerprint (when the device supports it
     * and fingerprint unlock is off), locked apps, recommended lock, features, then the ad card
     * when enabled. A card view is added only if getCardView returns non-null. The card and view
     * fields are overwritten on each call, which is how resetAppCard gets fresh cards after
     * removing the old views.
     */
    private void addCardView() {
        if (null != mCardsContainer && null != getActivity()) {
            mCardsContainer.setVisibility(View.VISIBLE);
            //Update card
            if (AppConfig.isShowUpdateCard) {
                mUpdateCard = new UpdateCard(getActivity());
                mUpdateCardView = mUpdateCard.getCardView();
                if (null != mUpdateCardView) {
                    mCardsContainer.addView(mUpdateCardView);
                }
            }
            //Fingerprint recognition
            if (DeviceUtils.isSupportedFingerprint(mContext)
                    && !mAppLockerPreference.isFingerprintUnlockEnabled()) {
                mFingerprintCard = new FingerprintCard(getActivity());
                mFingerprintCardView = mFingerprintCard.getCardView();
                if (null != mFingerprintCardView) {
                    mCardsContainer.addView(mFingerprintCardView);
                }
            }

            //Locked apps card
            mLockedAppsCard = new LockedAppsCard(getActivity());
            mLockedAppsCardView = mLockedAppsCard.getCardView();
            if (null != mLockedAppsCardView) {
                mCardsContainer.addView(mLockedAppsCardView);
            }
            //Recommended lock card
            mRecommendLockCard = new RecommendLockCard(getActivity());
            mRecommendLockCardView = mRecommendLockCard.getCardView();
            if (null != mRecommendLockCardView) {
                mCardsContainer.addView(mRecommendLockCardView);
            }

            //Features card
            mFunctionCard = new FunctionCard(getActivity());
            mFunctionCardView = mFunctionCard.getCardView();
            if (null != mFunctionCardView) {
                mCardsContainer.addView(mFunctionCardView);
            }

            //Advertising card
            if (isShowApptabNativeAd){
                mAdCard=new AdCard(getActivity());
                mAdCardView=mAdCard.getCardView();
                if (null!= mAdCardView){
                    mCardsContainer.addView(mAdCardView);
                }
            }

        }
    }

    //Removes the current cards and adds them again
    private void resetAppCard() {
        // Rebuilds only when IS_LOCK_APP is set and the three always-added card views exist;
        // otherwise nothing is removed and both flags stay set.
        boolean isLockApp = mBasedSp.getBooleanPref("IS_LOCK_APP", false);
        if (null != mCardsContainer && isLockApp && null != mLockedAppsCardView && null != mRecommendLockCardView && null != mFunctionCardView) {
            if (null != mUpdateCardView) {
                mCardsContainer.removeView(mUpdateCardView);
            }
            if (null != mFingerprintCardView) {
                mCardsContainer.removeView(mFingerprintCardView);
            }
            mCardsContainer.removeView(mLockedAppsCardView);
            mCardsContainer.removeView(mRecommendLockCardView);
            mCardsContainer.removeView(mFunctionCardView);
            // The ad view is removed under the same flag that decided whether it was added.
            if (isShowApptabNativeAd&& null!= mAdCardView){
                mCardsContainer.removeView(mAdCardView);
            }
            // Both flags are cleared before addCardView runs, so the next onResume does not
            // rebuild the cards again.
            mBasedSp.putBooleanPref("IS_LOCK_APP", false);
            AppConfig.IS_RESET_APP_CARD=false;
            addCardView();
        }
    }

    @Override
    public void onServiceStart() {
        //Application Lock Start
        if (null != getActivity()) {
            // Posted through runOnUiThread so any view work runs on the main thread. Nothing is
            // posted once the fragment is detached and getActivity is null.
            getActivity().runOnUiThread(new ViewGone());
        }
    }

    @Override
    public void onServiceStop() {
        //Application Lock Stopped
        if (null != getActivity()) {
            getActivity().runOnUiThread(new ViewVisible());
        }
    }


    /**
     * Inflates a fresh dialog on each call and keeps it in mAlertDialog so onResume can close it.
     * The button closes it, opens the usage-access settings and sets IS_LOCK_APP, so onStop will
     * restart a running service.
     */
    private void showOpenPermission() {
        View outerView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_layout_openpermission, null);
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setView(outerView).create();
        mAlertDialog.setCancelable(true);
        Button buttonDismiss = (Button) outerView.findViewById(R.id.button_open_permission);
        buttonDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
                openUsageAccess();
                mBasedSp.putBooleanPref("IS_LOCK_APP", true);

            }
        });
        if (false == mAlertDialog.isShowing()) {
            mAlertDialog.show();
        }
    }

    /**
     * If startActivity throws, the exception is printed and the SHOW_ACTION broadcast is never
     * scheduled, because postDelayed comes after it.
     */
    private void openUsageAccess() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                startActivity(intent);
                // Delay so the broadcast arrives after the settings screen has opened. It is sent
                // from the application context, which stays when the fragment is detached.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        intent.setAction(SHOW_ACTION);
                        mContext.sendBroadcast(intent);
                    }
                }, 1250);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    class ViewVisible implements Runnable {
        @Override
        public void run() {
        }
    }

    class ViewGone implements Runnable {

        @Override
        public void run() {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()){
            case R.id.service_enabled_layout:
                // IS_LOCK_APP is set first because resetAppCard requires it; that lets the cards
                // rebuild right after the service is started.
                mBasedSp.putBooleanPref("IS_LOCK_APP", true);
                AppLockService.start(mContext);
                if (mAppLockerPreference!=null){
                    mAppLockerPreference.saveServiceEnabled(true);
                }

                mServiceEnabledCardView.startAnimation(AnimationUtils.loadAnimation(mContext, ResourceUtil.getAnimId(mContext, "ssearch_refresh_card_disappear")));
                if (null!= mServiceEnabledCardView){
                    mServiceEnabledCardView.setVisibility(View.GONE);
                }
                resetAppCard();
                break;
        }
        return false;
    }
}
