package com.jalrilio.applock.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.holdapter.MainTabAdapter;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.dialogfragment.QuestionDialog;
import com.jalrilio.applock.ui.dialogfragment.RateDialog;
import com.jalrilio.applock.ui.fragment.APPFragment;
import com.jalrilio.applock.ui.fragment.DIYFragment;

import java.util.ArrayList;

/**
 * The launcher screen. Until the first password is set it hands over to SetupActivity; then it
 * shows two pages: the app lock cards and the lock screen DIY. Coming back from the setup or the
 * settings ("flag_setup") or from the service notification ("is_notification_open") opens the
 * first page; right after the setup it asks for the security question. A "RATE_RECEIVE"
 * broadcast shows the rating dialog once this screen is in front.
 */
public class MainActivity extends BaseActivity {

    private static final String RATE_ACTION = "RATE_RECEIVE";

    private ViewPager mViewPager;
    private boolean mIsResumed;
    private boolean mShowRate;
    private boolean mAskQuestion;

    private final BroadcastReceiver mRateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mShowRate = true;
            if (mIsResumed) {
                showRateDialog();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockAppDbManager dbManager = LockAppDbManager.getInstace();
        dbManager.init(LockApplication.getAppContext());
        if (dbManager.isFirstInstall()) {
            startActivity(new Intent(this, SetupActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        ArrayList<Fragment> fragments = new ArrayList<>();
        fragments.add(APPFragment.newInstance());
        fragments.add(DIYFragment.newInstance());
        String[] titles = {getString(R.string.main_tab_app), getString(R.string.main_tab_diy)};
        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mViewPager.setAdapter(new MainTabAdapter(getSupportFragmentManager(), fragments, titles));
        ((TabLayout) findViewById(R.id.main_tabs)).setupWithViewPager(mViewPager);

        registerReceiver(mRateReceiver, new IntentFilter(RATE_ACTION));
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        mAskQuestion = intent.getBooleanExtra("flag_setup", false);
        if (mAskQuestion || intent.getBooleanExtra("is_notification_open", false)) {
            mViewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // As SettingsActivity does: a lock turned off for a trip out (the rating's store) is on
        // again once the app is back.
        AppLockManager.getInstance().getCurrentAppLock().enable();
        mIsResumed = true;
        if (mAskQuestion) {
            mAskQuestion = false;
            BasedSharedPref basedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
            if (basedSp.getBooleanPref("is_app_setup", false)
                    && getSupportFragmentManager().findFragmentByTag("question") == null) {
                QuestionDialog.newInstance(1).show(getSupportFragmentManager(), "question");
            }
        }
        if (mShowRate) {
            showRateDialog();
        }
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    private void showRateDialog() {
        mShowRate = false;
        if (getSupportFragmentManager().findFragmentByTag("rate") == null) {
            RateDialog.newInstance().show(getSupportFragmentManager(), "rate");
        }
    }

    @Override
    protected void onDestroy() {
        if (mViewPager != null) {
            unregisterReceiver(mRateReceiver);
        }
        super.onDestroy();
    }
}
