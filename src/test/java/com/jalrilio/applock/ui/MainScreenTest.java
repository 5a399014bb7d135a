/*
 * Exercises the screens reached after first-run setup: the protect step, the main screen's pager
 * and cards, the app list and the rating entries. Each test calls setupDone to save password
 * "1234", seed first-install data and set the setup flags. It then fakes installed apps through
 * Robolectric's package manager and Screens, builds an activity and advances the paused main
 * looper with idle. AsyncTask work runs on the calling thread because setUp replaces the executor.
 * Results are read from LockAppDbManager, BasedSharedPref and the application's queue of started
 * activities.
 */
package com.jalrilio.applock.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;

import com.jalrilio.applock.FreshStores;
import com.jalrilio.applock.Screens;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.AppLockrDBHelper;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.model.AllAppInfo;
import com.jalrilio.applock.model.LineItem;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.AppLockActivity;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.activity.ProtectActivity;
import com.jalrilio.applock.ui.fragment.APPFragment;
import com.jalrilio.applock.ui.fragment.DIYFragment;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After the setup: the protect step, the main screen and its cards, the app list and the rating
 * entries (the first-run routing is StartAppTest's).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Every rate entry must start an intent whose data string equals this exact store URI.
     */
    private static final String STORE = "market://details?id=com.jalrilio.applock";
    /**
     * Assigned in setUp rather than at construction, so it is the application Robolectric created
     * for the current test.
     */
    private Application app;

    @Rule
    public final FreshStores stores = new FreshStores();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // An executor of Runnable::run makes each AsyncTask's background work run inline on the
        // thread that executes it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void protectScreenLocksPickedAppsAndOpensMain() {
        setupDone();
        install("com.whatsapp", "WhatsApp");
        install("com.facebook.orca", "Messenger");
        install("com.instagram.android", "Instagram");
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class).setup().get();
        // idle(0) runs the posts that are already due without moving the clock forward.
        idle(0);
        RecyclerView list = protect.findViewById(R.id.recycler_protect_listapp);
        layout(list);
        // row 0 is the header; untick Instagram (third in the table's order: orca, instagram, whatsapp)
        ((CheckBox) list.getChildAt(2).findViewById(R.id.cb_protect_check)).performClick();
        Button button = protect.findViewById(R.id.button_protect_app);
        // The label counts the ticked apps: of the three listed, one was unticked, which leaves 2.
        assertEquals(app.getString(R.string.button_protect, 2), button.getText().toString());

        button.performClick();
        // Gives the click's delayed work 200 ms of looper time before the started queue and the
        // table are read.
        idle(200);

        Intent next = started(MainActivity.class);
        assertTrue(next.getBooleanExtra("flag_setup", false));
        // sorted orders the list in place, so the check does not depend on the order the table
        // returns.
        assertEquals(Arrays.asList("com.facebook.orca", "com.whatsapp"), sorted(db().getAllLockAppPackageName()));
    }

    @Test
    public void mainScreenShowsTwoPagesAndAsksTheQuestionAfterSetup() {
        setupDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("flag_setup", true)).setup().get();
        // 700 ms of looper time is advanced before any check; every MainActivity test here uses
        // the same amount.
        idle(700);

        ViewPager pager = main.findViewById(R.id.main_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // instantiateItem is the way the fragment for each pager position is fetched from the
        // adapter.
        assertTrue(pager.getAdapter().instantiateItem(pager, 0) instanceof APPFragment);
        assertTrue(pager.getAdapter().instantiateItem(pager, 1) instanceof DIYFragment);
        // Both counts are lower bounds only: at least three cards and at least one DIY function
        // entry.
        assertTrue(((ViewGroup) main.findViewById(R.id.card_container_ll)).getChildCount() >= 3);
        assertTrue(((ViewGroup) main.findViewById(R.id.layout_diy_list_function)).getChildCount() >= 1);
        // The flag_setup extra is what must lead to a fragment tagged "question" being shown.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("question"));
    }

    @Test
    public void appListLocksAndUnlocksAnAppThroughTheProvider() {
        setupDone();
        install("com.example.notes", "Notes");
        install("com.example.news", "News");
        install("com.whatsapp", "WhatsApp");
        install("com.example.mail", "Mail");
        db().addLockApp("com.example.gone"); // locked, then uninstalled
        db().addLockApp("com.example.mail");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(700);
        // Called only for its check: it throws unless some card's first cell is the locked mail
        // app.
        gridShowing(main, "com.example.mail"); // the locked card skips only the uninstalled app
        // the recommend card suggests WhatsApp; a tap locks it
        GridView suggested = gridShowing(main, "com.whatsapp");
        // Clicks position 0 of the suggestion grid, whose first item was just matched to the
        // suggested app.
        suggested.performItemClick(suggested.getChildAt(0), 0, 0);
        assertTrue(db().findLockApp("com.whatsapp"));
        idle(1000);
        // a redraw of the row keeps its lock badge
        View row = suggested.getAdapter().getView(0, suggested.getChildAt(0), suggested);
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock_unlock_app).getVisibility());

        main.findViewById(R.id.app_add_btn).performClick();
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class,
                started(AppLockActivity.class)).setup().get();
        idle(0);
        RecyclerView rv = list.findViewById(R.id.recycler_view_listapp);
        layout(rv);
        // one "N" section laid out as a grid: both apps in one row
        assertEquals(cell(rv, "com.example.notes").getTop(), cell(rv, "com.example.news").getTop());
        assertTrue(cell(rv, "com.example.notes").getLeft() != cell(rv, "com.example.news").getLeft());

        cell(rv, "com.example.notes").performClick();
        idle(0);
        assertTrue(db().findLockApp("com.example.notes"));

        // A second click on the same cell has to remove the lock the first click added.
        cell(rv, "com.example.notes").performClick();
        idle(0);
        assertFalse(db().findLockApp("com.example.notes"));

        // a query still running on the shared database is not closed by another manager's call
        SQLiteDatabase inUse = AppLockrDBHelper.getInstance(app).getReadableDatabase();
        SharedDbManager shared = SharedDbManager.getInstace();
        shared.init(app);
        shared.selectSharedPreferences("UNLOCK_STYLE");
        assertTrue(inUse.isOpen());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseTitlesAreFiledUnderTheirPinyinInitial() {
        setupDone();
        install("com.tencent.mm", "\u5fae\u4fe1");
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        idle(0);
        RecyclerView rv = list.findViewById(R.id.recycler_view_listapp);
        layout(rv);
        // WeChat is in the recommend table, so it heads the Recommended section and is filed under W too
        assertEquals(app.getString(R.string.index_app_recommend),
                ((LineItem) cell(rv, "com.tencent.mm").getTag()).getIndexLabel());
        // The app shows up twice: once in the Recommended section and once as the last laid-out
        // row, filed under W.
        LineItem last = (LineItem) rv.getChildAt(rv.getChildCount() - 1).getTag();
        assertEquals("com.tencent.mm", last.mPackageName);
        assertEquals("W", last.getIndexLabel());
    }

    @Test
    public void rateCardAndRateDialogOpenTheStore() {
        setupDone();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(700);
        main.findViewById(R.id.rate_card_layout).performClick();
        // Passing null to started accepts the first queued intent that carries data, whatever its
        // component.
        assertEquals(STORE, started(null).getDataString());
        assertTrue(BasedSharedPref.getInstance(app).getBooleanPref("is_app_rate", false));

        // The flag is cleared, so the dialog path is shown to set it again on its own.
        BasedSharedPref.getInstance(app).putBooleanPref("is_app_rate", false);
        // The RATE_RECEIVE broadcast must lead MainActivity to show a dialog fragment tagged
        // "rate" once the looper runs.
        app.sendBroadcast(new Intent("RATE_RECEIVE"));
        idle(0);
        DialogFragment rate = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("rate");
        rate.getDialog().findViewById(R.id.button_rate).performClick();
        assertEquals(STORE, started(null).getDataString());
        assertTrue(BasedSharedPref.getInstance(app).getBooleanPref("is_app_rate", false));

        // once rated, the app list no longer shows the rate banner
        AppLockActivity list = Robolectric.buildActivity(AppLockActivity.class).setup().get();
        idle(0);
        RecyclerView rv = list.findViewById(R.id.recycler_view_listapp);
        layout(rv);
        // With is_app_rate set, the list's top banner has to be GONE rather than only invisible.
        assertEquals(View.GONE, rv.findViewById(R.id.layout_topview).getVisibility());
    }

    // --- helpers ---

    private void setupDone() {
        // The test secret "1234" is saved through LockPatternUtil, as the first-run setup would
        // save it.
        new LockPatternUtil(app).saveLockPassword("1234", 0);
        db().insertFirstInstallData();
        BasedSharedPref.getInstance(app).putBooleanPref("FIRST_INSTALL", false);
        BasedSharedPref.getInstance(app).putBooleanPref("is_app_setup", true);
    }

    private LockAppDbManager db() {
        // Singleton access with init called on every use, so each helper call works even before
        // any screen has run.
        LockAppDbManager db = LockAppDbManager.getInstace();
        db.init(app);
        return db;
    }

    private void install(String pkg, String label) {
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        // nonLocalizedLabel gives the fake app its label without any resources.
        ai.nonLocalizedLabel = label;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        shadowOf(app.getPackageManager()).installPackage(pi);
        // Besides installing the package, a launcher component named pkg plus ".Main" is
        // registered through Screens.
        Screens.addLauncherActivity(new ComponentName(pkg, pkg + ".Main"));
    }

    private void idle(long millis) {
        // idleFor runs the tasks that fall due while the clock advances, and idle then runs
        // whatever is due at the new time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // Lays the view out at 480 x 1600, so a RecyclerView creates child rows for as many items
        // as fit in that height.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 1600);
    }

    /**
     * Only the children currently laid out are searched, matched by the package name on their
     * LineItem tag, so an app outside the laid-out area throws.
     */
    private static View cell(RecyclerView rv, String pkg) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            Object tag = rv.getChildAt(i).getTag();
            if (tag instanceof LineItem && pkg.equals(((LineItem) tag).mPackageName)) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no cell for " + pkg);
    }

    /** The card grid whose first cell is the app. */
    private static GridView gridShowing(MainActivity main, String pkg) {
        ViewGroup cards = main.findViewById(R.id.card_container_ll);
        for (int i = 0; i < cards.getChildCount(); i++) {
            // A card without a gridview_listapp, or with a null or empty adapter, is skipped; only
            // the first item of each grid is compared.
            GridView grid = cards.getChildAt(i).findViewById(R.id.gridview_listapp);
            if (grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() > 0
                    && pkg.equals(((AllAppInfo) grid.getAdapter().getItem(0)).getmPackageName())) {
                return grid;
            }
        }
        throw new AssertionError("no card shows " + pkg);
    }

    /** The next started intent for the class (or any with data when null), skipping others. */
    private Intent started(Class<?> cls) {
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        // Every intent looked at is popped, so the ones skipped here are no longer seen by later
        // calls.
        while ((intent = shadow.getNextStartedActivity()) != null) {
            if (cls == null ? intent.getData() != null
                    : intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + cls);
    }

    private static List<String> sorted(List<String> list) {
        // Collections.sort orders the given list in place and returns that same list, so the list
        // passed in must be modifiable.
        Collections.sort(list);
        return list;
    }
}
