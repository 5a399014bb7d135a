/*
 * Checks the share card on the second page of MainActivity and the targets of the share sheet it
 * opens. Each test builds MainActivity, moves its pager to page 1, clicks the card, and finds the
 * grid in the latest dialog. A target is tapped by the drawable id its adapter holds, not by its
 * position. Assertions read the activities the shadow application recorded as started. A saved
 * pattern and first-install rows in the lock database are prepared before any screen is built.
 */
package com.jalrilio.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Job 21: the DIY page's share card opens the share sheet, whose targets send the share text. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Rule
    public final FreshStores stores = new FreshStores();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The lock database singleton is initialised before first-install rows are inserted into
        // it.
        new LockPatternUtil(app).saveLockPattern(LockPatternUtil.stringToPattern("0124"));
        LockAppDbManager db = LockAppDbManager.getInstace();
        db.init(app);
        db.insertFirstInstallData();
    }

    private GridView openShareSheet() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(1);
        // Lets the page change and its fragment settle before the share card is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The lock screen the app puts over its main screen is not what a share starts.
        shadowOf(app).clearNextStartedActivities();
        main.findViewById(R.id.share_card_layout).performClick();
        // The share sheet must be the most recently shown dialog.
        return (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_grid);
    }

    private void tap(GridView grid, int drawable) {
        for (int i = 0; i < grid.getCount(); i++) {
            // Adapter items are boxed drawable ids, unboxed here for the comparison.
            if ((Integer) grid.getItemAtPosition(i) == drawable) {
                // No view is passed; the position and the id are both the index.
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no share target " + drawable);
    }

    private String shareText() {
        // Built from the same string resource and link argument the app is expected to format, so
        // both must agree.
        return app.getString(R.string.share_message_content, "https://share.example/app");
    }

    @Test
    public void moreSendsTheShareText() {
        tap(openShareSheet(), R.drawable.share_more);

        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shareText(), share.getStringExtra(Intent.EXTRA_TEXT));
        // The default passed is true, so false proves the share card was hidden after sharing.
        assertFalse(BasedSharedPref.getInstance(app).getBooleanPref("is_show_share_card", true));
    }

    @Test
    public void installedAppGetsTheShareImageWhenMade() throws Exception {
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // An installed package plus a resolve info for image sends lets the app's lookup for that
        // target find one activity.
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        ResolveInfo target = new ResolveInfo();
        target.activityInfo = new ActivityInfo();
        target.activityInfo.packageName = "com.whatsapp";
        target.activityInfo.name = "com.whatsapp.ContactPicker";
        target.activityInfo.applicationInfo = new ApplicationInfo();
        target.activityInfo.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*"), target);
        // External storage is mounted and the temporary screenshot file already exists, so the
        // share can attach it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File image = new File(ComUtils.getScreenShotTempPath(app));
        new FileOutputStream(image).close();

        tap(openShareSheet(), R.drawable.share_whatsapp);

        Intent share = null;
        // Polls up to 100 times, 20 ms apart (2 s), because the start is not recorded within the
        // click; if none comes, share stays null and assertNotNull fails.
        for (int i = 0; i < 100 && share == null; i++) {
            Thread.sleep(20);
            share = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(share);
        assertEquals("com.whatsapp", share.getComponent().getPackageName());
        // The stream must be the file Uri of the same temporary screenshot path.
        assertEquals(Uri.fromFile(image), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(shareText(), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
