package com.jalrilio.applock.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockNumberStyleActivity;
import com.jalrilio.applock.ui.activity.lockstyle.LockPatternCategoryActivity;

import com.jalrilio.applock.lockself.LockSelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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

    private final LockApplication app = LockApplication.getAppContext();

    /** Opens the styles page and taps grid cell i; returns the editor intent it sends. */
    private Intent pickStyle(int i) {
        Activity theme = Robolectric.buildActivity(ThemeActivity.class,
                new Intent(app, ThemeActivity.class).putExtra("start_flag", 1)).setup().get();
        GridView grid = (GridView) theme.findViewById(R.id.local_grid_view);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(i).findViewById(R.id.background_image).performClick();
        return shadowOf(theme).getNextStartedActivity();
    }

    private static String db(String key) {
        SharedDbManager db = SharedDbManager.getInstace();
        db.init(LockApplication.getAppContext());
        return db.selectSharedPreferences(key);
    }

    @Test
    public void numberStyle() {
        Intent editorIntent = pickStyle(1);
        assertEquals(LockNumberStyleActivity.class.getName(), editorIntent.getComponent().getClassName());
        Activity editor = Robolectric.buildActivity(LockNumberStyleActivity.class, editorIntent).setup().get();
        tapGridItem(editor, 2, R.id.item_layout);
        editor.findViewById(R.id.button_apply).performClick();
        Intent pwIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(LockNumberPasswordActivity.class.getName(), pwIntent.getComponent().getClassName());
        assertEquals(2, BasedSharedPref.getInstance(app).getIntPref("DIGIT_SHAPE_RESID", 0));

        Activity pw = Robolectric.buildActivity(LockNumberPasswordActivity.class, pwIntent).setup().get();
        LockNumberDemo pad = (LockNumberDemo) pw.findViewById(R.id.number_password_digit_locker);
        LockNumberDemo.OnDigitListener keys = listenerOf(pad, LockNumberDemo.OnDigitListener.class);
        for (String d : "12341234".split("")) {
            keys.onDigitDetected(d);
        }
        assertEquals(LockStyleResultActivity.class.getName(),
                shadowOf(pw).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", db("UNLOCK_STYLE"));

        Activity lock = Robolectric.buildActivity(LockSelfActivity.class).setup().get();
        LockNumberView lockPad = (LockNumberView) lock.findViewById(R.id.digit_locker);
        LockNumberView.OnDigitListener lockKeys = listenerOf(lockPad, LockNumberView.OnDigitListener.class);
        for (String d : "1234".split("")) {
            lockKeys.onDigitDetected(d);
        }
        assertTrue(lock.isFinishing());
    }

    @Test
    public void patternStyle() {
        setDb("UNLOCK_STYLE", "1");
        Intent editorIntent = pickStyle(0);
        Activity editor = Robolectric.buildActivity(LockPatternCategoryActivity.class, editorIntent).setup().get();
        tapGridItem(editor, 1, R.id.lock_pattern_style);
        editor.findViewById(R.id.button_apply).performClick();
        assertTrue(new File(app.getApplicationInfo().dataDir, "ptnormal.png").length() > 0);
        assertTrue(new File(app.getApplicationInfo().dataDir, "ptpressed.png").length() > 0);
        Intent pwIntent = shadowOf(editor).getNextStartedActivity();
        assertEquals(0, pwIntent.getIntExtra("trending_password_style", -1));

        Activity pw = Robolectric.buildActivity(LockPatternPasswordActivity.class, pwIntent).setup().get();
        LockPatternView.OnPatternListener draw = listenerOf(pw.findViewById(R.id.pattern_locker),
                LockPatternView.OnPatternListener.class);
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

    private static final List<LockPatternView.Cell> L_SHAPE = Arrays.asList(
            LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 0),
            LockPatternView.Cell.of(2, 0), LockPatternView.Cell.of(2, 1));

    /** Lays out the first grid of the editor's tab pages and taps item i's view. */
    private static void tapGridItem(Activity editor, int i, int viewId) {
        GridView grid = (GridView) editor.findViewById(R.id.number_shape);
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 600);
        grid.getChildAt(i).findViewById(viewId).performClick();
    }

    private static void setDb(String key, String value) {
        SharedDbManager db = SharedDbManager.getInstace();
        db.init(LockApplication.getAppContext());
        db.updateSharedPreferences(key, value);
    }

    /** The listener a pad view reports its keys to, as the screen set it. */
    private static <T> T listenerOf(View view, Class<T> type) {
        try {
            for (Class<?> c = view.getClass(); c != View.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (f.getType() == type) {
                        f.setAccessible(true);
                        return type.cast(f.get(view));
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + view);
    }
}
