/*
 * Robolectric tests of the password screens: first setup as a pattern or a PIN, the app's
 * self-lock when reopened, changing and forgetting the password, verification before protected
 * actions, the clear-data guard, and the lock screen put over locked apps and Wi-Fi. Each test
 * seeds a password through LockPatternUtil and, where the style matters, the UNLOCK_STYLE row in
 * SharedDbManager. It then starts screens from the intents the previous screen started and drives
 * them with synthetic touches: draw for pattern views and tap for the number pad. The FreshStores
 * rule clears the app's singleton stores between tests, which is why a test calls init on a
 * database manager before using it.
 */
package com.jalrilio.applock;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.lockself.AppLockManager;
import com.jalrilio.applock.lockself.LockSelfActivity;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.ui.InputImageView;
import com.jalrilio.applock.ui.activity.DialogActivity;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockPatternPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.MainActivity;
import com.jalrilio.applock.ui.activity.ProtectActivity;
import com.jalrilio.applock.ui.activity.SettingsActivity;
import com.jalrilio.applock.ui.activity.SetupActivity;
import com.jalrilio.applock.ui.activity.SetupPinActivity;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.activity.lockscreen.ClearCacheActivity;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;
import com.jalrilio.applock.ui.activity.lockscreen.VerifyActivity;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import static com.jalrilio.applock.Screens.draw;
import static com.jalrilio.applock.Screens.nextStarted;
import static com.jalrilio.applock.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Passwords and lock screens: setup, self-lock, change, forgotten, verify, clear data, app lock. */
@RunWith(RobolectricTestRunner.class)
public class LockScreensTest {
    /**
     * The four dots 0, 1, 2, 5; savePattern stores the same pattern as the string "0125".
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    private Application app;

    @Rule
    public final FreshStores stores = new FreshStores();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    // ---- helpers: draw and tap the way a finger does ----

    /** Taps the keys of a 3x4 number pad (keys 3.5 widths across: 1-9, then 0 in the middle). */
    private static void tap(View pad, String digits) {
        // Key width s: the pad is three keys of width s plus two gaps of a quarter key, 3 s + 2 *
        // 0.25 s = 3.5 s.
        float s = pad.getWidth() / 3.5f;
        for (char ch : digits.toCharArray()) {
            int d = ch - '0';
            // Digits 1 to 9 fill rows 0 to 2 from left to right, and 0 sits in row 3, middle
            // column. For 5 that gives row 1, column 1, so the touch lands at (1.75 s, 1.625 s).
            int row = d == 0 ? 3 : (d - 1) / 3, col = d == 0 ? 1 : (d - 1) % 3;
            // The grid pitch is 1.25 s across and 1.125 s down, and adding s / 2 moves the touch
            // from the key's corner to its centre.
            float x = col * s * 1.25f + s / 2, y = row * s * 1.125f + s / 2;
            long t = SystemClock.uptimeMillis();
            // A down and an up at the same point and time make one tap; idling afterwards lets the
            // pad handle the digit before the next one arrives.
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            idleMainLooper();
        }
    }

    private void savePattern() {
        new LockPatternUtil(app).saveLockPattern(LockPatternUtil.stringToPattern("0125"));
    }

    /**
     * Saves the PIN and sets UNLOCK_STYLE to "1", the style setupPinViaResetSavesStyleOne shows
     * the number pad stores.
     */
    private void savePin(String pin) {
        new LockPatternUtil(app).saveLockPassword(pin, 0);
        SharedDbManager db = SharedDbManager.getInstace();
        // init is needed again because FreshStores has cleared the singleton.
        db.init(app);
        db.updateSharedPreferences("UNLOCK_STYLE", "1");
    }

    // ---- job 2: first password as a pattern ----
    @Test
    public void setupPatternSavesItAndOpensProtect() {
        SetupActivity setup = start(SetupActivity.class, new Intent());
        View view = setup.findViewById(R.id.setup_pattern_locker);
        draw(view, 0, 1, 2); // too short: refused
        assertEquals(app.getString(R.string.app_setup_dots),
                ((android.widget.TextView) setup.findViewById(R.id.pattern_tip)).getText().toString());
        // Drawing the pattern twice enters it and then confirms it.
        draw(view, PATTERN);
        draw(view, PATTERN);
        // Runs ProtectActivity from the intent the setup screen started, so its start-up can be
        // checked for a self-lock request.
        start(ProtectActivity.class, nextStarted(ProtectActivity.class));
        assertNull(nextStarted(LockSelfActivity.class)); // not asked right after setting it
        assertTrue(new LockPatternUtil(app).checkPattern(LockPatternUtil.stringToPattern("0125")));
        LockAppDbManager.getInstace().init(app);
        // Finishing setup clears the first-install state in the lock database.
        assertFalse(LockAppDbManager.getInstace().isFirstInstall());
    }

    // ---- job 3: first password as a PIN, through the reset button ----
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setupPinViaResetSavesStyleOne() {
        // The digit colour is stored before the screen starts; the drawn dot is later expected in
        // exactly this colour.
        BasedSharedPref.getInstance(app).putIntPref("DIGIT_COLOR", Color.RED);
        SetupActivity setup = start(SetupActivity.class, new Intent());
        // The reset button moves setup from the pattern screen to the PIN screen.
        setup.findViewById(R.id.setup_button_reset).performClick();
        Intent pin = nextStarted(SetupPinActivity.class);
        SetupPinActivity pinScreen = start(SetupPinActivity.class, pin);
        View pad = pinScreen.findViewById(R.id.digit_locker);
        // Four digits enter the PIN, and the single "1" that follows begins the confirmation.
        tap(pad, "1234");
        tap(pad, "1");
        // Lets 200 ms of delayed work pass, so the dot is checked after any short-lived display
        // would have ended.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        InputImageView dot = (InputImageView) ((ViewGroup) pinScreen.findViewById(R.id.digit_linear)).getChildAt(0);
        assertTrue(dot.ismHasPut()); // the first confirm digit stays shown
        // Native graphics mode makes draw produce real pixels, so the colour at the dot's centre
        // can be read back.
        Bitmap shown = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(shown));
        assertEquals(Color.RED, shown.getPixel(dot.getWidth() / 2, dot.getHeight() / 2)); // in the digit colour
        // The last three confirm digits complete 1234, which saves the PIN and opens
        // ProtectActivity.
        tap(pad, "234");
        assertNotNull(nextStarted(ProtectActivity.class));
        assertTrue(new LockPatternUtil(app).checkPassword("1234"));
        SharedDbManager.getInstace().init(app);
        assertEquals("1", SharedDbManager.getInstace().selectSharedPreferences("UNLOCK_STYLE"));
    }

    // ---- job 8: the app asks for its own password when opened again ----
    @Test
    public void reopenedAppAsksForItsPinAndRightPinUnlocks() {
        savePin("2580");
        LockAppDbManager.getInstace().init(app);
        LockAppDbManager.getInstace().insertFirstInstallData();
        // Launched as from the launcher, the main screen finds a password set and starts
        // LockSelfActivity.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        Intent lockIntent = nextStarted(LockSelfActivity.class);
        assertNotNull(lockIntent);
        // The lock screen comes up before the main screen is paused and stopped, the order of a
        // real activity switch.
        ActivityController<LockSelfActivity> lockScreen = Robolectric.buildActivity(LockSelfActivity.class, lockIntent).setup();
        main.pause().stop();
        LockSelfActivity lock = lockScreen.get();
        View pad = lock.findViewById(R.id.digit_locker);
        // A wrong PIN leaves the lock screen open.
        tap(pad, "1111");
        assertFalse(lock.isFinishing());
        tap(pad, "2580");
        assertTrue(lock.isFinishing());
        // Back in the app with the lock passed: no new lock screen.
        main.restart().resume();
        // The lock screen is torn down only after the main screen has resumed, as happens when
        // finishing it returns to the app.
        lockScreen.pause().stop().destroy();
        assertNull(nextStarted(LockSelfActivity.class));
        // Leaving the app and coming back asks again.
        main.pause().stop().restart().resume();
        assertNotNull(nextStarted(LockSelfActivity.class));
    }

    /** The main screen opened from the launcher with the PIN 2580 set, its lock screen passed. */
    private ActivityController<MainActivity> unlockedMain() {
        savePin("2580");
        LockAppDbManager.getInstace().init(app);
        LockAppDbManager.getInstace().insertFirstInstallData();
        // Built without the launcher intent; the self-lock is still requested.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(nextStarted(LockSelfActivity.class));
        // Marks the current app lock as passed without driving the pad.
        AppLockManager.getInstance().getCurrentAppLock().verifyPassword(true); // LockSelfActivity's report
        return main;
    }

    @Test
    public void pinChangedFromSettingsStillGuardsTheApp() {
        ActivityController<MainActivity> main = unlockedMain();
        // The lifecycle calls follow a real switch: the main screen pauses, the settings screen
        // comes up, and only then does the main screen stop.
        main.pause();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent().putExtra("flag_diy", true)).setup();
        main.stop();
        SettingsTest.row(settings.get(), R.string.setting_change_password).performClick();
        settings.pause();
        ActivityController<LockNumberPasswordActivity> change = Robolectric.buildActivity(
                LockNumberPasswordActivity.class, nextStarted(LockNumberPasswordActivity.class)).setup();
        settings.stop();
        View pad = change.get().findViewById(R.id.number_password_digit_locker);
        // The new PIN 1357 is entered and then confirmed.
        tap(pad, "1357");
        tap(pad, "1357");
        assertNotNull(nextStarted(LockStyleResultActivity.class));
        change.pause().stop(); // Home
        main.restart().resume();
        assertNotNull(nextStarted(LockSelfActivity.class));
    }

    @Test
    public void ratingPromptLeavesTheAppLockOn() {
        ActivityController<MainActivity> main = unlockedMain();
        // Shows the rating prompt twice, closing it first with button_not and then with
        // button_rate.
        for (int button : new int[]{R.id.button_not, R.id.button_rate}) {
            // RATE_RECEIVE makes the main screen show the rating dialog, which is found by its
            // "rate" tag.
            app.sendBroadcast(new Intent("RATE_RECEIVE"));
            idleMainLooper();
            DialogFragment rate = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("rate");
            rate.getDialog().findViewById(button).performClick();
            idleMainLooper();
            // Only after button_rate does the first return skip the lock; in both rounds a later
            // leave-and-return asks again.
            if (button == R.id.button_rate) { // back from the store without the password
                main.pause().stop().restart().resume();
                assertNull(nextStarted(LockSelfActivity.class));
            }
            main.pause().stop().restart().resume();
            assertNotNull(nextStarted(LockSelfActivity.class));
            // Passing the lock again readies the next round.
            AppLockManager.getInstance().getCurrentAppLock().verifyPassword(true);
        }
    }

    @Test
    public void backOnSelfLockGoesHome() {
        savePattern();
        LockSelfActivity lock = start(LockSelfActivity.class, new Intent());
        // Back on the self-lock must not reveal the app: it starts the home screen and finishes.
        lock.onBackPressed();
        Intent home = shadowOf(app).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(lock.isFinishing());
    }

    @Test
    public void noSelfLockWithoutPassword() {
        // No password is saved, so the main screen starts without a self-lock.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(nextStarted(LockSelfActivity.class));
    }

    @Test
    public void pictureStyleWithoutPinFallsBackToThePattern() {
        savePattern();
        SharedDbManager db = SharedDbManager.getInstace();
        db.init(app);
        // Style 5 is stored while only a pattern is saved.
        db.updateSharedPreferences("UNLOCK_STYLE", "5");
        // The self-lock shows the pattern view rather than a style 5 screen.
        assertNotNull(start(LockSelfActivity.class, new Intent()).findViewById(R.id.pattern_locker));
        // The clear-data guard falls back the same way and accepts the saved pattern.
        ClearCacheActivity guard = start(ClearCacheActivity.class, new Intent());
        draw(guard.findViewById(R.id.pattern_locker), PATTERN);
        assertTrue(guard.isFinishing());
    }

    // ---- job 10: change the password for a style (the picture pattern; number pad: LockStyleTest) ----
    @Test
    public void changePicturePatternSavesStyleThreeAndShowsResult() {
        // Style 3 selects the picture pattern view.
        LockPatternPasswordActivity screen = start(LockPatternPasswordActivity.class,
                new Intent().putExtra("trending_password_style", 3));
        View view = screen.findViewById(R.id.pattern_picture_locker);
        // Dots 0, 3, 6, 7, drawn once to enter and once to confirm, become the pattern "0367".
        draw(view, 0, 3, 6, 7);
        draw(view, 0, 3, 6, 7);
        assertNotNull(nextStarted(LockStyleResultActivity.class));
        assertTrue(new LockPatternUtil(app).checkPattern(LockPatternUtil.stringToPattern("0367")));
        // The chosen style is stored as the string "3" in UNLOCK_STYLE.
        assertEquals("3", SharedDbManager.getInstace().selectSharedPreferences("UNLOCK_STYLE"));
    }

    // ---- job 11: forgotten password ----
    @Test
    public void rightSecurityAnswerOpensSetPasswordScreen() {
        savePin("2580");
        AppLockerPreference pref = new AppLockerPreference(app);
        // Stores the answer "blue" together with position 1.
        pref.saveUnlockAnswer("blue");
        pref.saveUnlockPosition(1);
        LockSelfActivity lock = start(LockSelfActivity.class, new Intent());
        // The forget item of the options menu opens the dialog tagged "answer".
        shadowOf(lock).clickMenuItem(R.id.action_forget);
        idleMainLooper();
        Dialog dialog = ((DialogFragment) lock.getSupportFragmentManager().findFragmentByTag("answer")).getDialog();
        EditText answer = ((android.support.design.widget.TextInputLayout) dialog.findViewById(R.id.dialog_til_pwd)).getEditText();
        // A wrong answer starts nothing and keeps the lock screen open.
        answer.setText("red");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertNull(nextStarted(LockNumberPasswordActivity.class));
        assertFalse(lock.isFinishing());
        // The right answer opens the number-pad password screen with style 1 and lockstyle_outcome
        // set.
        answer.setText("blue");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = nextStarted(LockNumberPasswordActivity.class);
        assertEquals(1, next.getIntExtra("trending_password_style", -1));
        assertTrue(next.getBooleanExtra("lockstyle_outcome", false));
    }

    @Test
    public void securityQuestionAfterSetupSavesTheAnswer() {
        savePattern();
        LockAppDbManager.getInstace().init(app);
        LockAppDbManager.getInstace().insertFirstInstallData();
        // With is_app_setup on and flag_setup in the intent, the main screen shows the dialog
        // tagged "question".
        BasedSharedPref.getInstance(app).putBooleanPref("is_app_setup", true);
        // Position 3 is saved beforehand so the test can check that answering leaves it unchanged.
        new AppLockerPreference(app).saveUnlockPosition(3);
        MainActivity main = start(MainActivity.class, new Intent().putExtra("flag_setup", true));
        idleMainLooper();
        Dialog dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("question")).getDialog();
        ((android.support.design.widget.TextInputLayout) dialog.findViewById(R.id.question_til_pwd)).getEditText().setText("blue");
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("blue", new AppLockerPreference(app).getUnlockAnswer());
        assertEquals(3, new AppLockerPreference(app).getmUnlockPosition()); // the wheel was not moved
    }

    // ---- job 12: confirm the password before a protected action ----
    @Test
    public void verifyOpensTheScreenOfEachType() {
        savePattern();
        // Each screen type is passed as an extra whose key and value are the same string. The
        // right pattern then leads to that type's next step.
        for (String type : Arrays.asList("screen_type_style", "screen_type_setting", "screen_type_cancle", "screen_type_forget")) {
            VerifyActivity verify = start(VerifyActivity.class, new Intent().putExtra(type, type)
                    .putExtra("lock_package_name", "com.example.locked"));
            draw(verify.findViewById(R.id.pattern_locker), PATTERN);
            switch (type) {
                case "screen_type_style":
                    assertNotNull(nextStarted(ThemeActivity.class));
                    break;
                case "screen_type_setting":
                    assertTrue(nextStarted(SettingsActivity.class).getBooleanExtra("lockstyle_outcome", false));
                    assertNull(nextStarted(SettingsActivity.class)); // opened once
                    break;
                case "screen_type_cancle":
                    // Cancel finishes the screen, and ACTION_DESTROY is the latest broadcast sent.
                    assertTrue(verify.isFinishing());
                    assertEquals(LockScreenActivity.ACTION_DESTROY,
                            shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
                    break;
                default:
                    // The forget type opens the dialog tagged "answer".
                    assertNotNull(verify.getSupportFragmentManager().findFragmentByTag("answer"));
            }
        }
    }

    // ---- job 13: password before clearing the app's data ----
    @Test
    public void clearDataOnlyAfterTheRightPattern() {
        savePattern();
        ClearCacheActivity guard = start(ClearCacheActivity.class, new Intent());
        View view = guard.findViewById(R.id.pattern_locker);
        // A wrong pattern leaves the guard open.
        draw(view, 3, 4, 5, 8);
        assertFalse(guard.isFinishing());
        draw(view, PATTERN);
        assertTrue(guard.isFinishing());
        Intent dialogIntent = nextStarted(DialogActivity.class); // CleanDataReceiver, from the manifest
        // The clear-data dialog is started with an empty locking_pkn.
        assertEquals("", dialogIntent.getStringExtra("locking_pkn"));
        assertNull(nextStarted(DialogActivity.class)); // asked once
        // Confirming in the dialog clears the app's user data through the activity manager.
        start(DialogActivity.class, dialogIntent);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
    }

    // ---- job 6: a locked app asks for the password ----
    @Test
    public void lockScreenUnlocksTheAppOnlyOnTheRightPattern() {
        savePattern();
        // The recording subclass takes the real service's place so unlockApp calls can be seen.
        RecordingService service = Robolectric.buildService(RecordingService.class).get();
        // Binding to AppLockService hands the lock screen this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AppLockService.class), service.new LocalBinder());
        LockScreenActivity lock = start(LockScreenActivity.class, new Intent(LockScreenActivity.ACTION_COMPARE)
                .putExtra(LockScreenActivity.EXTRA_PACKAGENAME, "com.example.locked"));
        View view = lock.findViewById(R.id.pattern_locker);
        // A wrong pattern neither finishes the screen nor unlocks the package.
        draw(view, 6, 7, 8, 5);
        assertFalse(lock.isFinishing());
        assertNull(service.unlocked);
        draw(view, PATTERN);
        // The right pattern tells the service to let the locked package through, then the screen
        // closes.
        assertEquals("com.example.locked", service.unlocked);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenClosesOnTheServiceHide() throws Exception {
        savePattern();
        LockScreenActivity lock = start(LockScreenActivity.class, new Intent(LockScreenActivity.ACTION_COMPARE)
                .putExtra(LockScreenActivity.EXTRA_PACKAGENAME, "com.example.locked"));
        // Installs a second package so a broadcast can be sent from its context.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // ACTION_DESTROY sent from another package's context must be ignored.
        app.createPackageContext("com.example.other", 0).sendBroadcast(new Intent(LockScreenActivity.ACTION_DESTROY));
        idleMainLooper();
        assertFalse(lock.isFinishing()); // another app can't close it
        // ACTION_HIDE with the service's start-stop category closes the lock screen.
        app.sendBroadcast(new Intent(LockScreenActivity.ACTION_HIDE)
                .addCategory("com.twinone.locker.intent.category.service_start_stop_event"));
        idleMainLooper();
        assertTrue(lock.isFinishing());
    }

    // ---- job 15: Wi-Fi switching ----
    @Test
    public void wifiLockTurnsWifiBackOnAfterTheRightPattern() {
        savePattern();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false); // as WifiReceiver leaves it
        LockScreenActivity lock = start(LockScreenActivity.class, new Intent(LockScreenActivity.ACTION_COMPARE)
                .putExtra(LockScreenActivity.EXTRA_PACKAGENAME, "WIFI"));
        draw(lock.findViewById(R.id.pattern_locker), PATTERN);
        // The right pattern turns Wi-Fi back on and records Wi-Fi as unlocked.
        assertTrue(wifi.isWifiEnabled());
        assertTrue(new AppLockerPreference(app).isUnlockWifi());
        assertTrue(lock.isFinishing());
    }

    /** The lock service, recording the package it is told to let through. */
    public static class RecordingService extends AppLockService {
        /**
         * The package last passed to unlockApp; null until the lock screen unlocks one.
         */
        String unlocked;

        /**
         * Records the package in place of the service's own unlocking.
         */
        @Override
        public void unlockApp(String packageName) {
            unlocked = packageName;
        }
    }
}
