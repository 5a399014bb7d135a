/*
 * Runs the memory boost end to end. setUp gives the activity manager fixed memory figures and one
 * cached process of another app, then creates AppLockService. The test boosts twice in a row. The
 * first boost kills the other app, shows the freed amount in a window overlay and stamps the clean
 * time. The second, inside the hour, shows the no-need text instead.
 */
package com.jalrilio.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.WindowAdView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Collections;

/** Job 23: the notification's boost button ("APPLOCK_ACTION_CLEAN_MOBILE") and its overlay. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    @Rule
    public final FreshStores stores = new FreshStores();

    private Application app;
    private ShadowActivityManager activityManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1,000,000,000 of 4,000,000,000 bytes are available, so getFreePercent gives 1e9 * 100 /
        // 4e9 = 25 percent.
        memory.totalMem = 4000000000L;
        memory.availMem = 1000000000L;
        activityManager.setMemoryInfo(memory);
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo(
                "com.other.app", 4321, new String[] {"com.other.app"});
        // Cached is less important than visible, so getFreePercent does not skip this process and
        // kills its package.
        other.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        activityManager.setProcesses(Collections.singletonList(other));
        Robolectric.buildService(AppLockService.class).create();
    }

    /**
     * Sends the boost broadcast and lets three seconds of main-looper work run. It then returns
     * the first WindowAdView among the views added to the window manager, or null when none was
     * added.
     */
    private WindowAdView boost() {
        app.sendBroadcast(new Intent("APPLOCK_ACTION_CLEAN_MOBILE"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : wm.getViews()) {
            if (view instanceof WindowAdView) {
                return (WindowAdView) view;
            }
        }
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void boostButtonShowsFreedMemoryOverlayAndCleansAtMostHourly() {
        WindowAdView overlay = boost();

        // The package killed in the background is the other app's, never this app's own.
        assertEquals("com.other.app", activityManager.getBackgroundPackage());
        // 25 % of 4 GB free after the clean, counted up by the boost animation
        assertEquals("1000.00 MB", text(overlay, R.id.clean_size_tv));
        assertEquals(app.getString(R.string.clean_memory_text), text(overlay, R.id.clean_text_tv));
        // A clean stamps TIME_LAST_CLEAN, which isCleanTime later measures the hour from.
        assertTrue(BasedSharedPref.getInstance(app).getLongPref("TIME_LAST_CLEAN", 0) > 0);

        // no ad fills: the close button takes the overlay away
        overlay.findViewById(R.id.ad_close).performClick();
        // Idling lets the close handler's removal run before the overlay is checked as detached.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(overlay.isAttachedToWindow());

        // within the hour there is nothing to clean
        WindowAdView again = boost();
        // TIME_LAST_CLEAN is only seconds old, so isCleanTime is false and the overlay shows the
        // no-need text with the size hidden.
        assertEquals(app.getString(R.string.clean_memory_no_need), text(again, R.id.clean_text_tv));
        assertEquals(View.INVISIBLE, again.findViewById(R.id.clean_size_tv).getVisibility());
        again.findViewById(R.id.ad_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
