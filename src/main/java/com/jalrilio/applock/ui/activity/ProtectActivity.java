/*
 * Setup screen that lets the user pick apps to lock. onCreate asks AllAppInfoManager for
 * protectable apps and registers itself as the load listener. onLoadComplete fills the list and
 * wires the protect button, and the adapter calls clickItemNum on each selection change to relabel
 * the button. Pressing the button writes every selected package to LockAppDbManager and sets
 * IS_LOCK_APP. After 150 ms it opens MainActivity with flag_setup and restarts the lock service if
 * it was running. Adjust events are sent on creation, on launches from the notification, and on
 * protect.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.holdapter.ProtectAppAdapter;
import com.jalrilio.applock.manager.AllAppInfoManager;
import com.jalrilio.applock.model.BaseLineItem;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.LogWrapper;

import java.util.ArrayList;

public class ProtectActivity extends BaseActivity implements AllAppInfoManager.OnProtectLoadListener, ProtectAppAdapter.OnProtectItemClickListener {

    private static final String TAG = "ProtectActivity";
    private AllAppInfoManager mAllAppInfoManager;
    private ProtectAppAdapter mProtectAppAdapter;
    private RecyclerView mRecyclerViewProtect;
    private Button mButtonProtect;
    private LockAppDbManager mAppDbManager;
    /**
     * Number of selected items, recomputed on each clickItemNum and used only for the button
     * label.
     */
    private int mLockedApps;
    /**
     * Count of packages actually written to the lock database. It is reset in onCreate and only
     * ever incremented.
     */
    private int mLockAppNum=0;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }
        setContentView(R.layout.activity_protect);

        Intent notificationIntent = getIntent();
        if (notificationIntent != null) {
            String notificationLockApp = notificationIntent.getStringExtra("NOTIFICATION_LOCK_APP");
            if (!TextUtils.isEmpty(notificationLockApp)) {
                // The event is tracked only when the NOTIFICATION_LOCK_APP extra holds its own key
                // name as its value.
                if (notificationLockApp.equals("NOTIFICATION_LOCK_APP")) {
                    AdjustEvent event = new AdjustEvent("bowqdz");
                    Adjust.trackEvent(event);
                }
            }
        }
        mLockAppNum=0;
        final AdjustEvent event = new AdjustEvent("pq1zox");
        Adjust.trackEvent(event);

        mRecyclerViewProtect = (RecyclerView) findViewById(R.id.recycler_protect_listapp);
        mButtonProtect = (Button) findViewById(R.id.button_protect_app);

        mAllAppInfoManager = AllAppInfoManager.getInstance();
        // initData runs before getProtectApps, and the listener is registered right after the
        // request.
        mAllAppInfoManager.initData(this);
        mAllAppInfoManager.getProtectApps();
        mAllAppInfoManager.setOnProtectLoadListener(this);

        mAppDbManager = LockAppDbManager.getInstace();
        // The database manager is initialised here, before the protect button can call addLockApp.
        mAppDbManager.init(this);

    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadComplete(final ArrayList<BaseLineItem> protectItems) {
        int protectAppsSize = protectItems.size();
        LogWrapper.d(TAG, "onLoadComplete,protectAppsSize = " + protectAppsSize);
        // With zero or one protectable item, the screen jumps to MainActivity and finishes. The
        // rest of the method still runs and binds the list.
        if (protectAppsSize <= 1) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("flag_setup", true);
            startActivity(intent);
            finish();
        }
        // update buttonProtect
        String protect = getString(R.string.button_protect, protectItems.size());
        mButtonProtect.setText(protect);

        mProtectAppAdapter = new ProtectAppAdapter(this, protectItems);
        mProtectAppAdapter.setmItemClickListener(this);
        mRecyclerViewProtect.setHasFixedSize(true);
        mRecyclerViewProtect.setAdapter(mProtectAppAdapter);
        mRecyclerViewProtect.setLayoutManager(new LinearLayoutManager(this));

        new AppLockerPreference(LockApplication.getAppContext());
        // Service state is captured once, when the list loads. The delayed Runnable restarts the
        // service based on this snapshot, not its state at click time.
        final boolean isServiceRunning = AppLockService.isRunning(this);
        mButtonProtect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseLineItem item;
                // protect selected app.
                ArrayList<BaseLineItem> items = mProtectAppAdapter.getProtectList();
                int itemsSize = items.size();
                for (int i = 0; i < itemsSize; i++) {
                    item = items.get(i);
                    // Items with an empty package name are skipped. For example, 3 selected items,
                    // one of them with no package name, add 2 rows and raise mLockAppNum by 2.
                    if (item.isSelected() && !TextUtils.isEmpty(item.mPackageName)) {
                        mAppDbManager.addLockApp(item.mPackageName);
                        mLockAppNum++;
                    }
                }

                AdjustEvent adjustEvent = new AdjustEvent("fxp9j9");
                Adjust.trackEvent(adjustEvent);

                BasedSharedPref basedSharedPref = BasedSharedPref.getInstance(LockApplication.getAppContext());
                basedSharedPref.putBooleanPref("IS_LOCK_APP", true);

                // Navigation is delayed 150 ms on a new main-thread Handler after the database
                // writes and preference update.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(ProtectActivity.this, MainActivity.class);
                        intent.putExtra("flag_setup", true);
                        startActivity(intent);
                        // The service is restarted only if it was already running when the list
                        // loaded, so that the newly added packages are picked up. It is never
                        // started here.
                        if (isServiceRunning) {
                            AppLockService.restart(ProtectActivity.this);
                        }
                        finish();
                    }
                }, 150);
            }
        });
    }

    @Override
    public void clickItemNum() {
        // Zero selected items shows the "protect anyway" label. Any other count is formatted into
        // button_protect, so 4 selections show the string with 4.
        mLockedApps=getProtectAppsNum();
        if (mLockedApps == 0){
            mButtonProtect.setText(R.string.button_protect_anyway);
        } else {
            String protect = getString(R.string.button_protect, mLockedApps);
            mButtonProtect.setText(protect);
        }

    }

    /**
     * Counts selected items from the adapter's list whether or not they have a package name, so it
     * can exceed what the button actually writes.
     */
    private int getProtectAppsNum(){
        BaseLineItem item;
        int protectApps = 0;
        ArrayList<BaseLineItem> items = mProtectAppAdapter.getProtectList();
        int itemsSize = items.size();
        for (int i = 0; i < itemsSize; i++){
            item = items.get(i);
            if (item.isSelected()){
                protectApps ++;
            }
        }

        return  protectApps;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAllAppInfoManager != null) {
            // Clears the listener so the singleton manager no longer calls back into this
            // destroyed activity.
            mAllAppInfoManager.setOnProtectLoadListener(null);
        }
    }
}
