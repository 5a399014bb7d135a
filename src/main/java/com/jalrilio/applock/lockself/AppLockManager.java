package com.jalrilio.applock.lockself;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.jalrilio.applock.ui.activity.DialogActivity;
import com.jalrilio.applock.ui.activity.SetupActivity;
import com.jalrilio.applock.ui.activity.SetupPinActivity;
import com.jalrilio.applock.ui.activity.lockscreen.ClearCacheActivity;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;
import com.jalrilio.applock.ui.activity.lockscreen.VerifyActivity;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the app's own lock: once the app has a password, coming back to the front (or a forced
 * lock) shows {@link LockSelfActivity} before any other screen of the app.
 */
public class AppLockManager {
    private static AppLockManager sInstance;
    private DefaultAppLock mCurrentAppLock = new DefaultAppLock();

    public static synchronized AppLockManager getInstance() {
        if (sInstance == null) {
            sInstance = new AppLockManager();
        }
        return sInstance;
    }

    /** Watches the app's activities, starting locked; a second call for the same app does nothing. */
    public void enableDefaultAppLockIfAvailable(Application app) {
        if (mCurrentAppLock.mApp != app) {
            mCurrentAppLock = new DefaultAppLock();
            mCurrentAppLock.mApp = app;
            app.registerActivityLifecycleCallbacks(mCurrentAppLock);
        }
    }

    public DefaultAppLock getCurrentAppLock() {
        return mCurrentAppLock;
    }

    public static class DefaultAppLock implements Application.ActivityLifecycleCallbacks {
        /** Screens that ask for the password themselves or come before there is one. */
        private static final Set<Class<?>> EXEMPT = new HashSet<Class<?>>(Arrays.asList(
                LockSelfActivity.class, SetupActivity.class, SetupPinActivity.class,
                LockScreenActivity.class, VerifyActivity.class, ClearCacheActivity.class,
                DialogActivity.class));

        private Application mApp;
        private boolean mEnabled = true;
        /** Set at start, when the app leaves the front and by forcePasswordLock. */
        private boolean mLocked = true;
        private int mStarted = 0;

        /** Resumes the checks after {@link #disable()}. */
        public void enable() {
            mEnabled = true;
        }

        /** Suspends the checks, e.g. while a screen reached after a verified password is open. */
        public void disable() {
            mEnabled = false;
        }

        /** The next screen of the app that comes to the front asks for the password. */
        public void forcePasswordLock() {
            mLocked = true;
        }

        /** Reports the result of the lock screen; a right password unlocks the app. */
        public void verifyPassword(boolean right) {
            if (right) {
                mLocked = false;
            }
        }

        private boolean hasPassword() {
            LockPatternUtil util = new LockPatternUtil(mApp);
            return util.savedPatternExists() || util.savedPasswordExists();
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // While there is no password (first run) the app counts as unlocked, so the screens
            // right after setting one do not ask for it.
            if (!hasPassword()) {
                mLocked = false;
            } else if (mEnabled && mLocked && !EXEMPT.contains(activity.getClass())) {
                activity.startActivity(new Intent(activity, LockSelfActivity.class));
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            mStarted++;
        }

        @Override
        public void onActivityStopped(Activity activity) {
            mStarted--;
            if (mStarted <= 0 && mEnabled && !activity.isChangingConfigurations()) {
                mStarted = 0;
                mLocked = true;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
