/*
 * Drives each lock style end to end under Robolectric, in three stages. A style editor is built
 * and tapped, and the intent its apply button starts is used to build the password screen. That
 * screen's pad listener is fed the secret twice, and LockSelfActivity is then built and fed the
 * secret once, which must finish it. Between stages the test checks UNLOCK_STYLE in
 * SharedDbManager, ints and booleans in BasedSharedPref, and picture files under the app's data
 * directory. Input never goes through touch events: listenerOf pulls a pad's listener field out by
 * reflection and calls it directly, and the picture editors' background work is awaited by polling
 * while the main looper is idled.
 */
package com.jalrilio.applock.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.FreshStores;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockCircleStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockDPictureStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockGPictureActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockLPictureStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockNumberStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockPPictureStyleActivity;
import com.jalrilio.applock.ui.widget.crop.CropImageView;
import com.jalrilio.applock.ui.activity.lockstyle.LockPatternCategoryActivity;

import com.jalrilio.applock.lockself.LockSelfActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The style grid opens each style's editor; the editor saves the style's settings and pictures,
 * the password screen stores the secret and UNLOCK_STYLE, and the lock screen draws the style
 * and opens on its secret.
 */
@RunWith(RobolectricTestRunner.class)
public class LockStyleTest {

    /**
     * Read once per test instance at construction, which happens before the JUnit rule wraps the
     * test body.
     */
    private final LockApplication app = LockApplication.getAppContext();

    @Rule
    public final FreshStores stores = new FreshStores();

    @Test
    public void styleGridOpensEachEditor() {
        // Stored style "5" is set before the grid is built, so the selection mark can be checked:
        // cell 5 shows select_image and cell 0 hides it.
        setDb("UNLOCK_STYLE", "5");
        Activity theme = Robolectric.buildActivity(ThemeActivity.class,
                new Intent(app, ThemeActivity.class).putExtra("start_flag", 1)).setup().get();
        GridView grid = (GridView) theme.findViewById(R.id.local_grid_view);
        // A GridView has no child views until it is measured and laid out, so getChildAt would
        // return null without this step.
        layOut(grid);
        assertEquals(View.VISIBLE, grid.getChildAt(5).findViewById(R.id.select_image).getVisibility());
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.select_image).getVisibility());
        // The array order is the expected cell order: tapping cell i's background_image must start
        // editors[i], so the grid needs at least seven laid-out cells.
        Class<?>[] editors = {LockPatternCategoryActivity.class, LockNumberStyleActivity.class,
                LockDPictureStyleActivity.class, LockPPictureStyleActivity.class,
                LockLPictureStyleActivity.class, LockCircleStyleActivity.class, LockGPictureActivity.class};
        for (int i = 0; i < editors.length; i++) {
            // The grid is laid out again on every pass, so the child views exist for the cell
            // about to be tapped.
            layOut(grid);
            grid.getChildAt(i).findViewById(R.id.background_image).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // start caused by its own click.
            assertEquals(editors[i].getName(),
                    shadowOf(theme).getNextStartedActivity().getComponent().getClassName());
            // Advances 500 ms of main-looper time, so delayed posts from this click run before the
            // next tap.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Reads a key from the SharedDbManager singleton, calling init with the application context on
     * every use, and returns it as a string, compared against values such as "1".
     */
    private static String db(String key) {
        SharedDbManager db = SharedDbManager.getInstace();
        db.init(LockApplication.getAppContext());
        return db.selectSharedPreferences(key);
    }

    @Test
    public void numberStyle() {
        Activity editor = Robolectric.buildActivity(LockNumberStyleActivity.class,
                new Intent(app, LockNumberStyleActivity.class)).setup().get();
        // Taps cell 2 of the shape grid; after apply, DIGIT_SHAPE_RESID must hold 2, the index of
        // the tapped cell.
        tapGridItem(editor, 2, R.id.item_layout);
        editor.findViewById(R.id.button_apply).performClick();
        // The intent started by apply is reused unchanged to build the password screen, so every
        // extra the editor put in it reaches that activity.
        Intent pwIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(LockNumberPasswordActivity.class.getName(), pwIntent.getComponent().getClassName());
        assertEquals(2, BasedSharedPref.getInstance(app).getIntPref("DIGIT_SHAPE_RESID", 0));

        Activity pw = Robolectric.buildActivity(LockNumberPasswordActivity.class, pwIntent).setup().get();
        LockNumberDemo pad = (LockNumberDemo) pw.findViewById(R.id.number_password_digit_locker);
        LockNumberDemo.OnDigitListener keys = listenerOf(pad, LockNumberDemo.OnDigitListener.class);
        // split("") yields eight one-character strings, "1" through "4" twice: the four-digit
        // secret entered and then confirmed.
        for (String d : "12341234".split("")) {
            keys.onDigitDetected(d);
        }
        assertEquals(LockStyleResultActivity.class.getName(),
                shadowOf(pw).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", db("UNLOCK_STYLE"));

        // Built with no intent, so the lock screen has to pick the digit pad from the stored style
        // and check against the stored secret by itself.
        Activity lock = Robolectric.buildActivity(LockSelfActivity.class).setup().get();
        LockNumberView lockPad = (LockNumberView) lock.findViewById(R.id.digit_locker);
        LockNumberView.OnDigitListener lockKeys = listenerOf(lockPad, LockNumberView.OnDigitListener.class);
        // Only four digits this time; the activity finishing is what shows the secret was
        // accepted.
        for (String d : "1234".split("")) {
            lockKeys.onDigitDetected(d);
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternStyle() {
        // Starts from stored "1", so a later "0" proves that the pattern flow wrote the value.
        setDb("UNLOCK_STYLE", "1");
        Activity editor = Robolectric.buildActivity(LockPatternCategoryActivity.class,
                new Intent(app, LockPatternCategoryActivity.class)).setup().get();
        tapGridItem(editor, 1, R.id.lock_pattern_style);
        editor.findViewById(R.id.button_apply).performClick();
        // File.length returns 0 for a missing file, so each check fails both when apply wrote
        // nothing and when it wrote an empty file.
        assertTrue(new File(app.getApplicationInfo().dataDir, "ptnormal.png").length() > 0);
        assertTrue(new File(app.getApplicationInfo().dataDir, "ptpressed.png").length() > 0);
        Intent pwIntent = shadowOf(editor).getNextStartedActivity();
        // The default of -1 tells a missing extra apart from the expected 0.
        assertEquals(0, pwIntent.getIntExtra("trending_password_style", -1));

        Activity pw = Robolectric.buildActivity(LockPatternPasswordActivity.class, pwIntent).setup().get();
        LockPatternView.OnPatternListener draw = listenerOf(pw.findViewById(R.id.pattern_locker),
                LockPatternView.OnPatternListener.class);
        // The same four-cell pattern is drawn twice, once to set it and once to confirm it.
        draw.onPatternDetected(L_SHAPE);
        draw.onPatternDetected(L_SHAPE);
        assertEquals(LockStyleResultActivity.class.getName(),
                shadowOf(pw).getNextStartedActivity().getComponent().getClassName());
        assertEquals("0", db("UNLOCK_STYLE"));

        Activity lock = Robolectric.buildActivity(LockSelfActivity.class).setup().get();
        listenerOf(lock.findViewById(R.id.pattern_locker), LockPatternView.OnPatternListener.class)
                .onPatternDetected(L_SHAPE);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void circlePictureStyle() throws Exception {
        Activity editor = Robolectric.buildActivity(LockCircleStyleActivity.class,
                new Intent(app, LockCircleStyleActivity.class)).setup().get();
        // Shape 3 is tapped here and must come back as CIRCLE_STYLE_SHAPE 3 after apply.
        tapGridItem(editor, 3, R.id.item_layout);
        // Reporting digit 7 picks the key the cropped picture is attached to; the crop result is
        // then saved as cnin_7.jpg.
        listenerOf(editor.findViewById(R.id.love_locker), LockStylePictureShapeView.OnLDigitListener.class)
                .onLDigitDetected("7");
        pickAndCrop(editor);
        assertTrue(new File(app.getApplicationInfo().dataDir, "cnin_7.jpg").length() > 0);
        // Measures, lays out and draws the editor window at 1080 x 1920 before apply; the other
        // picture tests apply without this step.
        drawScreen(editor);
        editor.findViewById(R.id.button_apply).performClick();
        // Apply starts the password screen from a worker thread's result, so the intent is polled
        // for instead of read at once.
        Intent pwIntent = waitForNextStarted(editor);
        assertEquals(3, BasedSharedPref.getInstance(app).getIntPref("CIRCLE_STYLE_SHAPE", 0));
        // All ten masks, digits 0 through 9, must exist once the password screen has started.
        for (int d = 0; d <= 9; d++) {
            assertTrue(new File(app.getApplicationInfo().dataDir, "cnin_mask_" + d + ".jpg").length() > 0);
        }
        assertEquals(5, pwIntent.getIntExtra("trending_password_style", -1));

        Activity pw = Robolectric.buildActivity(LockNumberPasswordActivity.class, pwIntent).setup().get();
        LockPictureView.OnPictureListener keys = listenerOf(
                pw.findViewById(R.id.number_password_ldigit_locker), LockPictureView.OnPictureListener.class);
        // Eight picture keys, 7, 0, 7, 0 twice: set and confirm.
        for (String d : "70707070".split("")) {
            keys.onPictureDetected(d);
        }
        assertEquals(LockStyleResultActivity.class.getName(),
                shadowOf(pw).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5", db("UNLOCK_STYLE"));

        Activity lock = Robolectric.buildActivity(LockSelfActivity.class).setup().get();
        LockPictureView.OnPictureListener lockKeys = listenerOf(
                lock.findViewById(R.id.digit_picture_locker), LockPictureView.OnPictureListener.class);
        for (String d : "7070".split("")) {
            lockKeys.onPictureDetected(d);
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void picturePatternStyle() throws Exception {
        Activity editor = Robolectric.buildActivity(LockPPictureStyleActivity.class,
                new Intent(app, LockPPictureStyleActivity.class)).setup().get();
        // No shape grid is tapped in this editor, so the default shape is used; digit 5 selects
        // the key for the picture.
        listenerOf(editor.findViewById(R.id.love_locker), LockStylePPictureShapeView.OnLDigitListener.class)
                .onLDigitDetected("5");
        pickAndCrop(editor);
        assertTrue(new File(app.getApplicationInfo().dataDir, "ppin_5.jpg").length() > 0);
        editor.findViewById(R.id.button_apply).performClick();
        Intent pwIntent = waitForNextStarted(editor);
        // Only masks 1 through 9 are checked for this style, unlike 0 through 9 for the circle
        // style.
        for (int d = 1; d <= 9; d++) {
            assertTrue(new File(app.getApplicationInfo().dataDir, "ppin_mask_" + d + ".jpg").length() > 0);
        }
        assertEquals(LockPatternPasswordActivity.class.getName(), pwIntent.getComponent().getClassName());

        Activity pw = Robolectric.buildActivity(LockPatternPasswordActivity.class, pwIntent).setup().get();
        LockPatternView.OnPatternListener draw = listenerOf(pw.findViewById(R.id.pattern_picture_locker),
                LockPatternView.OnPatternListener.class);
        draw.onPatternDetected(L_SHAPE);
        draw.onPatternDetected(L_SHAPE);
        // This flow is judged only by the stored style; the result screen is not checked here.
        assertEquals("3", db("UNLOCK_STYLE"));

        Activity lock = Robolectric.buildActivity(LockSelfActivity.class).setup().get();
        listenerOf(lock.findViewById(R.id.pattern_picture_locker), LockPatternView.OnPatternListener.class)
                .onPatternDetected(L_SHAPE);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void gridPictureStyle() throws Exception {
        Activity editor = Robolectric.buildActivity(LockGPictureActivity.class,
                new Intent(app, LockGPictureActivity.class)).setup().get();
        // image_add is what starts the gallery request that pickAndCrop answers.
        editor.findViewById(R.id.image_add).performClick();
        pickAndCrop(editor);
        // One cropped picture must produce twelve files, gpin_0 through gpin_11.
        for (int i = 0; i < 12; i++) {
            assertTrue(new File(app.getApplicationInfo().dataDir, "gpin_" + i + ".jpg").length() > 0);
        }
        assertTrue(BasedSharedPref.getInstance(app).getBooleanPref("GRID_PICTURE_ADDED", false));
        editor.findViewById(R.id.button_apply).performClick();
        Intent pwIntent = waitForNextStarted(editor);
        for (int i = 0; i < 12; i++) {
            assertTrue(new File(app.getApplicationInfo().dataDir, "gpin_mask_" + i + ".jpg").length() > 0);
        }
        assertEquals(6, pwIntent.getIntExtra("trending_password_style", -1));

        Activity pw = Robolectric.buildActivity(LockNumberPasswordActivity.class, pwIntent).setup().get();
        LockGridPictureView.OnGPictureListener keys = listenerOf(
                pw.findViewById(R.id.number_password_grid_locker), LockGridPictureView.OnGPictureListener.class);
        // This pad reports int cell indices rather than strings; 3, 1, 4, 1 is entered twice to
        // set and confirm it.
        for (int d : new int[]{3, 1, 4, 1, 3, 1, 4, 1}) {
            keys.onPictureDetected(d);
        }
        assertEquals("6", db("UNLOCK_STYLE"));

        Activity lock = Robolectric.buildActivity(LockSelfActivity.class).setup().get();
        LockGridPictureView.OnGPictureListener lockKeys = listenerOf(
                lock.findViewById(R.id.number_password_grid_locker), LockGridPictureView.OnGPictureListener.class);
        for (int d : new int[]{3, 1, 4, 1}) {
            lockKeys.onPictureDetected(d);
        }
        assertTrue(lock.isFinishing());
    }

    /**
     * Answers the editor's gallery request with a picture, runs the crop screen the editor opens
     * and hands its result back.
     */
    private void pickAndCrop(Activity editor) throws Exception {
        // The editor has to have started a gallery request already; nextForResult pops it, and the
        // action must be ACTION_PICK.
        ShadowActivity.IntentForResult pick = nextForResult(editor);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A 400 x 300 PNG of a single colour is written to the cache directory, and its file Uri
        // is returned as the picked item.
        File picture = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 80, 40));
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult looks up the request by its intent, so the editor's onActivityResult gets
        // RESULT_OK with the Uri as data and in reply starts the crop screen.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult cropRequest = nextForResult(editor);
        // The crop activity class is read by name from the request's component, so whichever
        // screen the editor names is built with the editor's own intent.
        Activity crop = Robolectric.buildActivity(
                Class.forName(cropRequest.intent.getComponent().getClassName()).asSubclass(Activity.class),
                cropRequest.intent).setup().get();
        CropImageView image = (CropImageView) crop.findViewById(R.id.image);
        // Polls up to 500 rounds of 10 ms, about five seconds, until CropImageView's highlight
        // view is set, idling the main looper each round so posted work can set it.
        for (int i = 0; i < 500 && image.mHighlightView == null; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        crop.findViewById(R.id.button_save).performClick();
        // Same bound: waits for the save to finish the crop screen, because its result code and
        // intent are only final then.
        for (int i = 0; i < 500 && !crop.isFinishing(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop's own result intent is forwarded as the answer to the editor's crop request.
        shadowOf(editor).receiveResult(cropRequest.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
    }

    /** The next request the activity started for a result, taken off both started lists. */
    private static ShadowActivity.IntentForResult nextForResult(Activity activity) {
        // The request sits in both the started list and the for-result list; without this first
        // pop, a later waitForNextStarted would return the gallery or crop request instead of the
        // password screen.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Lays out and draws the activity's window once, as the screen shows it. */
    private static void drawScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
    }

    /** The next screen the activity starts from a worker thread's result. */
    private static Intent waitForNextStarted(Activity activity) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds. peek leaves the intent queued until it is
        // seen, and then it is popped; if nothing arrives, an AssertionError is thrown.
        for (int i = 0; i < 1000; i++) {
            Intent next = shadowOf(activity).peekNextStartedActivity();
            if (next != null) {
                return shadowOf(activity).getNextStartedActivity();
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        throw new AssertionError("nothing started");
    }

    /**
     * Four cells shared by the three pattern tests, both as the pattern that is set and as the one
     * that unlocks.
     */
    private static final List<LockPatternView.Cell> L_SHAPE = Arrays.asList(
            LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 0),
            LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1));

    /** Lays out the first grid of the editor's tab pages and taps item i's view. */
    private static void tapGridItem(Activity editor, int i, int viewId) {
        // findViewById returns the first number_shape in view order, which is the first tab page's
        // grid.
        GridView grid = (GridView) editor.findViewById(R.id.number_shape);
        layOut(grid);
        grid.getChildAt(i).findViewById(viewId).performClick();
    }

    /** Lays the grid out on a whole 1080 x 1920 screen, so every cell has a view. */
    private static void layOut(View grid) {
        // EXACTLY specs force the given size whatever the view's layout params ask for.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
    }

    private static void setDb(String key, String value) {
        // init is called before every write, as in db(), so the singleton is usable even when no
        // screen has initialised it yet.
        SharedDbManager db = SharedDbManager.getInstace();
        db.init(LockApplication.getAppContext());
        db.updateSharedPreferences(key, value);
    }

    /** The listener a pad view reports its keys to, as the screen set it. */
    private static <T> T listenerOf(View view, Class<T> type) {
        try {
            // Walks from the view's own class up to, but not including, View, so fields declared
            // in View itself are never searched.
            for (Class<?> c = view.getClass(); c != View.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    // The field's declared type must equal the requested type exactly; a field
                    // typed as a subtype or supertype is not matched, and the first match found
                    // wins.
                    if (f.getType() == type) {
                        f.setAccessible(true);
                        return type.cast(f.get(view));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        // Reached only when no class in the chain declares a field of that type.
        throw new AssertionError("no " + type.getSimpleName() + " in " + view);
    }
}
