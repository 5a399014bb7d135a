/*
 * Drives the app's online screens and the remote-settings broadcast under Robolectric against a
 * local content server that is started once for the class and stopped after it. Expected values
 * are read from the same list files the server serves. Each test builds a real activity or service
 * and then polls with await, which alternates short real sleeps with advancing the main looper.
 * That lets network threads finish and lets the main looper run what they post back. All tests
 * share the one running server, so a test that stops it must start it again before it ends.
 */
package com.jalrilio.applock.online;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.FreshStores;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.activity.WallpaperActivity;
import com.jalrilio.applock.ui.activity.WallpaperDetailActivity;
import com.jalrilio.applock.ui.widget.floatview.FloatCurtainView;
import com.jalrilio.applock.ui.widget.floatview.FloatView;
import com.jalrilio.applock.update.UpdateService;
import com.jalrilio.applock.model.WallPaper;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.WallpaperFileUtils;
import com.jalrilio.applock.wallpaper.model.impl.ShuffleModelImpl;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import contentserver.ContentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Online content (jobs 18, 19, 24, 25) from the content server stand-in (stubs/server), reached
 * at the code's own URLs.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineContentTest {

    @Rule
    public final FreshStores stores = new FreshStores();

    /**
     * Relative path, resolved against the working directory of the test run; column prepends it to
     * each list file name.
     */
    private static final String CONTENT = "stubs/server/content/";
    /**
     * Both are set again before each test; sp reads back the preferences the app writes while a
     * test runs.
     */
    private Application app;
    private BasedSharedPref sp;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class because every test fetches from it;
        // tryAgainLoadsTheWallpapersOnceTheServerIsBack stops and restarts it inside its own body.
        ContentServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // Runs after the last test even when one has failed, so the server does not outlive the
        // class.
        ContentServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = BasedSharedPref.getInstance(app);
    }

    /** Runs the main looper until the answers from the server have been handled. */
    private static void await(Callable<Boolean> done) throws Exception {
        // Each round sleeps 10 ms of real time so background threads can finish their calls, then
        // runs 10 ms of main-looper time so their posted callbacks execute. The worst case is 300
        // rounds, about 3 s. The condition is checked before each round, so one that is already
        // true returns at once.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The condition is checked once more after the loop, so one that turns true in the last
        // round still passes, and one that never does fails with this message.
        assertTrue("no answer from the content server", done.call());
    }

    /** Column `column` of a list file of the server. */
    private static List<String> column(String file, int column) throws Exception {
        List<String> cells = new ArrayList<>();
        // Lines starting with # are skipped; split with limit -1 keeps trailing empty cells, so a
        // row ending in a comma still has every column index.
        for (String line : Files.readAllLines(Paths.get(CONTENT + file))) {
            if (!line.startsWith("#")) {
                cells.add(line.split(",", -1)[column]);
            }
        }
        // Drops the first non-comment row as the header: for rows "id,pkg", "1,a", "2,b", column 1
        // gives [a, b]. A file with no non-comment rows makes subList(1, 0) throw. The result is a
        // view backed by cells.
        return cells.subList(1, cells.size());
    }

    /** Job 18: the live themes come a page of 10 at a time; a tap on one opens its store page. */
    @Test
    public void liveThemesListedAndOpenedInStore() throws Exception {
        ThemeActivity themes = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) themes.findViewById(R.id.recycler_theme);
        // 11 items means the first page of ten themes plus the trailing "more" row.
        await(() -> list.getAdapter().getItemCount() == 11);
        // The "more" row at the end asks for the next page, which is the last.
        list.scrollToPosition(10);
        // At 12 items, the row at position 11 is expected to be a theme rather than the "more"
        // row, and the click below checks exactly that.
        await(() -> list.getAdapter().getItemCount() == 12);
        // Because column drops the header, index 11 is the twelfth theme row, which lines up with
        // adapter position 11.
        List<String> packages = column("themes.csv", 1);
        list.scrollToPosition(11);
        // A view holder exists only once the row has been laid out after the scroll, so the click
        // waits for it.
        await(() -> list.findViewHolderForAdapterPosition(11) != null);
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        // The click starts a view intent whose data is the store URI built from that theme's
        // package name.
        assertEquals("market://details?id=" + packages.get(11),
                shadowOf(themes).getNextStartedActivity().getDataString());
    }

    /** Job 19: an online wallpaper is picked from the grid and set as the lock wallpaper. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void onlineWallpaperBrowsedAndSet() throws Exception {
        // Clears the static wallpaper list so that nothing an earlier test left there counts
        // toward the grid size checked below.
        LockApplication.sWallpaper.clear();
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.recyclerview_list_wallpaper);
        // Waits until the grid holds one item per data row of wallpapers.csv; column re-reads the
        // file on each poll.
        await(() -> grid.getAdapter().getItemCount() == column("wallpapers.csv", 0).size());
        await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        // Position 1 is the second wallpaper of the list, the one whose colour is checked at the
        // end.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric does not launch the started activity by itself, so the captured intent is
        // used to build the detail page below.
        Intent detail = shadowOf(controller.get()).getNextStartedActivity();
        // The grid screen is paused, as it would be when the detail page covers it.
        controller.pause();

        WallpaperDetailActivity page = Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().get();
        ImageView set = (ImageView) page.findViewById(R.id.set_wallpaper_tv);
        await(set::isEnabled);
        set.performClick();
        // The page finishing marks the end of the set step, so the saved file is read only after
        // that.
        await(page::isFinishing);
        File lockBackground = new File(ComUtils.getLockerPath(app));
        // Decodes the saved lock background and samples its top-left pixel; NATIVE graphics mode
        // makes the decode yield real pixels.
        int colour = BitmapFactory.decodeFile(lockBackground.getPath()).getPixel(0, 0);
        // The second wallpaper of the list is the sea-green picture.
        assertEquals(0xFF2A9D8F, colour);
    }

    /** Job 19: shuffle shows a random wallpaper; apply sets the one shown while the next loads. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shuffleAppliesTheWallpaperShown() throws Exception {
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        screen.findViewById(R.id.shuffle_button).performClick();
        ViewGroup root = (ViewGroup) screen.findViewById(R.id.wallpaper_root);
        // Waits for the topmost child of the root to get a background, the sign that a shuffled
        // wallpaper is on screen.
        await(() -> root.getChildAt(root.getChildCount() - 1).getBackground() != null);
        // sShuffleCurrentPosition points one past the wallpaper shown, so the shown one is at
        // position - 1 and the next one to load is at position itself; for example, position 3
        // means index 2 is shown and index 3 comes next.
        WallPaper shown = ShuffleModelImpl.sShuffleArray.get(ShuffleModelImpl.sShuffleCurrentPosition - 1);
        WallPaper next = ShuffleModelImpl.sShuffleArray.get(ShuffleModelImpl.sShuffleCurrentPosition);
        screen.findViewById(R.id.tv_shuffle_shuffle).performClick(); // the next one starts loading
        screen.findViewById(R.id.tv_shuffle_apply).performClick();
        // RESULT_OK set on the screen marks the apply as finished.
        await(() -> shadowOf(screen).getResultCode() == Activity.RESULT_OK);
        // Only the shown wallpaper has a downloaded file; the next one, still loading, has none,
        // which shows that apply used the one on screen.
        assertTrue(new File(WallpaperFileUtils.getDownloadWallpaperFile(app, shown.imageUrl)).exists());
        assertFalse(new File(WallpaperFileUtils.getDownloadWallpaperFile(app, next.imageUrl)).exists());
    }

    /** Job 19: with the server down the error view shows; once it is back TRY AGAIN loads the grid. */
    @Test
    public void tryAgainLoadsTheWallpapersOnceTheServerIsBack() throws Exception {
        LockApplication.sWallpaper.clear();
        // Stopped before the screen opens so the first load fails; it is started again below so
        // later tests and the class teardown find it running.
        ContentServer.stop();
        WallpaperActivity screen = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerview_list_wallpaper);
        // The error view and its button sit in the grid's parent, so they are looked up there.
        View page = (View) grid.getParent();
        await(() -> page.findViewById(R.id.network_error).getVisibility() == View.VISIBLE);
        ContentServer.start();
        // With the server running again, the button's retry fills the grid.
        page.findViewById(R.id.btn).performClick();
        await(() -> grid.getAdapter().getItemCount() == column("wallpapers.csv", 0).size());
    }

    /** Job 24: the 3-hourly broadcast stores the remote settings; a newer version is notified. */
    @Test
    public void remoteSettingsStoredAndNewerVersionNotified() throws Exception {
        // Sent by hand instead of waiting for the repeating alarm, this broadcast triggers the
        // fetch of the remote settings.
        app.sendBroadcast(new Intent("POLYMER_AD_CLOCK"));
        // Each default passed here differs from the expected value, so a key that was never stored
        // fails its check. The other two keys are read right after this one is awaited.
        await(() -> sp.getIntPref("lockscreen_ad_show_strategy", 0) == 2);
        assertEquals(3, sp.getIntPref("shuffle_ad_strategy", 0));
        assertFalse(sp.getBooleanPref("show_charge_screen_ad", true));

        // APPFragment's daily check starts the update service so.
        Robolectric.buildService(UpdateService.class, new Intent().setAction("action_update_version")
                .setClass(app, UpdateService.class)).create().startCommand(0, 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // 48 is the id the update service posts under; the server's version code, 160, is first
        // kept only as a temporary value.
        await(() -> shadowOf(nm).getNotification(48) != null);
        assertEquals(160, sp.getLongPref("update_version_code_temp", 0));

        Notification update = shadowOf(nm).getNotification(48);
        // Fires the content intent as a tap would; idling the looper then runs what it starts.
        // Only after the tap is 160 copied to update_version_code and the store page for the app's
        // own package opened.
        update.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(160, sp.getLongPref("update_version_code", 0));
        assertEquals("market://details?id=com.jalrilio.applock",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** Job 25: a tap on the float icon opens the curtain with the hot words; a search opens the browser. */
    @Test
    public void floatCurtainShowsHotWordsAndSearchOpensBrowser() throws Exception {
        // The service adds the float icon and the curtain to the window manager when it starts,
        // and the shadow keeps every added view for lookup.
        ServiceController<AppLockService> lockService = Robolectric.buildService(AppLockService.class).create().startCommand(0, 1);
        AppLockService service = lockService.get();
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        FloatView icon = null;
        FloatCurtainView curtain = null;
        // Picks both views out of the window list by type; if either was never added, the asserts
        // below throw on null.
        for (View v : windows.getViews()) {
            if (v instanceof FloatView) {
                icon = (FloatView) v;
            } else if (v instanceof FloatCurtainView) {
                curtain = (FloatCurtainView) v;
            }
        }
        assertTrue(icon.isOnShow());
        assertEquals(View.GONE, curtain.getVisibility());
        // A drag toward the right moves the icon to that edge and does not open the curtain.
        View iconView = ((ViewGroup) icon).getChildAt(0);
        // Screen width in pixels; the drag ends 10 px short of the right edge.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // The down event is at (10, 10) in both raw and local coordinates.
        iconView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        for (int action : new int[] {MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // obtain sets both raw and local coordinates to (width - 10, 10). setLocation then
            // changes only the local ones, so the view sees a raw position near the right edge
            // while the touch stays inside it.
            MotionEvent event = MotionEvent.obtain(0, 0, action, width - 10, 10, 0);
            event.setLocation(20, 10); // the window follows the finger, which stays on the icon
            iconView.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The saved x equals the full width, not the width - 10 that the finger reached.
        assertEquals(width, sp.getIntPref("float_view_params_x", -1));
        assertEquals(View.GONE, curtain.getVisibility());
        ((ViewGroup) icon).getChildAt(0).performClick();
        // A plain click, unlike the drag above, opens the curtain.
        assertEquals(View.VISIBLE, curtain.getVisibility());
        LinearLayout words = (LinearLayout) curtain.findViewById(R.id.hot_word_layout);
        // Waits for four hot-word rows from the server; each row carries two titles.
        await(() -> words.getChildCount() == 4);
        // After one second of looper time, the icon is no longer shown while the curtain is open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(icon.isOnShow());
        // Only membership in the server's title column is checked, so the order and choice of
        // words are left open.
        List<String> titles = column("hotwords.csv", 1);
        for (int i = 0; i < 4; i++) {
            assertTrue(titles.contains(((TextView) words.getChildAt(i).findViewById(R.id.hot_word_title_one)).getText().toString()));
            assertTrue(titles.contains(((TextView) words.getChildAt(i).findViewById(R.id.hot_word_title_two)).getText().toString()));
        }

        ((EditText) curtain.findViewById(R.id.solo_scene_search_edit)).setText("cats");
        // Tapping the search box starts a view intent for the search URL with the typed text as
        // the q parameter.
        curtain.findViewById(R.id.solo_search_box).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.searchthis.com/web?mgct=sb&o=B10021&q=cats", browser.getDataString());
        ((EditText) curtain.findViewById(R.id.solo_scene_search_edit)).setText("cats & dogs");
        curtain.findViewById(R.id.solo_search_box).performClick();
        // Space is encoded as %20 and & as %26, so the typed words stay one parameter value
        // instead of splitting the query.
        assertEquals("http://www.searchthis.com/web?mgct=sb&o=B10021&q=cats%20%26%20dogs",
                shadowOf(app).getNextStartedActivity().getDataString());
        // A tap beside the curtain closes it.
        curtain.findViewById(R.id.float_curtain_mask).performClick();
        // One second of looper time lets the close finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, curtain.getVisibility());
        // Reopened while it is still closing after a tap beside it, the curtain stays open.
        curtain.show();
        curtain.findViewById(R.id.float_curtain_mask).performClick();
        curtain.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A show during the close wins over the pending hide, so the curtain ends up visible.
        assertEquals(View.VISIBLE, curtain.getVisibility());
        lockService.destroy();
    }
}
