/*
 * Collects static helpers for the app lock screens: building file paths under the app's private
 * data directory and the external storage directory, decoding, scaling, compositing and saving
 * bitmaps, computing the top-left point of each button for the digit, picture, ring and grid lock
 * layouts, and querying device and system state. The class keeps no mutable fields; the state
 * these methods share lives outside them, in files under the data directory, in
 * BitmapCacheManager's memory cache and in preference stores. Many methods catch exceptions, and
 * some also catch OutOfMemoryError, and then return null, "", false, (0,0) or the caller's own
 * bitmap, so callers must check results rather than rely on a thrown error. The external-storage
 * path helpers all depend on getExternalDir, which yields null when storage is not mounted, and
 * they create the directory before returning a path.
 */
package com.jalrilio.applock.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.manager.PreferenceManagers;
import com.jalrilio.applock.sharedpref.EnvSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.RecyclingBitmapDrawable;
import com.jalrilio.applock.ui.activity.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.List;

public class ComUtils {

    private static final String TAG = "ComUtils";
    private static final String M12_PASSCODE = "hhmm";
    private static final String M24_PASSCODE = "kkmm";
    /**
     * Request codes for startActivityForResult; selectImage passes RESULT_SELECT_IMAGE, and the
     * six values (0x10, 0x11, 0x20, 0x21, 0x30, 0x40) are distinct so a result handler can branch
     * on requestCode.
     */
    public static final int RESULT_SELECT_IMAGE = 0x10;
    public static final int RESULT_SELECT_CAMERA = 0x11;
    public static final int RESULT_CROP_IMAGE = 0x20;
    public static final int RESULT_ENABLE_NOTIFY_PREVIEW = 0x21;
    public static final int RESULT_SHARE_FACEBOOK = 0x30;
    public static final int RESULT_SHARE_WEIXIN = 0x40;
    /**
     * Appending a package name to this prefix gives a store details URI; SOLO_GOOGLE_ADDRESS and
     * the package-taking openAppStore overload both build their URI this way.
     */
    public static final String URI_APP_MARKET_PREFIX = "market://details?id=";
    public static final String SOLO_GOOGLE_ADDRESS = URI_APP_MARKET_PREFIX + "com.jalrilio.applock";
    public static final String SOLO_PACKAGE = "home.solo.launcher.free";
    /**
     * Broadcast action sent by addAppShortCut; only launchers that listen for it act on it, and
     * the sender gets no reply either way.
     */
    public static final String INSTALL_SHORT_CUT_ACTION = "com.android.launcher.action.INSTALL_SHORTCUT";
    /**
     * isAppLaunchEnable treats any package whose name contains this prefix as not launchable, even
     * when it declares a launcher activity.
     */
    public static final String APP_THEME_PKG_PREFIX = "com.applock.theme";


    /**
     * The wallpaper chosen for the lock screen lives at this fixed name in the private data
     * directory; copyWallpaperBg overwrites it on each call.
     */
    public static String getLockerPath(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "lock_background.png";
    }

    /**
     * saveInAppBitmap writes the normal-state image here as PNG, and the pressed-state image to
     * getPtPressedPath, so both paths must stay in step with that writer.
     */
    public static String getPtNormalPath(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "ptnormal.png";
    }

    public static String getPtPressedPath(Context context) {
        return context.getApplicationInfo().dataDir + File.separator + "ptpressed.png";
    }

    /**
     * Decodes the whole file at full size; the result is null when the file is missing or not an
     * image (decodeFile returns null) and also when decoding runs out of memory, because both the
     * exception and the error are swallowed.
     */
    public static Bitmap loadPatternStyle(String pathName) {
        Bitmap temp = null;
        try {
            temp = BitmapFactory.decodeFile(pathName);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return temp;
    }

    /**
     * Matches by fully qualified class name against each running service's component;
     * Integer.MAX_VALUE asks for as many entries as the system will report. A null ActivityManager
     * gives false instead of throwing.
     */
    public static boolean isServiceRunning(Context c, Class clazz) {
        ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (clazz.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * Returns true for SDK level 18 and above, which decides whether isNotifyEnableAbove18 or
     * isNotifyEnableBelow18 is the relevant check.
     */
    public static boolean notifyVersionAbove18() {
        if (Build.VERSION.SDK_INT >= 18) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The secure setting holds flattened component names joined by ':', for example
     * "a.b/.X:com.jalrilio.applock/.Svc"; splitting gives two entries, the second has package
     * com.jalrilio.applock, so the loop stops and returns true. A null or empty setting returns
     * false.
     */
    public static boolean isNotifyEnableAbove18(Context context) {
        boolean enable = false;
        String notificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        if (!TextUtils.isEmpty(notificationListeners)) {
            final String[] listeners = notificationListeners.split(":");
            for (int i = 0; i < listeners.length; i++) {
                // unflattenFromString returns null for an entry with no '/', so such entries are
                // skipped rather than causing a crash.
                final ComponentName componentName = ComponentName.unflattenFromString(listeners[i]);
                if (componentName != null && componentName.getPackageName().equals("com.jalrilio.applock")) {
                    enable = true;
                    break;
                }
            }
        }
        return enable;
    }


    /**
     * Parses enabled_accessibility_services the same way as the notification check, but the result
     * is true only when a matching component is listed and the global accessibility switch is also
     * 1; any exception while reading settings gives false.
     */
    public static boolean isNotifyEnableBelow18(Context context) {
        boolean enable = false;

        try {
            String notificationListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_accessibility_services");

            if (!TextUtils.isEmpty(notificationListeners)) {
                final String[] listeners = notificationListeners.split(":");
                for (int i = 0; i < listeners.length; i++) {
                    final ComponentName componentName = ComponentName.unflattenFromString(listeners[i]);
                    if (componentName != null && componentName.getPackageName().equals("com.jalrilio.applock")) {
                        enable = true;
                        break;
                    }
                }
            }

            // A missing ACCESSIBILITY_ENABLED setting defaults to 0 and therefore counts as
            // switched off.
            int accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED, 0);
            boolean accessibilityFound = accessibilityEnabled == 1 ? true : false;

            return (accessibilityFound && enable);
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the NOTIFICATION_PREVIEW flag through the application context, so it can be called
     * where no Context is at hand; an unset flag reads as false.
     */
    public static boolean enableNotify() {
        PreferenceManagers managers = new PreferenceManagers(LockApplication.getAppContext());
        return managers.getBooleanPref("NOTIFICATION_PREVIEW", false);
    }

    /**
     * shape indexes AppConfig.LOCK_STYLE_SHAPE_NORMAL; an out-of-range index throws
     * ArrayIndexOutOfBoundsException, which is caught, so the caller gets null just as for a
     * failed decode.
     */
    public static Bitmap loadDigitShapeNormal(Resources res, int shape) {
        Bitmap temp = null;
        try {
            temp = BitmapFactory.decodeResource(res, AppConfig.LOCK_STYLE_SHAPE_NORMAL[shape]);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return temp;
    }

    /**
     * Same as loadDigitShapeNormal but reads from LOCK_STYLE_SHAPE_PRESSED, so a normal and a
     * pressed bitmap for one shape need the same index in both arrays.
     */
    public static Bitmap loadDigitShapePressed(Resources res, int shape) {
        Bitmap temp = null;
        try {
            temp = BitmapFactory.decodeResource(res, AppConfig.LOCK_STYLE_SHAPE_PRESSED[shape]);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        return temp;
    }

    /**
     * Position of a digit picture in a 3x4 layout.
     *
     * @param i            digit index, 10 is the ok button
     * @param w            view width
     * @param h            view height
     * @param marginWidth  shape width
     * @param marginHeight shape height
     **/
    public static Point dPicturePoint(int i, int w, int h,
                                      int marginWidth, int marginHeight) {
        // Example w=900, h=1200, marginWidth=marginHeight=200: each column is 300 wide and each
        // row 300 high, so both paddings are (300-200)/2=50. Digit 1 lands at (75,75), digit 2 at
        // (350,75), digit 3 at (625,75), and 0 and 10 share the bottom row at y=825. Any other i
        // leaves the point at (0,0).
        Point point = new Point();
        //Show padding on each edge
        int backgroundPadding = (w / 3 - marginWidth) / 2;
        //vertical padding of each row
        int paddingHeight = (h / 4 - marginHeight) / 2;

        // Outer columns sit at 1.5 paddings from their edge instead of 1, and each row starts one
        // marginHeight plus one paddingHeight below the previous one, so keys are packed closer
        // than an even split into thirds and quarters; dPicturePointOfStyle uses the even split
        // instead.
        switch (i) {
            case 0:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (marginHeight * 3 + paddingHeight * 4.5f);
                break;
            case 1:
                point.x = (int) (backgroundPadding * 1.5);
                point.y = (int) (paddingHeight * 1.5f);
                break;
            case 2:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (paddingHeight * 1.5f);
                break;
            case 3:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (paddingHeight * 1.5f);
                break;
            case 4:
                point.x = (int) (backgroundPadding * 1.5);
                point.y = (int) (marginHeight + paddingHeight * 2.5);
                break;
            case 5:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (marginHeight + paddingHeight * 2.5);
                break;
            case 6:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (marginHeight + paddingHeight * 2.5);
                break;
            case 7:
                point.x = (int) (backgroundPadding * 1.5);
                point.y = (int) (marginHeight * 2 + paddingHeight * 3.5);
                break;
            case 8:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (marginHeight * 2 + paddingHeight * 3.5);
                break;
            case 9:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (marginHeight * 2 + paddingHeight * 3.5);
                break;
            case 10:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (marginHeight * 3 + paddingHeight * 4.5f);
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * Position of a picture in a 3x3 layout.
     *
     * @param i            picture index, 1 to 9
     * @param w            view width
     * @param h            view height
     * @param marginWidth  shape width
     * @param marginHeight shape height
     **/
    public static Point pPicturePoint(int i, int w, int h,
                                      int marginWidth, int marginHeight) {
        // Points for indices 1 to 9 are spread evenly over thirds of the view, then moved down by
        // offsetY, a third of the shape height. Example w=h=900, shape 200x200: padding
        // (300-200)/2=50 and offsetY=66 by integer division, so index 5 is at (350,
        // 150+200+66=416). Index 0 or above 9 returns (0,0).
        Point point = new Point();
        int backgroundPadding = (w / 3 - marginWidth) / 2;
        int paddingHeight = (h / 3 - marginHeight) / 2;
        int offsetY = marginHeight / 3;

        switch (i) {
            case 1:
                point.x = backgroundPadding;
                point.y = paddingHeight + offsetY;
                break;
            case 2:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = paddingHeight + offsetY;
                break;
            case 3:
                point.x = marginWidth * 2 + backgroundPadding * 5;
                point.y = paddingHeight + offsetY;
                break;
            case 4:
                point.x = backgroundPadding;
                point.y = paddingHeight * 3 + marginHeight + offsetY;
                break;
            case 5:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = paddingHeight * 3 + marginHeight + offsetY;
                break;
            case 6:
                point.x = marginWidth * 2 + backgroundPadding * 5;
                point.y = paddingHeight * 3 + marginHeight + offsetY;
                break;
            case 7:
                point.x = backgroundPadding;
                point.y = marginHeight * 2 + paddingHeight * 5 + offsetY;
                break;
            case 8:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = marginHeight * 2 + paddingHeight * 5 + offsetY;
                break;
            case 9:
                point.x = marginWidth * 2 + backgroundPadding * 5;
                point.y = marginHeight * 2 + paddingHeight * 5 + offsetY;
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * circle point set
     */
    public static Point circlePoint(int i, int w, int h, int square, int shape) {
        // Places 11 buttons relative to the view: index 0 is centred, 1 to 9 are offset from the
        // centre or the top by multiples of square (width) and shape (height), and 10 sits near
        // the bottom-right corner. Example w=h=1080, square=shape=200: index 0 (440,440), index 3
        // (540+320=860, 540-40=500), index 10 (840,900). w/2 and h/2 use integer division before
        // the float multiply.
        Point p = new Point();
        switch (i) {
            case 0:
                p.x = w / 2 - square / 2;
                p.y = h / 2 - shape / 2;
                break;
            case 1:
                p.x = (int) (w / 2 + square * 0.4f);
                p.y = (int) (square * 0.5);
                break;
            case 2:
                p.x = (int) (w / 2 + square * 1.5f);
                p.y = (int) (shape * 1.4f);
                break;
            case 3:
                p.x = (int) (w / 2 + square * 1.6f);
                p.y = (int) (h / 2 - shape * 0.2f);
                break;
            case 4:
                p.x = (int) (w / 2 + square * 0.8f);
                p.y = (int) (h / 2 + shape * 1.2f);
                break;
            case 5:
                p.x = (int) (w / 2 - square * 0.7f);
                p.y = (int) (h / 2 + shape * 1.6f);
                break;
            case 6:
                p.x = (int) (w / 2 - square * 2.1f);
                p.y = h / 2 + shape;
                break;
            case 7:
                p.x = (int) (w / 2 - square * 2.6f);
                p.y = (int) (h / 2 - shape * 0.4f);
                break;
            case 8:
                p.x = (int) (w / 2 - square * 2.2f);
                p.y = (int) (shape * 1.2f);
                break;
            case 9:
                p.x = w / 2 - square;
                p.y = (int) (square * 0.35);
                break;
            case 10:
                p.x = (int) (w - square * 1.2f);
                p.y = (int) (h - shape * 0.9f);
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * circle point set
     */
    public static Point calPoint(int i, int w, int h, int square, int shape) {
        // Index 0 is at top centre and 5 at bottom centre; 1 to 4 step down the right side and 6
        // to 9 go back up the left, their y values measured from the top in multiples of shape
        // only, so the view height affects indices 5 and 10 alone. Example w=1000, square=200:
        // index 2 has x=760 and its mirror index 8 has x=40.
        Point p = new Point();
        switch (i) {
            case 0:
                p.x = w / 2 - square / 2;
                p.y = (int) (shape * 0.80f);
                break;
            case 1:
                p.x = (int) (w / 2 + square * 0.7);
                p.y = (int) (shape * 0.3f);
                break;
            case 2:
                p.x = (int) (w - square * 1.2f);
                p.y = (int) (shape * 1.3f);
                break;
            case 3:
                p.x = (int) (w - square * 1.35f);
                p.y = (int) (shape * 2.55f);
                break;
            case 4:
                p.x = (int) (w - square * 2.20f);
                p.y = (int) (shape * 3.60f);
                break;
            case 5:
                p.x = w / 2 - square / 2;
                p.y = (int) (h - shape * 1.60f);
                break;
            case 6:
                p.x = (int) (square * 1.2f);
                p.y = (int) (shape * 3.60f);
                break;
            case 7:
                p.x = (int) (square * 0.35f);
                p.y = (int) (shape * 2.55f);
                break;
            case 8:
                p.x = (int) (square * 0.20f);
                p.y = (int) (shape * 1.30f);
                break;
            case 9:
                p.x = (int) (w / 2 - square * 1.7f);
                p.y = (int) (shape * 0.3f);
                break;
            case 10:
                p.x = (int) ((w - square) * 0.9f);
                p.y = (int) ((h - shape) * 0.9f);
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * 九宫格图片点的设置
     *
     * @param i            代表图片顺序位置
     * @param w            view width
     * @param h            view height
     * @param marginWidth  shape width
     * @param marginHeight shape height
     **/
    public static Point dPicturePointOfStyle(int i, int w, int h,
                                             int marginWidth, int marginHeight) {
        // Unlike dPicturePoint, each key is centred in its own third of the width and quarter of
        // the height. Example w=900, h=1200, shape 200x200: paddings are 50, rows start at y=50,
        // 350, 650 and 950, so 0 and 10 sit at y=200*3+50*7=950.
        Point point = new Point();
        int backgroundPadding = (w / 3 - marginWidth) / 2;

        int paddingHeight = (h / 4 - marginHeight) / 2;

        switch (i) {
            case 0:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (marginHeight * 3 + paddingHeight * 7.0f);
                break;
            case 1:
                point.x = (int) (backgroundPadding * 1.5);
                point.y = paddingHeight;
                break;
            case 2:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = paddingHeight;
                break;
            case 3:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = paddingHeight;
                break;
            case 4:
                point.x = (int) (backgroundPadding * 1.5);
                point.y = (int) (marginHeight + paddingHeight * 3.0);
                break;
            case 5:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (marginHeight + paddingHeight * 3.0);
                break;
            case 6:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (marginHeight + paddingHeight * 3.0);
                break;
            case 7:
                point.x = (int) (backgroundPadding * 1.5);
                point.y = (int) (marginHeight * 2 + paddingHeight * 5.0);
                break;
            case 8:
                point.x = backgroundPadding * 3 + marginWidth;
                point.y = (int) (marginHeight * 2 + paddingHeight * 5.0);
                break;
            case 9:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (marginHeight * 2 + paddingHeight * 5.0);
                break;
            case 10:
                point.x = (int) (marginWidth * 2 + backgroundPadding * 4.5);
                point.y = (int) (marginHeight * 3 + paddingHeight * 7.0);
                break;
            default:
                break;
        }
        return point;
    }

    /**
     * 九宫格图片点的设置
     *
     * @param i                  代表图片顺序位置
     * @param shapeW             图片的宽度
     * @param shapeH             图片的高度
     * @param horizontalShapeGap 代表间隙
     * @return
     */
    public static Point gridPoint(int i, int shapeW, int shapeH,
                                  int horizontalShapeGap) {
        // Lays out twelve cells three per row. Example i=7, shapeW=200, shapeH=240, gap=20: column
        // 1, row 2, x=20+1*(200+20)=240, y=3*20+2*240+60=600, where 60 is the shapeH/4 band above
        // the first row.
        Point p = new Point();
        // only indices 0..11 are laid out
        if (i < 0) {
            // A negative i would give a negative column from the % operator, so it returns (0,0)
            // before any offset is computed.
            return p;
        }
        int idx_x = i % 3;
        int idx_y = i / 3;
        int x_offset = idx_x * (shapeW + horizontalShapeGap);

        // A quarter of the cell height is added to every row, which moves the whole grid down
        // below a band of that height.
        int wigetTitleHeight = shapeH / 4;

        switch (idx_y) {
            case 0:
                p.x = horizontalShapeGap + x_offset;
                p.y = horizontalShapeGap + wigetTitleHeight;
                break;
            case 1:
                p.x = horizontalShapeGap + x_offset;
                p.y = horizontalShapeGap * 2 + shapeH + wigetTitleHeight;
                break;
            case 2:
                p.x = horizontalShapeGap + x_offset;
                p.y = horizontalShapeGap * 3 + shapeH * 2 + wigetTitleHeight;
                break;
            case 3:
                p.x = horizontalShapeGap + x_offset;
                p.y = horizontalShapeGap * 4 + shapeH * 3 + wigetTitleHeight;
                break;
            default:
                break;
        }
        return p;
    }

    /**
     * Each of these helpers forms dataDir/<prefix>_<position>.jpg with position inserted verbatim,
     * so any string, even an empty one, yields a distinct name; the mask helpers add "_mask_", so
     * an image and its mask share the same position key.
     */
    public static String getPPINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "ppin_" + position + ".jpg";
    }

    public static String getMaskPPINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "ppin_mask_" + position + ".jpg";
    }

    public static String getMaskCNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "cnin_mask_" + position + ".jpg";
    }

    public static String getMaskLNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "lnin_mask_" + position + ".jpg";
    }

    public static String getMaskPNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "pnin_mask_" + position + ".jpg";
    }

    public static String getMaskGridNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "gpin_mask_" + position + ".jpg";
    }

    public static String getCNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "cnin_" + position + ".jpg";
    }

    public static String getLNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "lnin_" + position + ".jpg";
    }

    public static String getPNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "pnin_" + position + ".jpg";
    }

    public static String getGridNINPath(Context context, String position) {
        return context.getApplicationInfo().dataDir + File.separator + "gpin_" + position + ".jpg";
    }


    /**
     * On SDK 20 and above it asks isInteractive, earlier it uses isScreenOn; any exception,
     * including a null PowerManager, reports false, meaning off.
     */
    @SuppressLint("NewApi")
    public static boolean isScreenOn(Context context) {
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= 20) {
                return pm.isInteractive();
            }
            return pm.isScreenOn();
        } catch (Exception e) {
        }
        return false;
    }

    //获取屏幕宽高信息
    public static void initScreenParam(Activity context) {
        // Needs an Activity for its window manager; it stores the default display's pixel width,
        // height and density under SCREEN_WIDTH, SCREEN_HEIGTH and SCREEN_DENSITY, and readers
        // must use those exact key spellings.
        EnvSharedPref envSp = new EnvSharedPref(context);
        final DisplayMetrics metric = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metric);
        int widthPixels = metric.widthPixels;
        int heightPixels = metric.heightPixels;
        float density = metric.density;
        envSp.putIntPref("SCREEN_WIDTH", widthPixels);
        envSp.putIntPref("SCREEN_HEIGTH", heightPixels);
        envSp.putFloatPref("SCREEN_DENSITY", density);
    }

    /**
     * 添加桌面快捷方式
     */
    public static void addAppShortCut(Context context) {
        // The shortcut opens MainActivity with ACTION_MAIN; the label and icon come from the app's
        // own resources.
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setClass(context, MainActivity.class);

        Intent addIntent = new Intent();

        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(
                context, R.drawable.ic_launcher));
        // The "duplicate" extra set to false asks the receiving launcher not to add a second copy
        // if one already exists.
        addIntent.putExtra("duplicate", false);
        //依赖android.permission.INSTALL_SHORTCUT
        addIntent.setAction(INSTALL_SHORT_CUT_ACTION);

        context.sendBroadcast(addIntent);
    }


    /**
     * Writes JPEG at quality 100; FileOutputStream truncates an existing file first, and if
     * compress throws, the file can be left created but empty. All exceptions and OutOfMemoryError
     * are swallowed, so the caller gets no sign of failure.
     */
    public static void saveNativeBitmap(String path, Bitmap bitmap) {
        OutputStream outputStream = null;
        try {
            final File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }

            outputStream = new FileOutputStream(file);
            bitmap.compress(CompressFormat.JPEG, 100, outputStream);

            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
        } catch (OutOfMemoryError o) {
        } finally {
            try {if (outputStream != null) outputStream.close();} catch (Throwable t) {}
        }
    }


    /**
     * Returns the mount point with AppConfig.MAIN_SDCARD_LOCATION appended, or null when storage
     * is not mounted; callers append file names directly, with no separator added.
     */
    public static String getExternalDir() {
        if (IsSdcardExist()) {
            return Environment.getExternalStorageDirectory() + AppConfig.MAIN_SDCARD_LOCATION;
        }
        return null;
    }


    /**
     * 判断外部存储是否存在
     */
    public static boolean IsSdcardExist() {
        // Only MEDIA_MOUNTED counts; a read-only mount or any other state is reported as absent.
        String status = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(status)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for an unknown package, which is the false path;
     * GET_UNINSTALLED_PACKAGES also lets it find packages that were removed with their data kept.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        boolean exist = false;
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            exist = true;
        } catch (Exception e) {
            exist = false;
        }
        return exist;
    }


    private static final String WALLPAPER_BASE_URL = "http://www.wallpapers.example";
    /**
     * Both endpoints end in '?' so callers append query parameters; the page sizes below are 10
     * items for shuffle requests and 20 otherwise.
     */
    public static final String WALLPAPER_LIST_URL = WALLPAPER_BASE_URL + "/v1/diylocker/wallpaper/images?";
    public static final String WALLPAPER_SHUFFLE_URL = WALLPAPER_BASE_URL + "/v1/diylocker/shuffle/wallpaper/images?";

    public static final int WALLPAPER_SHUFFLE_PAGR_SIZE = 10;
    public static final int WALLPAPER_DEFAULT_PAGR_SIZE = 20;

    /**
     * mkdir creates only the last directory level and its result is not checked, so a path is
     * returned even if the folder could not be made; null comes back only when storage is not
     * mounted.
     */
    public static String getPatternPath() {
        String dirString = getExternalDir();
        if (dirString != null) {
            File path = new File(dirString);
            if (!path.exists()) {
                path.mkdir();


            }
            return dirString + "PATTERN.jpg";
        }
        return null;
    }

    /**
     * The normal image comes from the memory cache, keyed by the resource id as a string, and the
     * pressed one is decoded fresh from resources. If the cache entry is missing, saveBitmap
     * receives null, its compress call throws inside its own catch, and the pressed image is still
     * written.
     */
    public static void saveInAppBitmap(Context context, int ptnormalResId, int ptpressedResId) {
        try {
            Bitmap bitmap = BitmapCacheManager.getInstance(context)
                    .getBitmapFromMemCache(String.valueOf(ptnormalResId));
            saveBitmap(getPtNormalPath(context), bitmap);

            bitmap = BitmapFactory.decodeResource(LockApplication.getAppContext()
                    .getResources(), ptpressedResId);
            saveBitmap(getPtPressedPath(context), bitmap);
        } catch (Exception e) {

        } catch (OutOfMemoryError o) {

        }
    }

    /**
     * Writes PNG, for which the quality 100 is ignored because PNG is lossless; the bitmap is not
     * recycled, so the caller keeps ownership.
     */
    public static void saveBitmap(String path, Bitmap bitmap) {
        OutputStream outputStream = null;
        try {
            final File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }


            outputStream = new FileOutputStream(file);
            bitmap.compress(CompressFormat.PNG, 100, outputStream);
        } catch (Exception e) {
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Unlike the two-argument overload, this one recycles the bitmap and calls System.gc() after
     * writing, but only when the stream was opened; once the file opens, the caller must not use
     * the bitmap again.
     */
    public static void saveBitmap(String path, Bitmap bitmap, CompressFormat format) {
        OutputStream outputStream = null;
        try {
            final File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }


            outputStream = new FileOutputStream(file);
            bitmap.compress(format, 100, outputStream);
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                System.gc();
            }
        }
    }


    /**
     * General form of the data-directory path helpers above: dataDir, a separator, then the given
     * name unchanged.
     */
    public static String getDataFilePath(Context context, String fileName) {
        return context.getApplicationInfo().dataDir + File.separator + fileName;
    }


    /**
     * Shows the picture_lost message, then reopens the picker so the user can choose again; the
     * result comes back with RESULT_SELECT_IMAGE as for selectImage.
     */
    public static void reSelectImage(final Activity context) {
        Toast.makeText(context, R.string.picture_lost, Toast.LENGTH_LONG).show();
        selectImage(context);
    }

    public static void selectImage(final Activity context) {
        try {
            final Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
            photoPickerIntent.setType("image/*");
            context.startActivityForResult(photoPickerIntent, RESULT_SELECT_IMAGE);
        } catch (Exception e) {
        }
    }

    /**
     * Reads the MediaStore DATA column of the first row. A null cursor, a missing column or an
     * empty cursor (getString then throws, caught below) all leave the result as "", never null.
     * The cursor is closed in its own finally before the outer catch runs.
     */
    public static String getRealPathFromURI(ContentResolver cr, Uri contentUri) {
        String path = "";
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = cr.query(contentUri, proj, null, null, null);
            if (cursor == null) {
                path = "";
            } else {
                try {
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    path = cursor.getString(column_index);
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
        return path;
    }

    /**
     * First pass decodes only the bounds to fill outWidth and outHeight, then picks a sample size
     * for the requested size with the stricter rule; resetting inJustDecodeBounds in finally makes
     * the returned options decode real pixels even if the sizing step threw.
     */
    public static BitmapFactory.Options getCropBitmapOption(String path, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, opt);
            opt.inDither = false;
            opt.inSampleSize = calculateInSampleSize(opt, width, height, true);
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
        } catch (Exception e) {
        } finally {
            opt.inJustDecodeBounds = false;
        }
        return opt;
    }

    /**
     * Returns a power of two, 1 when the image already fits. Example 4000x3000 image, request
     * 1080x1920, halves 2000x1500: with highQualityScreen true, step 1 continues because
     * 2000>1080, step 2 stops at 1000 and 750, giving 2; with false, step 1 already stops because
     * 1500 is not above 1920, giving 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight,
                                       boolean highQualityScreen) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // The true branch keeps halving until both halves fit, so the result is smaller; the
            // false branch stops as soon as either half fits.
            if (highQualityScreen) {
                while ((halfHeight / inSampleSize) > reqHeight
                        || (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            } else {
                while ((halfHeight / inSampleSize) > reqHeight
                        && (halfWidth / inSampleSize) > reqWidth) {
                    inSampleSize *= 2;
                }
            }
        }
        return inSampleSize;
    }

    /**
     * Same directory handling as getPatternPath, with the fixed name temp.png.
     */
    public static String getTempPath() {
        String dirString = getExternalDir();
        if (dirString != null) {
            File path = new File(dirString);
            if (!path.exists()) {
                path.mkdir();
            }
            return dirString + "temp.png";
        }
        return null;
    }

    /**
     * Same two-pass sizing as getCropBitmapOption, but decodes to RGB_565, two bytes per pixel
     * with no alpha, half the memory of ARGB_8888.
     */
    public static BitmapFactory.Options getCropSmallBitmapOption(String path, int width, int height) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        try {
            BitmapFactory.decodeFile(path, opt);
            opt.inDither = false;
            opt.inSampleSize = calculateInSampleSize(opt, width, height, true);
            opt.inPreferredConfig = Bitmap.Config.RGB_565;
        } catch (Exception e) {
        } finally {
            opt.inJustDecodeBounds = false;
        }
        return opt;
    }


    /**
     * Reads the image file at the first path and writes a JPEG to the second, with quality chosen
     * by source size: above 2048000 bytes gives 20, down to above 204800 giving 80, otherwise 100.
     * Example: a 600000-byte file falls in the above-512000 band and is saved at 50. A missing
     * file has length 0, decodes to null, and the resulting NullPointerException is swallowed.
     */
    public static void saveSmallBitmap(String saveDir, String outDir, int w, int h) {
        Bitmap result = null;
        File file = new File(saveDir);
        int rate = 100;
        boolean highQualityScreen = false;
        if (file.length() > 2048000) {
            // Only the largest files, with a target height of at least 1920, use the stricter
            // sampling rule; every other size uses the looser one.
            highQualityScreen = h >= 1920;
            rate = 20;
        } else if (file.length() > 1024000) {
            rate = 30;
        } else if (file.length() > 819200) {
            rate = 40;
        } else if (file.length() > 512000) {
            rate = 50;
        } else if (file.length() > 409600) {
            rate = 60;
        } else if (file.length() > 307200) {
            rate = 70;
        } else if (file.length() > 204800) {
            rate = 80;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saveDir, options);
        options.inSampleSize = calculateInSampleSize(options, w, h, highQualityScreen);
        //close inJustDecodeBounds
        options.inJustDecodeBounds = false;
        BufferedOutputStream bos = null;
        try {
            result = BitmapFactory.decodeFile(saveDir,
                    options);
            bos = new BufferedOutputStream(new FileOutputStream(outDir));
            result.compress(Bitmap.CompressFormat.JPEG, rate, bos);
        } catch (Exception e) {
        } catch (OutOfMemoryError o) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The decoded bitmap is local and never returned, so it is recycled here whether or
            // not the write succeeded.
            if (result != null && !result.isRecycled()) {
                result.recycle();
            }
        }
    }


    /**
     * Writes PNG to the given path and leaves the bitmap with the caller; failures, including
     * OutOfMemoryError, are swallowed.
     */
    public static void saveNetBitmap(String path, Bitmap bitmap, int width, int height) {
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(path));

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        } catch (Exception e) {
        } catch (OutOfMemoryError o) {
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void copyWallpaperBg(String dir) {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            String assetUrl = "file:///android_asset/wallpaper/default_wallpaper.png".substring(22);
            if (dir.equals(assetUrl)) {
                in = new BufferedInputStream(LockApplication.getAppContext().getAssets().open(dir));
            } else {
                in = new BufferedInputStream(new FileInputStream(dir));
            }

            // The destination is always getLockerPath, so each call replaces the current lock
            // background.
            out = new BufferedOutputStream(new FileOutputStream(ComUtils.getLockerPath(LockApplication.getAppContext())));

            int a;
            // Copies a byte at a time; the buffered streams keep single-byte reads and writes from
            // turning into separate system calls.
            while ((a = in.read()) != -1) {
                out.write(a);
            }
            out.flush();
        } catch (Exception e) {
        } finally {
            try {
                if (out != null) out.close();
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }
    }

    public static void clearBgAndBlurBitmap(Context context) {
        // Both entries are removed from the cache before they are recycled, so later cache lookups
        // cannot hand out a recycled bitmap; any other reference still held elsewhere must not be
        // drawn afterwards.
        final Bitmap tempBg = BitmapCacheManager.getInstance(context).removeBitmapFromMemCache("KEY_WALLPAPER_BG");

        final Bitmap temp = BitmapCacheManager.getInstance(context).removeBitmapFromMemCache("KEY_WALLPAPER_BLUR");
        if (temp != null && !temp.isRecycled()) {
            temp.recycle();
        }

        if (tempBg != null && !tempBg.isRecycled()) {
            tempBg.recycle();
        }
    }

    /**
     * Only delegates to clearBgAndBlurBitmap; it does not itself check which thread it runs on.
     */
    public static void clearMainThreadBgBitmap(Context context) {
        clearBgAndBlurBitmap(context);
    }


    /**
     * rotation is in degrees. When createBitmap returns a new bitmap, the input is recycled and
     * only the return value may be used; when it returns the same instance, as for a rotation of
     * 0, nothing is recycled. On failure the input comes back unchanged.
     */
    public static Bitmap rotateBitmap(int rotation, Bitmap bitmap) {

        try {
            Bitmap b = bitmap;

            Matrix m = new Matrix();

            int width = b.getWidth();
            int height = b.getHeight();
            m.preRotate(rotation);
            Bitmap b2 = Bitmap.createBitmap(b, 0, 0, width, height, m, true);
            if (b != b2) {
                b.recycle();
                b = b2;
            }
            return b;
        } catch (Exception e) {
        } catch (OutOfMemoryError o) {
        }
        return bitmap;
    }

    /**
     * A failed decode leaves temp null and still produces a RecyclingBitmapDrawable, so the caller
     * must cope with a drawable that has no bitmap.
     */
    public static RecyclingBitmapDrawable loadPatternStyleDrawable(
            Resources res, String pathName) {
        Bitmap temp = null;
        try {
            temp = BitmapFactory.decodeFile(pathName);
        } catch (Exception e) {
        }
        RecyclingBitmapDrawable bkgDrawable = new RecyclingBitmapDrawable(res,
                temp);
        return bkgDrawable;
    }

    /**
     * Composes a share image at 90% of screen width and 80% of screen height, then draws the
     * share_header asset over its top and saves it to getShareWallperPath as PNG. Both bitmaps
     * made here are recycled in finally; the caller's result bitmap is not.
     */
    public static void createShareWallpaper(Context context, GlobalSize mGlobalSize, Bitmap result) {
        Bitmap resultReal = null;
        Bitmap header = null;
        try {
            float destWidth = mGlobalSize.sScreenWidth * 0.9f;
            float destHeight = mGlobalSize.sScreenHeight * 0.8f;


            int bitmapWidth = result.getWidth();
            int bitmapHeight = result.getHeight();
            // Example: a 1080x1920 screen gives a 972x1536 target; a 1080x1920 source then has
            // sx=0.9 and sy=0.8, stretching independently on each axis.
            float sx = destWidth / bitmapWidth;
            float sy = destHeight / bitmapHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(sx, sy);
            final Bitmap t = Bitmap.createBitmap((int) destWidth, (int) destHeight, Config.RGB_565);
            resultReal = t;
            Canvas c = new Canvas(t);
            c.drawBitmap(result, matrix, new Paint());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = (int) destWidth;
            options.outHeight = t.getHeight() / 6;
            options.inPreferredConfig = Config.RGB_565;

            InputStream is = context.getAssets().open("share_header.png");
            try {
                header = BitmapFactory.decodeStream(is, null, options);
            } finally {
                is.close();
            }
            int i_width = header.getWidth();
            // The header is scaled to the full target width, but it reuses the wallpaper's
            // vertical factor sy. For example, a 540-wide header gets sx=1.8 and still sy=0.8.
            sx = destWidth / i_width;
            matrix.setScale(sx, sy);
            c.drawBitmap(header, matrix, new Paint());
            saveBitmap(getShareWallperPath(context), t);
        } catch (Exception e) {
        } finally {
            if (header != null && !header.isRecycled()) {
                header.recycle();
            }
            if (resultReal != null && !resultReal.isRecycled()) {
                resultReal.recycle();
            }
        }
    }

    /**
     * Same directory handling as getPatternPath, with the fixed name share_header.jpg; the context
     * is not used.
     */
    public static String getShareWallperPath(Context context) {
        String dirString = getExternalDir();
        if (dirString != null) {
            File path = new File(dirString);
            if (!path.exists()) {
                path.mkdir();
            }
            return dirString + "share_header.jpg";
        }
        return null;
    }

    /**
     * Returns null, not an empty list, when either argument is null; otherwise it queries matching
     * activities with no extra flags.
     */
    public static List<ResolveInfo> queryActivitys(PackageManager packageManager, Intent intent) {
        if (packageManager != null && intent != null) {
            return packageManager.queryIntentActivities(intent, 0);
        }
        return null;
    }


    /**
     * Same directory handling as getPatternPath, with the fixed name diyapplock_preview.jpg; the
     * context is not used.
     */
    public static String getScreenShotTempPath(Context context) {
        String dirString = getExternalDir();
        if (dirString != null) {
            File path = new File(dirString);
            if (!path.exists()) {
                path.mkdir();
            }
            return dirString + "diyapplock_preview.jpg";
        }
        return null;
    }

    /**
     * Same directory handling as getPatternPath, with the fixed name diyapplock.jpg; the context
     * is not used.
     */
    public static String getPreviewScreenPath(Context context) {
        String dirString = getExternalDir();
        if (dirString != null) {
            File path = new File(dirString);
            if (!path.exists()) {
                path.mkdir();
            }
            return dirString + "diyapplock.jpg";
        }
        return null;
    }

    /**
     * Sends an implicit VIEW intent for this app's own store listing, so any app that handles the
     * market scheme may answer; if none does, or the start fails for another reason, the no_market
     * message is shown.
     */
    public static void rateAndGaUpdate(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(SOLO_GOOGLE_ADDRESS);
            intent.setData(content_url);
            context.startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.no_market, Toast.LENGTH_SHORT).show();
            ex.printStackTrace();
        }
    }


    /**
     * When com.android.vending is installed, the details URI goes straight to its
     * AssetBrowserActivity as a new task, and any failure returns false. Otherwise an implicit
     * intent is tried without the new-task flag first and, if an AndroidRuntimeException signals a
     * non-Activity context, once more with it. The method returns true only when a startActivity
     * call returned normally.
     */
    public static boolean openAppStore(Context context, String appPackage) {
        boolean result = true;
        if (isAppInstalled(context, "com.android.vending")) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_APP_MARKET_PREFIX + appPackage));
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_APP_MARKET_PREFIX + appPackage));
                context.startActivity(intent);
                return result;
            } catch (AndroidRuntimeException e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URI_APP_MARKET_PREFIX + appPackage));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return result;
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();

                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            result = false;
        }

        return result;
    }

    /**
     * Same flow as the package-taking overload, but it always targets SOLO_GOOGLE_ADDRESS.
     */
    public static boolean openAppStore(Context context) {
        boolean result = true;
        if (isAppInstalled(context, "com.android.vending")) {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(SOLO_GOOGLE_ADDRESS));
                browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(browserIntent);
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SOLO_GOOGLE_ADDRESS));
                context.startActivity(intent);
                return result;
            } catch (AndroidRuntimeException e) {
                e.printStackTrace();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(SOLO_GOOGLE_ADDRESS));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return result;
                } catch (ActivityNotFoundException e1) {
                    e1.printStackTrace();

                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            result = false;
        }

        return result;
    }


    /**
     * Only delegates to openGooglePaly with SOLO_GOOGLE_ADDRESS.
     */
    public static void recommendSolo(Context context) {
        openGooglePaly(context,SOLO_GOOGLE_ADDRESS);
    }

    /**
     * Always names com.android.vending's activity explicitly, so without that package the start
     * throws and the no_market message is shown; unlike openAppStore it reports nothing back.
     */
    public static void openGooglePaly(Context context, String url) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            browserIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
            browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(browserIntent);
        } catch (Exception ex) {
            Toast.makeText(context, R.string.no_market, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * @param path     path
     * @param bitmap   image
     * @param size     compress quality
     * @param cf compress Format
     */
    public static void saveCompressedBitmap(String path, Bitmap bitmap, int size, CompressFormat cf) {
        // size is passed as the compress quality, 0 to 100, and is ignored for PNG; the bitmap is
        // not recycled, and failures leave no sign except a possibly empty file.
        OutputStream outputStream = null;
        try {
            final File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }


            outputStream = new FileOutputStream(file);
            bitmap.compress(cf, size, outputStream);
        } catch (Exception e) {
        } finally {
            try {
                if (outputStream != null) outputStream.close();
            } catch (Throwable t) {

            }
        }
    }

    /**
     * check the device has Navigate bar
     * @return true:has Navigate bar; false:no Navigate bar
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        // Starts from the framework's config_showNavigationBar bool; when that resource is absent
        // its id is 0 and the default false is kept.
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection. qemu.hw.mainkeys
            // "1" forces false and "0" forces true; any other value, or a failed reflection call,
            // keeps the resource answer. The class object is passed as the receiver, which is
            // ignored for a static method.
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
        }
        return hasNavigationBar;
    }

    /**
     * Removes only one level: each direct child is deleted, then the directory itself. A child
     * that is a non-empty directory fails its delete and then so does the parent, both without any
     * error being reported.
     */
    public static void deleteFile(String path) {
        File dirFile = new File(path);
        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return;
        }
        if (dirFile.isDirectory()) {
            String[] children = dirFile.list();

            for (int i = 0; i < children.length; i++) {
                new File(dirFile, children[i]).delete();
            }
        }
        // 删除当前目录
        dirFile.delete();
    }


    /**
     * Returns a new ARGB bitmap of the given size: the input scaled to fit the area shrunk by dx
     * and dy, centred, over a blurred copy offset by dx,dy in the given colour. Example
     * width=height=100, dx=dy=4 fits the image into 96x96 and shifts the shadow 4px right and
     * down. The input is not recycled and is returned unchanged on failure.
     */
    public static Bitmap addShadow(Bitmap bmp, int height, int width, int color, int size, float dx, float dy) {
        try {
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            Matrix scaleToFit = new Matrix();
            RectF src = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

            RectF dst = new RectF(0, 0, width - dx, height - dy);

            scaleToFit.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
            Matrix dropShadow = new Matrix(scaleToFit);
            dropShadow.postTranslate(dx, dy);
            Canvas maskCanvas = new Canvas(mask);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskCanvas.drawBitmap(bmp, scaleToFit, paint);
            // SRC_OUT keeps the shifted copy only where the first drawing left no alpha, so the
            // mask holds just the part of the shadow that pokes out from under the image.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            maskCanvas.drawBitmap(bmp, dropShadow, paint);
            BlurMaskFilter filter = new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL);
            paint.reset();
            paint.setAntiAlias(true);
            paint.setColor(color);
            paint.setMaskFilter(filter);
            paint.setFilterBitmap(true);
            Bitmap ret = Bitmap.createBitmap(width, height, Config.ARGB_8888);
            Canvas retCanvas = new Canvas(ret);
            // An ALPHA_8 bitmap is drawn in the paint's colour, so this is where the colour and
            // the blur radius, size, are applied to the mask.
            retCanvas.drawBitmap(mask, 0, 0, paint);
            retCanvas.drawBitmap(bmp, scaleToFit, null);
            mask.recycle();
            return ret;
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "" + e.getMessage());
        } catch (OutOfMemoryError o) {
            LogUtils.LOGE(TAG, "" + o.getMessage());
        }

        return bmp;
    }



    /**
     * Makes a flat silhouette: a pixel whose whole ARGB value is 0 stays transparent and every
     * other pixel, even one with zero alpha but some colour bits, becomes bgColor. It returns a
     * new bitmap, or the input unchanged if anything fails; the input is never recycled.
     */
    public static Bitmap drawCupBitmap(int bgColor, Bitmap src) {
        try {
            int w = src.getWidth();
            int h = src.getHeight();
            int[] cubData = new int[w * h];
            int foreColor = 0;
            int nPos = 0;

            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    foreColor = src.getPixel(x, y);
                    if(foreColor == 0) {
                        cubData[nPos] = foreColor;
                        nPos++;
                        continue;
                    }
                    foreColor = bgColor;
                    cubData[nPos] = foreColor;
                    nPos++;
                }
            }

            src = Bitmap.createBitmap(cubData, w, h, Config.ARGB_8888);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "" + e.getMessage());
        } catch (OutOfMemoryError o) {
            LogUtils.LOGE(TAG, "" + o.getMessage());
        }
        return src;
    }



    /**
     * The bitmap gets the drawable's intrinsic size, with RGB_565 only for an opaque drawable. A
     * drawable with no intrinsic size reports -1, createBitmap rejects that, and the result is
     * null. setBounds changes the bounds of the drawable passed in, which anyone else drawing it
     * will see.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        try {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                            : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        } catch (Exception e) {
            LogUtils.LOGE(TAG, "" + e.getMessage());
            bitmap = null;
        } catch (OutOfMemoryError o) {
            LogUtils.LOGE(TAG, "" + o.getMessage());
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Decodes the file, blurs it with ImageUtils.BoxBlurFilter and returns the PNG bytes; nothing
     * is caught here, so decode or blur failures reach the caller.
     */
    public static byte[] getBlurByte(String path) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ImageUtils.BoxBlurFilter(BitmapFactory.decodeFile(path)).compress(CompressFormat.PNG, 100, baos);

        return baos.toByteArray();
    }

    /**
     * The text is trimmed before it is copied, and the clip has a null label; a null content
     * throws a NullPointerException to the caller.
     */
    public static void copy(String content, Context context) {
// 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cmb.setPrimaryClip(ClipData.newPlainText(null, content.trim()));
    }

    /**
     * Looks only at the first launcher activity the package declares. The result is false when
     * there is none, or when that activity's package name contains APP_THEME_PKG_PREFIX, so theme
     * packages are never counted as launchable.
     */
    public static boolean isAppLaunchEnable(Context context, String pkg) {
        boolean res = false;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);

        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        resolveIntent.setPackage(pkg);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent,
                PackageManager.GET_INTENT_FILTERS);
        if (resolveinfoList != null && resolveinfoList.size() > 0) {
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                LogWrapper.e("ComUtils", "install app launch className=" + resolveinfo.activityInfo.name);
                if(!(resolveinfo.activityInfo.packageName.contains(APP_THEME_PKG_PREFIX))) {
                    res = true;
                }

            }
        }
        return res;
    }

    /**
     * True when the package declares at least one HOME activity; the first match is logged, and
     * its class name is not used otherwise.
     */
    public static boolean isLauncherApp(Context context, String pkg) {
        boolean res = false;
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);

        resolveIntent.addCategory(Intent.CATEGORY_HOME);

        resolveIntent.setPackage(pkg);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent,
                PackageManager.GET_INTENT_FILTERS);
        if (resolveinfoList != null && resolveinfoList.size() > 0) {
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                LogWrapper.e("ComUtils", "launcher app className=" + resolveinfo.activityInfo.name);
                res = true;
            }
        }
        return res;
    }

    /**
     * Starts the package's first launcher activity by explicit component, with no flags set; no
     * match does nothing, and errors from startActivity, for example from a non-Activity context,
     * are not caught here.
     */
    public static void launcherTheme(Context context, String pkg) {
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN);

        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        resolveIntent.setPackage(pkg);

        List<ResolveInfo> resolveinfoList = context.getPackageManager().queryIntentActivities(resolveIntent,
                PackageManager.GET_INTENT_FILTERS);

        if (resolveinfoList != null && resolveinfoList.size() > 0) {
            ResolveInfo resolveinfo = resolveinfoList.iterator().next();
            if (resolveinfo != null) {
                LogWrapper.e("ComUtils", "install app launch className=" + resolveinfo.activityInfo.name);
                Intent intent = new Intent();

                ComponentName cn = new ComponentName(pkg, resolveinfo.activityInfo.name);

                intent.setComponent(cn);

                context.startActivity(intent);
            }
        }
    }

    /**
     * hide status bar
     *
     * @param context app context.
     */
    public static void hideStatusBar(Context context) {
        // Collapses the notification shade by reflection on the "statusbar" service: SDK 16 and
        // below uses collapse(), later levels collapsePanels(). A missing method or a refused call
        // is swallowed, so on failure the shade simply stays open.
        try {
            Object statusbarManager = context.getSystemService("statusbar");
            Method collapse = null;
            if (Build.VERSION.SDK_INT <= 16) {
                collapse = statusbarManager.getClass().getMethod("collapse");
            } else {
                collapse = statusbarManager.getClass().getMethod("collapsePanels");
            }
            collapse.invoke(statusbarManager);
        } catch (Exception e) {
        }
    }



    /**
     * Checks substrings in a fixed order and the first hit wins, so "num_circle" gives 1, not 5.
     * Example: "theme_circle_blue" matches none of the first four and returns 5. Unmatched text
     * also returns 0, the same code as "pattern", and a null argument throws a
     * NullPointerException.
     */
    public static int checkThemeStyle(String content) {
        if (content.contains("pattern")) {
            return 0;
        } else if (content.contains("num")) {
            return 1;
        } else if (content.contains("dpicture")) {
            return 2;
        } else if (content.contains("ppicture")) {
            return 3;
        } else if (content.contains("lpicture")) {
            return 4;
        } else if (content.contains("circle")) {
            return 5;
        } else if (content.contains("gpicture")) {
            return 6;
        }

        return 0;
    }

    /**
     * 通过包名获取应用程序的名称。
     *
     * @param context     Context对象。
     * @param packageName 包名。
     * @return 返回包名所对应的应用程序的名称。
     */
    public static String getProgramNameByPackageName(Context context, String packageName) {
        // An unknown package makes getApplicationInfo throw, and the empty name set at the start
        // is returned.
        String name = "";
        try {
            PackageManager pm = context.getPackageManager();
            name = pm.getApplicationLabel(
                    pm.getApplicationInfo(packageName,
                            PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }


    /**
     * 用来判断服务是否运行.
     *
     * @param serviceClass 判断的服务类
     * @param context      Context
     * @return true 在运行 false 不在运行
     */
    public static boolean isServiceWork(Class<?> serviceClass, Context context) {

        // Uses the same class-name match as isServiceRunning, but with no null check on the
        // ActivityManager.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : myManager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLockScreenServiceWork(Context context) {

        // Compares each running service against one fixed class name string instead of a Class
        // argument.
        ActivityManager myManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : myManager
                .getRunningServices(Integer.MAX_VALUE)) {
            if ("com.ztapps.lockermaster.service.LockScreenService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static boolean isStatAccessPermisionSet(Context c) {
        boolean result = false;
        // Below SDK 21 the answer is false without any check. From SDK 21, only MODE_ALLOWED for
        // the usage-stats op under this app's uid counts as granted; MODE_DEFAULT and MODE_IGNORED
        // both give false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                PackageManager packageManager = c.getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(c.getPackageName(), 0);
                AppOpsManager appOpsManager = (AppOpsManager) c.getSystemService(Context.APP_OPS_SERVICE);
                appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                int mode = 0;
                mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                        applicationInfo.uid, applicationInfo.packageName);
                result = (mode == AppOpsManager.MODE_ALLOWED);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
