/*
 * Tests themes, wallpapers and the unlock effect by driving their screens and reading results back
 * from the shared-preferences table of SharedDbManager, saved image files and the lock screen's
 * views. Setup saves a pattern of cells 0, 1, 2 and 5, which the tests later draw to unlock.
 * installTheme builds a real one-drawable theme package with aapt, registers it with the shadow
 * package manager and gives it a launcher activity, so the app can load its resources and launch
 * it. lockScreen starts the lock screen for a locked switch, and lockScreenBackground reads the
 * centre pixel of what it draws behind the lock.
 */
package com.jalrilio.applock;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.ui.activity.CropBackgroundActivity;
import com.jalrilio.applock.ui.activity.LocalThemeActivity;
import com.jalrilio.applock.ui.activity.LockEffectActivity;
import com.jalrilio.applock.ui.activity.LockNumberPasswordActivity;
import com.jalrilio.applock.ui.activity.LockStyleResultActivity;
import com.jalrilio.applock.ui.activity.WallpaperActivity;
import com.jalrilio.applock.ui.activity.lockscreen.LockScreenActivity;
import com.jalrilio.applock.ui.widget.crop.ZoomImageView;
import com.jalrilio.applock.ui.widget.lock.LockPatternUtil;
import com.jalrilio.applock.util.ComUtils;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;

import javax.imageio.ImageIO;

import static com.jalrilio.applock.Screens.draw;
import static com.jalrilio.applock.Screens.nextStarted;
import static com.jalrilio.applock.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** Themes, wallpapers and the unlock effect (jobs 18 to 20). */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {

    @Rule
    public final FreshStores stores = new FreshStores();
    /**
     * This package name is what installTheme installs and what the apply broadcast and the local
     * theme list refer to.
     */
    private static final String THEME = "com.applock.theme.num.blue";
    private Application app;
    private SharedDbManager db;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shared-preferences table is read and written through this singleton in every test.
        db = SharedDbManager.getInstace();
        db.init(app);
        // The same cells are drawn later with Screens.draw to get past the lock screen.
        new LockPatternUtil(app).saveLockPattern(LockPatternUtil.stringToPattern("0125"));
        LockAppDbManager.getInstace().init(app);
        LockAppDbManager.getInstace().insertFirstInstallData();
    }

    /** The lock screen of a locked switch, as the Wi-Fi receiver opens it. */
    private static LockScreenActivity lockScreen() {
        return start(LockScreenActivity.class, new Intent(LockScreenActivity.ACTION_COMPARE)
                .putExtra(LockScreenActivity.EXTRA_PACKAGENAME, "WIFI"));
    }

    /** The centre pixel of what the lock screen draws behind the lock. */
    private int lockScreenBackground() {
        // Idling first lets work posted by earlier screens finish before the lock screen reads the
        // chosen background.
        idleMainLooper();
        ImageView background = (ImageView) lockScreen().findViewById(R.id.background_bg);
        // Assumes a picture background; a solid colour is a ColorDrawable on the view's
        // background, which solidColourIsDrawnInsteadOfAPicture reads instead.
        return centre(((BitmapDrawable) background.getDrawable()).getBitmap());
    }

    private static int centre(Bitmap bitmap) {
        // Integer division picks the centre, e.g. (6, 10) for a 12 by 20 image.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Colours as JPEG keeps them: each channel within 4. */
    private static void assertColour(int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            // Shifts 0, 8, 16 and 24 pick blue, green, red and alpha; e.g. 0xFFD81B60 against
            // 0xFFD61C62 passes with differences 2, 1, 2 and 0. The failure message is the actual
            // colour in hex.
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
        }
    }

    private static File png(File file, int rgb, int w, int h) throws Exception {
        // TYPE_INT_RGB stores no alpha, so the written PNG is opaque and decodes with alpha 0xFF.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        // Parent folders are created first because ImageIO.write does not create them.
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
        return file;
    }

    /** Installs a theme package whose drawable theme_background is one colour (built with aapt). */
    private void installTheme(String pkg, int rgb) throws Exception {
        File dir = new File(app.getCacheDir(), pkg);
        png(new File(dir, "res/drawable/theme_background.png"), rgb, 12, 20);
        FileWriter manifest = new FileWriter(new File(dir, "AndroidManifest.xml"));
        // The manifest holds only the package name; the theme's single resource comes from
        // res/drawable.
        manifest.write("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + pkg
                + "\"><application/></manifest>");
        manifest.close();
        File apk = new File(dir, "theme.apk");
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-S", dir + "/res",
                "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
        // aapt's output goes to the test's console, and a non-zero exit fails the test before a
        // missing package is registered.
        assertEquals(0, aapt.waitFor());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The package's resources are loaded from its source directories, so both point at the
        // freshly built package file.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        // The theme's launcher activity is the target of the final launch asserted in
        // installedThemesAreListedAndATapLaunchesTheTheme.
        Screens.addLauncherActivity(new ComponentName(pkg, pkg + ".MainActivity"));
    }

    // ---- job 18: a theme package asks to be applied ----
    @Test
    public void appliedThemeIsRecordedAndTheLockScreenDrawsItsBackground() throws Exception {
        // The theme's background is this RGB colour, which the lock screen must show with full
        // alpha once the theme is applied.
        installTheme(THEME, 0x00ACC1);
        // The broadcast names the theme package and asks for unlock style 1.
        app.sendBroadcast(new Intent("com.jalrilio.applock.action.apply.theme")
                .putExtra("extra_theme_pkg", THEME).putExtra("extra_theme_unlock_style", 1));
        idleMainLooper();
        ThemeDbManager themes = ThemeDbManager.getInstace();
        themes.init(app);
        assertTrue(themes.selectTheme(THEME));
        // Style 1 from the broadcast is stored as the preview position, as a string.
        assertEquals("1", db.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));
        // The right secret on the lock screen goes on to the theme style's password screen ...
        Intent compare = nextStarted(LockScreenActivity.class);
        // The lock screen started by the apply flow guards the theme package, not a switch.
        assertEquals(THEME, compare.getStringExtra(LockScreenActivity.EXTRA_PACKAGENAME));
        // Drawing the pattern saved in setUp counts as the right secret.
        draw(start(LockScreenActivity.class, compare).findViewById(R.id.pattern_locker), 0, 1, 2, 5);
        Intent password = nextStarted(LockNumberPasswordActivity.class);
        assertEquals("extra_theme_start_activity_content", password.getStringExtra("extra_theme_start_activity"));
        // ... whose result screen, once left, applies the theme.
        start(LockStyleResultActivity.class, new Intent()
                .putExtra("extra_theme_start_activity", "extra_theme_start_activity_content")).onBackPressed();
        // The PNG was opaque, so the theme colour is read with alpha 0xFF.
        assertEquals(0xFF00ACC1, lockScreenBackground());
    }

    @Test
    public void installedThemesAreListedAndATapLaunchesTheTheme() throws Exception {
        installTheme(THEME, 0x00ACC1);
        LocalThemeActivity local = start(LocalThemeActivity.class, new Intent());
        AbsListView grid = (AbsListView) local.findViewById(R.id.local_grid_view);
        assertEquals(2, grid.getAdapter().getCount()); // "customised" and the theme
        // Position 1 is the installed theme, after the "customised" entry at 0.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertEquals("1", db.selectSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE")); // "num" in the name
        assertEquals("1", db.selectSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION"));
        // The tap launches the theme package's launcher activity registered in installTheme.
        assertEquals(THEME, shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void cancelledUninstallKeepsTheAppliedTheme() throws Exception {
        installTheme(THEME, 0x00ACC1);
        db.updateSharedPreferences("IS_APPLY_THEME_STYLE", "true");
        // The state of an applied theme at list position 1, which a cancelled uninstall must leave
        // as it is.
        db.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION", "1");
        ActivityController<LocalThemeActivity> local = Robolectric.buildActivity(LocalThemeActivity.class).setup();
        AbsListView grid = (AbsListView) local.get().findViewById(R.id.local_grid_view);
        // The delete icon on the theme's row starts the uninstall.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.delete_image).performClick();
        // The package stays registered, so on resume the list still finds the theme.
        local.pause().stop().restart().start().resume(); // back from the uninstaller, still installed
        assertEquals("true", db.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
        assertEquals("1", db.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
    }

    // ---- job 19: wallpapers (the crop draws on a canvas: native graphics) ----
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chosenWallpaperBecomesLockBackgroundAndTheLockScreenShowsIt() throws Exception {
        WallpaperActivity wallpaper = start(WallpaperActivity.class, new Intent());
        AbsListView grid = (AbsListView) wallpaper.findViewById(R.id.local_grid_view);
        // Child 1 is a built-in wallpaper; its centre colour is checked in the saved file and on
        // the lock screen.
        grid.performItemClick(grid.getChildAt(1), 1, 1); // the built-in wallpaper
        wallpaper.onBackPressed();
        // Leaving the wallpaper screen after a choice reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(wallpaper).getResultCode());
        assertEquals(0xFF3949AB, centre(BitmapFactory.decodeFile(ComUtils.getLockerPath(app))));
        assertEquals(0xFF3949AB, lockScreenBackground());

        // An own photo from the gallery, cropped.
        File photo = png(new File(app.getCacheDir(), "photo.png"), 0xD81B60, 304, 446); // the crop's aspect
        wallpaper = start(WallpaperActivity.class, new Intent());
        wallpaper.findViewById(R.id.select_photo).performClick();
        Intent pick = shadowOf(wallpaper).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the pick request as a gallery would, with the photo's file Uri.
        shadowOf(wallpaper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Earlier started activities are skipped until the crop screen's intent.
        Intent cropIntent = nextStarted(CropBackgroundActivity.class);
        CropBackgroundActivity crop = start(CropBackgroundActivity.class, cropIntent);
        ZoomImageView zoom = (ZoomImageView) crop.findViewById(R.id.zoom_image_view);
        Bitmap shown = Bitmap.createBitmap(zoom.getWidth(), zoom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shown);
        // Redraws up to 200 times, 10 ms apart (2 s), until the zoom view reports a decoded width;
        // shown keeps the last drawing.
        for (int i = 0; i < 200 && zoom.mCurrentBitmapWidth == 0; i++) { // decoded on the screen's loader thread
            Thread.sleep(10);
            idleMainLooper();
            zoom.draw(canvas);
        }
        // Pixel (1, 1) lies in the darkened surroundings, so a non-zero value shows the overlay
        // was drawn.
        assertTrue(shown.getPixel(1, 1) != 0); // the surroundings of the crop are darkened
        crop.findViewById(R.id.positive_button).performClick();
        // Waits up to 2 s for the crop screen to finish after saving.
        for (int i = 0; i < 200 && !crop.isFinishing(); i++) { // saved on the loader thread
            Thread.sleep(10);
            idleMainLooper();
        }
        // Hands the crop's result code and intent back to the wallpaper screen, as the system
        // would on return.
        shadowOf(wallpaper).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue(wallpaper.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(ComUtils.getLockerPath(app));
        assertColour(0xFFD81B60, centre(saved));
        // Pixel (2, 2) sits near the corner, so the photo colour there shows the crop filled the
        // whole picture.
        assertColour(0xFFD81B60, saved.getPixel(2, 2)); // no black border
        assertColour(0xFFD81B60, lockScreenBackground());
        wallpaper = start(WallpaperActivity.class, new Intent());
        assertEquals(3, ((AbsListView) wallpaper.findViewById(R.id.local_grid_view)).getAdapter().getCount()); // 2 built in, 1 crop
    }

    @Test
    public void solidColourIsDrawnInsteadOfAPicture() {
        WallpaperActivity wallpaper = start(WallpaperActivity.class, new Intent());
        AbsListView grid = (AbsListView) wallpaper.findViewById(R.id.local_grid_view);
        // Child 0 is the solid colour entry, which opens a colour picker dialog rather than
        // choosing a picture.
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the solid colour: a colour picker
        // The dialog's custom container holds the swatch row as its first child.
        ViewGroup swatches = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        swatches.getChildAt(1).performClick(); // the first preset after the current colour
        wallpaper.onBackPressed();
        View background = lockScreen().findViewById(R.id.background_bg);
        // A solid colour is set as the view's background, not as an image drawable.
        assertEquals(0xFFFF7043, ((ColorDrawable) background.getBackground()).getColor());
        // A theme wallpaper whose theme is not installed shows the same colour.
        db.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", "true");
        // With the theme-wallpaper flag set but no theme installed, the lock screen is expected to
        // keep the chosen colour.
        background = lockScreen().findViewById(R.id.background_bg);
        assertEquals(0xFFFF7043, ((ColorDrawable) background.getBackground()).getColor());
    }

    // ---- job 20: the unlock effect ----
    @Test
    public void pickedEffectIsSavedAndIsTheLockScreensExitAnimation() {
        LockEffectActivity effects = start(LockEffectActivity.class, new Intent());
        AbsListView list = (AbsListView) effects.findViewById(R.id.effect_list);
        // Item 2 of the effect list is stored as the string "2".
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertEquals("2", db.selectSharedPreferences("DIY_LOCK_SCREEN_EFFECT"));
        LockScreenActivity lock = lockScreen();
        // The pattern from setUp unlocks, so the lock screen finishes and sets its exit animation.
        draw(lock.findViewById(R.id.pattern_locker), 0, 1, 2, 5);
        assertTrue(lock.isFinishing());
        // Effect 2 is expected to play the zoom-out exit animation.
        assertEquals(R.anim.lock_effect_zoom_out, shadowOf(lock).getPendingTransitionExitAnimationResourceId());
    }
}
