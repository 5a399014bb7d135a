/*
 * Checks that with the app-tab native ad switched on and no ad ever filled, the ad card on the
 * main screen stays hidden. The tab's add button still opens AppLockActivity.
 */
package com.jalrilio.applock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.AppLockActivity;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Job 28: ad slots over the ad service stand-in, which never fills. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Rule
    public final FreshStores stores = new FreshStores();

    @Test
    public void appTabAdCardStaysHiddenAndThePageWorks() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new LockPatternUtil(app).saveLockPattern(LockPatternUtil.stringToPattern("0124"));
        LockAppDbManager db = LockAppDbManager.getInstace();
        db.init(app);
        db.insertFirstInstallData();
        // Turns the app-tab ad on, so a hidden card can only mean that nothing filled it.
        BasedSharedPref.getInstance(app).putBooleanPref("show_apptab_native_ad", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // The ad card is the parent of the ad image view.
        View adCard = (View) main.findViewById(R.id.img_ad).getParent();
        // Runs the main looper's work that falls due in the next six seconds, so delayed ad
        // loading has had its chance before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));

        assertEquals(View.GONE, adCard.getVisibility());
        main.findViewById(R.id.app_add_btn).performClick();
        assertEquals(AppLockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
