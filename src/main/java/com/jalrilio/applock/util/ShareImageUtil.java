/*
 * Renders a mock-up of the lock screen into two screen-sized images and writes each to disk as a
 * JPEG at quality 60. createShareImage paints the stored wallpaper, or a tinted cup background, on
 * both images. It then passes each canvas in turn to the draw routine that matches the stored
 * unlock style, and adds a logo and a dark strip along the bottom of the share image only. The
 * draw routines decode their bitmaps on every call, place them with drawCircle or drawLCircle, and
 * recycle them before returning. Exceptions and out-of-memory errors are caught either inside a
 * routine or in createShareImage, so an error leaves the images partly drawn or the files
 * unwritten.
 */
package com.jalrilio.applock.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All members are static and the class keeps no state between calls: every call builds its own
 * paints, matrices, canvases and bitmaps.
 */
public class ShareImageUtil {
    private static final String TAG = "ShareImageUtil";

    /**
     * Builds shareImage and previewImage side by side. Both get the same background and
     * unlock-style drawing, but only shareImage gets the logo and the bottom mask. Both are handed
     * to saveCompressedBitmap, which recycles them after writing. mWallpaper and mBottomMask are
     * released in the finally block.
     */
    public static void createShareImage(Context c) {
        Bitmap mWallpaper = null;
        Bitmap mBottomMask = null;
        Context context = c.getApplicationContext();
        GlobalSize globalSize = GlobalSize.getInstance();
        try {
            // Height in pixels of the strip at the bottom of the share image that holds the logo
            // and the dark mask.
            int bottomMaskHeight = context.getResources().getDimensionPixelSize(R.dimen.bottom_mask);

            // 可用于存储发送分享的图片和预览图片
            Bitmap shareImage, previewImage;
            // RGB_565 stores two bytes per pixel and no alpha, so each full-screen bitmap on a
            // 1080x1920 screen takes 1080 * 1920 * 2 = 4,147,200 bytes, half of what ARGB_8888
            // would need.
            shareImage = Bitmap.createBitmap(globalSize.sScreenWidth, globalSize.sScreenHeight, Bitmap.Config.RGB_565);
            previewImage = Bitmap.createBitmap(globalSize.sScreenWidth, globalSize.sScreenHeight, Bitmap.Config.RGB_565);

            // 分享图片底部面板需要显示，且黑色透明
            mBottomMask = Bitmap.createBitmap(globalSize.sScreenWidth, bottomMaskHeight, Bitmap.Config.RGB_565);
            // vPaint is black with alpha 50 and is used again at the end to composite the mask
            // onto the share image.
            Canvas canvas1 = new Canvas(mBottomMask);
            Paint vPaint = new Paint();
            vPaint.setColor(0xff000000);
            vPaint.setAlpha(50);
            canvas1.drawBitmap(mBottomMask, 0, 0, vPaint);

            // The preference store supplies the colour, shape and scale settings that every style
            // routine below reads.
            BasedSharedPref basedSp = BasedSharedPref.getInstance(context.getApplicationContext());

            BitmapFactory.Options mOption = new BitmapFactory.Options();

            mOption.outHeight = globalSize.sScreenHeight;
            mOption.outWidth = globalSize.sScreenWidth;

            // Decodes the wallpaper in the same RGB_565 format as the target bitmaps. If the file
            // is missing, decodeFile returns null and the getWidth call below throws, so the catch
            // skips all drawing and both saves.
            mOption.inPreferredConfig = Bitmap.Config.RGB_565;

            // 获取到壁纸图片文件
            Bitmap temp_mWallpaper = BitmapFactory.decodeFile(ComUtils.getLockerPath(context),
                    mOption);
            mWallpaper = temp_mWallpaper;

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);

            int width = mWallpaper.getWidth();
            int height = mWallpaper.getHeight();

            // 源Rect
            Rect r = new Rect(0, 0, width, height);
            // 目的Rect, 即屏幕大小
            Rect dstRect = new Rect(0, 0, globalSize.sScreenWidth, globalSize.sScreenHeight);

            // 开始画图
            Canvas canvas, canvas2;
            canvas = new Canvas(shareImage);
            canvas2 = new Canvas(previewImage);
            // The filter turns anti-aliasing and bitmap filtering on for every draw on these
            // canvases, including draws whose paints did not set those flags.
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas2.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // init is called with the application context before the first select; the stored
            // values come back as strings and are parsed below.
            SharedDbManager mDbUtil = SharedDbManager.getInstace();
            mDbUtil.init(LockApplication.getAppContext());
            // 默认没有设置壁纸
            boolean mIsShowWallPaper = Boolean.valueOf(mDbUtil
                    .selectSharedPreferences("IS_SHOW_WALLPAPER"));

            if (!mIsShowWallPaper) {
                // 设置杯子背景
                int mWallpaperColor = basedSp.getIntPref("WALLPAPER_COLOR",
                        Color.rgb(49, 109, 196));
                // The decoded wallpaper is passed to ComUtils.drawCupBitmap and replaced by its
                // result, so both canvases draw the cup image instead.
                mWallpaper = ComUtils.drawCupBitmap(mWallpaperColor, mWallpaper);

            }

            canvas.drawBitmap(mWallpaper, r, dstRect, mPaint);
            canvas2.drawBitmap(mWallpaper, r, dstRect, mPaint);

            // 要保存的口令类型
            int unlockStyle = Integer.valueOf(mDbUtil
                    .selectSharedPreferences("UNLOCK_STYLE"));
            // Each style routine runs once per canvas. Because the routines recycle what they
            // load, the second call decodes its own copies instead of reusing those from the
            // first.
            if (unlockStyle == 0) {
                drawPattern(context, canvas, globalSize);
                drawPattern(context, canvas2, globalSize);
            } else if (unlockStyle == 1) {
                drawDigit(context, canvas, basedSp, globalSize);
                drawDigit(context, canvas2, basedSp, globalSize);
            } else if (unlockStyle == 2) {
                drawDPicture(context, canvas, basedSp, globalSize);
                drawDPicture(context, canvas2, basedSp, globalSize);
            } else if (unlockStyle == 3) {
                drawPPicture(context, canvas, basedSp, globalSize);
                drawPPicture(context, canvas2, basedSp, globalSize);
            } else if (unlockStyle == 4) {
                drawLPicture(context, canvas, basedSp, globalSize);
                drawLPicture(context, canvas2, basedSp, globalSize);
            } else if (unlockStyle == 5) {
                drawCPicture(context, canvas, basedSp, globalSize);
                drawCPicture(context, canvas2, basedSp, globalSize);
            } else if (unlockStyle == 6) {
                drawGPicture(context, canvas, basedSp, globalSize);
                drawGPicture(context, canvas2, basedSp, globalSize);
            }
            Bitmap logoBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.share_logo);

            int w2 = logoBitmap.getWidth();
            int h2 = logoBitmap.getHeight();

            // logo 居中
            canvas.drawBitmap(logoBitmap, (globalSize.sScreenWidth - w2) / 2,
                    globalSize.sScreenHeight - bottomMaskHeight
                            + (bottomMaskHeight - h2) / 2, mPaint);

            // The logo is drawn once, on shareImage only, and is freed straight away.
            logoBitmap.recycle();

            // The mask is drawn after the logo, so it covers the logo too. With vPaint's alpha of
            // 50 out of 255, roughly 80 percent of what lies under the strip shows through.
            canvas.drawBitmap(mBottomMask, 0, globalSize.sScreenHeight - bottomMaskHeight, vPaint);

            // Both images are saved as JPEG at quality 60. saveCompressedBitmap recycles each
            // bitmap once it is compressed, so neither may be used after these calls.
            saveCompressedBitmap(ComUtils.getScreenShotTempPath(context), shareImage, 60, Bitmap.CompressFormat.JPEG);
            saveCompressedBitmap(ComUtils.getPreviewScreenPath(context), previewImage, 60, Bitmap.CompressFormat.JPEG);
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
        } finally {
            // This runs whether drawing succeeded or failed. mBottomMask is still null if an error
            // struck before it was created, and recycleBitmap accepts that.
            if (mWallpaper != null) {
                recycleBitmap(mWallpaper);
            }
            recycleBitmap(mBottomMask);
        }

    }

    /**
     * Draws a 3x3 pattern grid with a fixed sample stroke. Six cells use the pressed bitmap and a
     * line joins exactly those six, returning to its start. Nothing in the drawing depends on a
     * stored setting.
     */
    private static void drawPattern(Context context, Canvas canvas, GlobalSize globalSize) {
        Bitmap mNormal = null, mPressed = null;
        try {
            mNormal = ComUtils.loadPatternStyle(ComUtils
                    .getPtNormalPath(context));
            mPressed = ComUtils.loadPatternStyle(ComUtils
                    .getPtPressedPath(context));

            Matrix circleMatrix = new Matrix();

            // Cells are a quarter of the screen width and paddingLeft is an eighth, so three cells
            // plus two margins fill the width exactly: 135 + 3*270 + 135 = 1080. paddingTop
            // centres the three rows vertically, e.g. (1920 - 810)/2 = 555.
            int squareWidth = globalSize.sScreenWidth / 4;
            int squareHeight = squareWidth;

            int paddingLeft = globalSize.sScreenWidth / 8;
            int paddingTop = (globalSize.sScreenHeight - squareHeight * 3) / 2;

            // The normal bitmap's natural size is used to place both bitmaps, so the pressed
            // bitmap is centred as if it had the same size.
            int width = mNormal.getWidth();
            int height = mNormal.getHeight();

            float scalePN = 1.1f;

            Paint mPaint = new Paint();
            Path pathN = new Path();

            int column, row;
            for (row = 0; row < 3; row++) {
                float top = row * squareHeight + paddingTop;
                for (column = 0; column < 3; column++) {
                    float left = column * squareWidth + paddingLeft;
                    // (row 0, column 1), (row 2, column 0) and (row 2, column 2) are the three
                    // cells off the sample path and get the normal bitmap; the other six get the
                    // pressed one.
                    if ((row == 0 && column == 1) || (row == 2 && column == 0) || (row == 2 && column == 2)) {
                        drawCircle(mNormal, canvas, (int) left, (int) top, circleMatrix, mPaint, squareWidth, squareHeight, width, height, scalePN);
                    } else {
                        drawCircle(mPressed, canvas, (int) left, (int) top, circleMatrix, mPaint, squareWidth, squareHeight, width, height, scalePN);
                    }
                }
            }

            mPaint.setAntiAlias(true);
            mPaint.setDither(true);
            mPaint.setColor(Color.WHITE);
            // The stroke is 5 percent of a cell, 13.5 pixels for 270-pixel cells. It is drawn
            // half-transparent (alpha 128) with round joins and caps so the corners of the
            // polyline look smooth.
            mPaint.setStrokeWidth(squareWidth * 0.05f);
            mPaint.setAlpha(128);
            mPaint.setStyle(Style.STROKE);
            mPaint.setStrokeJoin(Join.ROUND);
            mPaint.setStrokeCap(Cap.ROUND);

            float rowOffset, columnOffset;

            // Point.x is the column and Point.y the row. The path runs (0,0), (1,1), (2,0), (2,1),
            // (1,2), (0,1) and back to (0,0), visiting each pressed cell once and closing on the
            // first.
            Point a1 = new Point(0, 0);
            Point a2 = new Point(1, 1);
            Point a3 = new Point(2, 0);
            Point a4 = new Point(2, 1);
            Point a5 = new Point(1, 2);
            Point a6 = new Point(0, 1);
            Point a7 = new Point(0, 0);

            ArrayList<Point> points = new ArrayList<>();
            points.add(a1);
            points.add(a2);
            points.add(a3);
            points.add(a4);
            points.add(a5);
            points.add(a6);
            points.add(a7);

            for (int i = 0; i < points.size(); i++) {
                Point point = points.get(i);
                // Line endpoints are cell centres; squareWidth is passed for the row too, which
                // equals squareHeight here. With the example sizes, column 1, row 1 lies at (540,
                // 960).
                columnOffset = getCenterXForColumn(point.x, paddingLeft, squareWidth);
                rowOffset = getCenterYForRow(point.y, paddingTop, squareWidth);
                if (i == 0) {
                    pathN.moveTo(columnOffset, rowOffset);
                } else {
                    pathN.lineTo(columnOffset, rowOffset);
                }
            }
            canvas.drawPath(pathN, mPaint);
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
        } finally {
            // drawCircle does not recycle, so both bitmaps are freed here even if drawing stopped
            // early.
            if (mNormal != null) {
                recycleBitmap(mNormal);
            }
            if (mPressed != null) {
                recycleBitmap(mPressed);
            }
        }
    }

    /**
     * Draws a numeric keypad. Four copies of the output_number image sit at the top, above a 3x3
     * grid of buttons labelled 1 to 9. A bottom row holds 0 in the middle column and a clear icon
     * in the right column. Button images are tinted with DIGIT_COLOR; the labels stay white.
     */
    private static void drawDigit(Context context, Canvas canvas, BasedSharedPref basedSp, GlobalSize globalSize) {
        Bitmap mDigit = null, mClear = null;
        try {
            // 获取小圆点背景颜色
            int ncolor = basedSp.getIntPref("DIGIT_COLOR", context.getResources().getColor(android.R.color.white));

            // DIGIT_SHAPE_RESID defaults to 1 and is passed as it stands to
            // ComUtils.loadDigitShapeNormal.
            int digitShapeResId = basedSp.getIntPref("DIGIT_SHAPE_RESID", 1);
            mDigit = ComUtils.loadDigitShapeNormal(context.getApplicationContext().getResources(), digitShapeResId);
            mClear = BitmapFactory.decodeResource(context.getApplicationContext().getResources(), R.drawable.clear);

            int baseColor = 0xfff0f0f0;
            Matrix circleMatrix = new Matrix();

            // Columns are sized as in the pattern grid, but the keypad is four rows tall. A
            // 1080x1920 screen gives 270-pixel cells, paddingLeft 135 and paddingTop (1920 -
            // 1080)/2 = 420.
            int squareWidth = globalSize.sScreenWidth / 4;
            int squareHeight = squareWidth;

            int paddingLeft = squareWidth / 2;
            int paddingTop = (globalSize.sScreenHeight - squareHeight * 4) / 2;

            int width = mDigit.getWidth();
            int height = mDigit.getHeight();

            Paint mPaint = new Paint();

            // 按颜色通道相对基准色的比例着色
            float[] mLightMatrix = new float[20];
            // These four entries form the diagonal of the 4x5 colour matrix and there are no
            // offsets. Each channel is multiplied by the chosen colour's channel over the base
            // 0xF0 (240), so a light-grey source pixel near 240 comes out close to the chosen
            // colour. White as the choice gives 255/240 = 1.0625 for red, green and blue, and 1.0
            // for alpha, since the base alpha is 255.
            mLightMatrix[0] = (float) Color.red(ncolor) / Color.red(baseColor);
            mLightMatrix[6] = (float) Color.green(ncolor) / Color.green(baseColor);
            mLightMatrix[12] = (float) Color.blue(ncolor) / Color.blue(baseColor);
            mLightMatrix[18] = (float) Color.alpha(ncolor) / Color.alpha(baseColor);
            ColorMatrixColorFilter mLightFilter = new ColorMatrixColorFilter(
                    mLightMatrix);
            mPaint.setColorFilter(mLightFilter);

            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setTextAlign(Align.CENTER);
            // Alpha 180 of 255 makes every button image, the clear icon included, about 70 percent
            // opaque.
            mPaint.setAlpha(180);

            float scaleN = 0.9f;

            int row, column;
            float top, left;

            // The indicator images go 20 dp above the keypad; drawNumberCircle treats this value
            // as the y of their top edge.
            drawNumberCircle(context, canvas, (int) (paddingTop - 20 * globalSize.sDensity), ncolor, globalSize);

            for (row = 0; row < 3; row++) {
                top = row * squareHeight + paddingTop;
                for (column = 0; column < 3; column++) {
                    left = column * squareWidth + paddingLeft;
                    drawCircle(mDigit, canvas, (int) left, (int) top, circleMatrix, mPaint, squareWidth, squareHeight, width, height, scaleN);
                }
            }

            // Bottom row: the 0 button reuses the digit shape in column 1, and the clear icon goes
            // in column 2, centred by its own natural size.
            top = squareHeight * 3 + paddingTop;
            left = squareWidth * 1 + paddingLeft;
            drawCircle(mDigit, canvas, (int) left, (int) top, circleMatrix, mPaint, squareWidth, squareHeight, width, height, scaleN);

            top = squareHeight * 3 + paddingTop;
            left = squareWidth * 2 + paddingLeft;
            width = mClear.getWidth();
            height = mClear.getHeight();
            drawCircle(mClear, canvas, (int) left, (int) top, circleMatrix, mPaint, squareWidth, squareHeight, width, height, scaleN);

            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setFilterBitmap(true);
            textPaint.setDither(true);
            textPaint.setTextAlign(Align.CENTER);
            // Text size 50 is in raw pixels, not scaled by density, unlike the 22 dp prompt text
            // in the picture styles.
            textPaint.setTextSize(50);
            textPaint.setColor(context.getResources().getColor(android.R.color.white));
            FontMetrics fontMetrics = textPaint.getFontMetrics();

            // This is the offset from a cell's centre to the baseline that centres the glyph box
            // vertically. With ascent -46 and bottom 13 it is (13 + 46)/2 - 13 = 16.5, so the box
            // spans centreY - 29.5 to centreY + 29.5.
            float baseLine = (fontMetrics.bottom - fontMetrics.ascent) / 2
                    - fontMetrics.bottom;

            float centerX, centerY;
            for (column = 0; column < 3; column++) {
                for (row = 0; row < 3; row++) {
                    // 测量X坐标
                    centerX = getCenterXForColumn(column, paddingLeft, squareWidth);
                    // 测量Y坐标
                    centerY = getCenterYForRow(row, paddingTop, squareHeight);
                    // The label is row*3 + column + 1, so row 0 reads 1 2 3 and row 2 reads 7 8 9.
                    // The loops run column-first, but that does not change which label lands
                    // where.
                    canvas.drawText(String.valueOf(row * 3 + column + 1), centerX, centerY + baseLine, textPaint);
                }
            }

            centerX = getCenterXForColumn(1, paddingLeft, squareWidth);
            // 测量Y坐标
            centerY = getCenterYForRow(3, paddingTop, squareHeight);
            canvas.drawText(String.valueOf(0), centerX, centerY + baseLine, textPaint);
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
        } finally {
            // Freed even when drawing failed, since drawCircle leaves recycling to the caller.
            if (mDigit != null) {
                recycleBitmap(mDigit);
            }
            if (mClear != null) {
                recycleBitmap(mClear);
            }
        }
    }

    /**
     * Draws the D picture style: eleven images, digits 0 to 9 and a tinted clear icon, placed by
     * ComUtils.dPicturePoint inside an area 5.5 squares wide and 6 tall, with the indicator images
     * above it.
     */
    private static void drawDPicture(Context context, Canvas canvas, BasedSharedPref basedSp, GlobalSize globalSize) {
        String[] mDigits = new String[11];
        int num;
        // 创建0-10的数字
        for (int i = 0; i < 11; i++) {
            mDigits[i] = String.valueOf(i);
        }
        HashMap<String, Bitmap> mPmap = new HashMap<>();
        try {
            int mPictureColor = basedSp.getIntPref("PICTURE_FONT_COLOR", Color.WHITE);
            float mScalePicture = basedSp.getFloatPref("PICTURE_PICTURE_SCALE", 1.2f);

            // For 0 to 9, the image comes from the mask file if it exists, else the plain picture
            // file, else that digit's entry in AppConfig.LOCK_PICTURE_ADD. At 10, the tinted clear
            // bitmap is stored and the loop ends, so the map keys are "0" to "10".
            for (num = 0; num < 11; num++) {
                String pathP = ComUtils.getMaskPNINPath(context, String.valueOf(num));
                File fileP = new File(pathP);
                Bitmap mTemp;
                if (num == 10) {
                    mTemp = createClearBitmap(context, mPictureColor);
                    mPmap.put(String.valueOf(num), mTemp);
                    break;
                }

                if (fileP.exists()) {
                    mTemp = BitmapFactory.decodeFile(pathP);
                } else {
                    pathP = ComUtils.getPNINPath(context, String.valueOf(num));
                    File fileP2 = new File(pathP);
                    if (fileP2.exists()) {
                        mTemp = BitmapFactory.decodeFile(pathP);
                    } else {
                        mTemp = BitmapFactory.decodeResource(context.getResources(), AppConfig.LOCK_PICTURE_ADD[num]);
                    }
                }
                mPmap.put(String.valueOf(num), mTemp);
            }

            Matrix circleMatrix = new Matrix();

            // With sLoveSquaredSize 200, squares are 160 and the area is 880 by 960 pixels.
            int squareWidth = (int) (globalSize.sLoveSquaredSize * 0.8f);
            int squareHeight = squareWidth;

            int viewWidth = (int) (squareWidth * 5.5f);
            int viewHeight = (int) (squareWidth * 6.0f);

            int paddingLeft = (globalSize.sScreenWidth - viewWidth) / 2;
            // Two thirds of the free vertical space goes above the area. On 1080x1920 with the
            // sizes above, paddingLeft = 100 and paddingTop = (960*2)/3 = 640.
            int paddingTop = ((globalSize.sScreenHeight - viewHeight) * 2) / 3;

            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(mPictureColor);
            mTextPaint.setTextSize(22 * globalSize.sDensity);
            mTextPaint.setTextAlign(Align.CENTER);

            drawNumberCircle(context, canvas, (int) (paddingTop - 20 * globalSize.sDensity), mPictureColor, globalSize);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setTextAlign(Align.CENTER);

            for (num = 0; num < 11; num++) {
                // dPicturePoint gives the cell's top-left inside the area, and the paddings move
                // it onto the screen. drawLCircle recycles each image right after drawing it.
                Point p = ComUtils.dPicturePoint(num, viewWidth, viewHeight, squareWidth, squareHeight);
                Bitmap mTemp = mPmap.get(mDigits[num]);
                drawLCircle(mTemp, canvas, (p.x + paddingLeft), (p.y + paddingTop), circleMatrix, mPaint, squareWidth, squareHeight, mTemp.getWidth(), mTemp.getHeight(), mScalePicture);
            }

            // recycleBitmap skips bitmaps that drawLCircle has already recycled, so for those this
            // second pass does nothing.
            for (num = 0; num < 11; num++) {
                Bitmap temp = mPmap.get(String.valueOf(num));
                recycleBitmap(temp);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
        }
    }

    /**
     * Draws the P picture style: images 1 to 9, placed by ComUtils.pPicturePoint in an area four
     * squares wide and four tall, at 0.9 times the stored scale, with no indicator images or
     * prompt.
     */
    private static void drawPPicture(Context context, Canvas canvas, BasedSharedPref basedSp, GlobalSize globalSize) {
        int num;
        HashMap<String, Bitmap> mPmap = new HashMap<>();
        int mPictureColor = basedSp.getIntPref("PPICTURE_BORDER_COLOR", Color.WHITE);
        float mScalePicture = basedSp.getFloatPref("PPICTURE_PICTURE_SCALE", 1.2f);
        try {
            // Loads images 0 to 9 from the P mask file, else the same picture file the D style
            // falls back to, else that digit's built-in resource.
            for (num = 0; num < 10; num++) {
                String pathP = ComUtils.getMaskPPINPath(context, String.valueOf(num));
                File fileP = new File(pathP);
                Bitmap mTemp;

                if (num == 10) {
                    mTemp = createClearBitmap(context, mPictureColor);
                    mPmap.put(String.valueOf(num), mTemp);
                    break;
                }

                if (fileP.exists()) {
                    mTemp = BitmapFactory.decodeFile(pathP);
                } else {
                    pathP = ComUtils.getPNINPath(context, String.valueOf(num));
                    File fileP2 = new File(pathP);
                    if (fileP2.exists()) {
                        mTemp = BitmapFactory.decodeFile(pathP);
                    } else {
                        mTemp = BitmapFactory.decodeResource(context.getResources(), AppConfig.LOCK_PICTURE_ADD[num]);
                    }
                }
                mPmap.put(String.valueOf(num), mTemp);
            }

            Matrix circleMatrix = new Matrix();

            // With sSquaredSize 200 and sPicturePadding 20, squares come to about 154 pixels and
            // the area to about 616 square.
            int squareWidth = (int) ((globalSize.sSquaredSize + globalSize.sPicturePadding) * 0.7f);
            int squareHeight = squareWidth;

            int viewWidth = (int) (squareWidth * 4.0f);
            int viewHeight = (int) (squareHeight * 4.0f);

            int paddingLeft = (globalSize.sScreenWidth - viewWidth) / 2;
            // Three fifths of the free vertical space goes above the area: on a 1920-tall screen
            // with a 616 area, paddingTop = (1304*3)/5 = 782.
            int paddingTop = ((globalSize.sScreenHeight - viewHeight) * 3) / 5;

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setTextAlign(Align.CENTER);

            // Only images 1 to 9 are placed. Each is recycled by drawLCircle, so the recycleBitmap
            // call that follows finds it already recycled.
            for (num = 1; num < 10; num++) {
                Point p = ComUtils.pPicturePoint(num, viewWidth, viewHeight, squareWidth, squareHeight);
                Bitmap mTemp = mPmap.get(String.valueOf(num));
                drawLCircle(mTemp, canvas, (p.x + paddingLeft), (p.y + paddingTop), circleMatrix, mPaint, squareWidth, squareHeight, mTemp.getWidth(), mTemp.getHeight(), (mScalePicture * 0.9f));
                recycleBitmap(mTemp);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
        } finally {
            // Recycles images 1 to 9 in case the loop stopped before drawing them.
            for (num = 1; num < 10; num++) {
                Bitmap temp = mPmap.get(String.valueOf(num));
                recycleBitmap(temp);
            }
        }
    }

    /**
     * Draws the L picture style: the enter_passcode prompt, the indicator images, and eleven
     * images (0 to 9 plus a tinted clear icon) placed by ComUtils.calPoint, sized the same way as
     * the D style.
     */
    private static void drawLPicture(Context context, Canvas canvas, BasedSharedPref basedSp, GlobalSize globalSize) {
        String[] mDigits = new String[11];
        int num;
        // 创建0-10的数字
        for (int i = 0; i < 11; i++) {
            mDigits[i] = String.valueOf(i);
        }
        HashMap<String, Bitmap> mPmap = new HashMap<>();
        int mPictureColor = basedSp.getIntPref("LPICTURE_FONT_COLOR", Color.WHITE);
        float mScalePicture = basedSp.getFloatPref("LPICTURE_PICTURE_SCALE", 1.2f);
        // Only Exception is caught here. An OutOfMemoryError passes up to createShareImage, which
        // catches it and skips everything after, including both saves.
        try {
            for (num = 0; num < 11; num++) {
                String pathP = ComUtils.getMaskLNINPath(context, String.valueOf(num));
                File fileP = new File(pathP);
                Bitmap mTemp;

                if (num == 10) {
                    mTemp = createClearBitmap(context, mPictureColor);
                    mPmap.put(String.valueOf(num), mTemp);
                    break;
                }

                // The fallback order is the L mask file, then the L picture file, then
                // picture_add; picture_add is one resource used for every digit without a file.
                if (fileP.exists()) {
                    mTemp = BitmapFactory.decodeFile(pathP);
                } else {
                    pathP = ComUtils.getLNINPath(context, String.valueOf(num));
                    File fileP2 = new File(pathP);
                    if (fileP2.exists()) {
                        mTemp = BitmapFactory.decodeFile(pathP);
                    } else {
                        mTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
                    }
                }
                mPmap.put(String.valueOf(num), mTemp);
            }

            Matrix circleMatrix = new Matrix();

            int squareWidth = (int) (globalSize.sLoveSquaredSize * 0.8f);
            int squareHeight = squareWidth;

            int viewWidth = (int) (squareWidth * 5.5f);
            int viewHeight = (int) (squareWidth * 6.0f);

            int paddingLeft = (globalSize.sScreenWidth - viewWidth) / 2;
            int paddingTop = ((globalSize.sScreenHeight - viewHeight) * 2) / 3;

            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(mPictureColor);
            mTextPaint.setTextSize(22 * globalSize.sDensity);
            mTextPaint.setTextAlign(Align.CENTER);

            // The prompt's baseline sits 40 dp above the area and the indicators' top edge 20 dp
            // above it. Align.CENTER centres the prompt on the screen width.
            canvas.drawText(context.getResources().getString(R.string.enter_passcode),
                    globalSize.sScreenWidth / 2, paddingTop - 40 * globalSize.sDensity, mTextPaint);

            drawNumberCircle(context, canvas, (int) (paddingTop - 20 * globalSize.sDensity), mPictureColor, globalSize);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setTextAlign(Align.CENTER);

            for (num = 0; num < 11; num++) {
                Point p = ComUtils.calPoint(num, viewWidth, viewHeight, squareWidth, squareHeight);
                Bitmap mTemp = mPmap.get(mDigits[num]);
                drawLCircle(mTemp, canvas, (p.x + paddingLeft), (p.y + paddingTop), circleMatrix, mPaint, squareWidth, squareHeight, mTemp.getWidth(), mTemp.getHeight(), mScalePicture);
                recycleBitmap(mTemp);
            }
        } catch (Exception e) {
        } finally {
            // Recycles whatever the loop did not reach; images drawLCircle already recycled are
            // skipped.
            for (num = 0; num < 11; num++) {
                Bitmap temp = mPmap.get(String.valueOf(num));
                recycleBitmap(temp);
            }
        }
    }

    /**
     * Draws the C picture style: the same prompt, indicator images and eleven-image set as the L
     * style, but read from the circle image paths and placed by ComUtils.circlePoint.
     */
    private static void drawCPicture(Context context, Canvas canvas, BasedSharedPref basedSp, GlobalSize globalSize) {
        String[] mDigits = new String[11];
        int num;
        // 创建0-10的数字
        for (int i = 0; i < 11; i++) {
            mDigits[i] = String.valueOf(i);
        }
        HashMap<String, Bitmap> mPmap = new HashMap<>();
        // Colour and scale come from the CIRCLE_ keys and are read before the try block.
        int mPictureColor = basedSp.getIntPref("CIRCLE_FONT_COLOR", Color.WHITE);
        float mScalePicture = basedSp.getFloatPref("CIRCLE_PICTURE_SCALE", 1.2f);
        try {
            // 最后一张数字是没有的，用mClearBitmap代替
            for (num = 0; num < 11; num++) {
                String pathP = ComUtils.getMaskCNINPath(context, String.valueOf(num));
                File fileP = new File(pathP);
                Bitmap mTemp;

                if (num == 10) {
                    mTemp = createClearBitmap(context, mPictureColor);
                    mPmap.put(String.valueOf(num), mTemp);
                    break;
                }

                // The fallback order is the C mask file, then the C picture file, then the shared
                // picture_add resource.
                if (fileP.exists()) {
                    mTemp = BitmapFactory.decodeFile(pathP);
                } else {
                    pathP = ComUtils.getCNINPath(context, String.valueOf(num));
                    File fileP2 = new File(pathP);
                    if (fileP2.exists()) {
                        mTemp = BitmapFactory.decodeFile(pathP);
                    } else {
                        mTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
                    }
                }
                mPmap.put(String.valueOf(num), mTemp);
            }

            Matrix circleMatrix = new Matrix();

            int squareWidth = (int) (globalSize.sLoveSquaredSize * 0.8f);
            int squareHeight = squareWidth;

            int viewWidth = (int) (squareWidth * 5.5f);
            int viewHeight = (int) (squareWidth * 6.0f);

            int paddingLeft = (globalSize.sScreenWidth - viewWidth) / 2;
            int paddingTop = ((globalSize.sScreenHeight - viewHeight) * 2) / 3;

            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(mPictureColor);
            mTextPaint.setTextSize(22 * globalSize.sDensity);
            mTextPaint.setTextAlign(Align.CENTER);

            canvas.drawText(context.getResources().getString(R.string.enter_passcode),
                    globalSize.sScreenWidth / 2, paddingTop - 40 * globalSize.sDensity, mTextPaint);

            drawNumberCircle(context, canvas, (int) (paddingTop - 20 * globalSize.sDensity), mPictureColor, globalSize);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setTextAlign(Align.CENTER);

            for (num = 0; num < 11; num++) {
                // circlePoint gives the position inside the area, and the paddings place it on
                // screen. The image is recycled after drawing, and the finally loop skips it.
                Point p = ComUtils.circlePoint(num, viewWidth, viewHeight, squareWidth, squareHeight);
                Bitmap mTemp = mPmap.get(mDigits[num]);
                drawLCircle(mTemp, canvas, (p.x + paddingLeft), (p.y + paddingTop), circleMatrix, mPaint, squareWidth, squareHeight, mTemp.getWidth(), mTemp.getHeight(), mScalePicture);
                recycleBitmap(mTemp);
            }
        } catch (Exception e) {
        } finally {
            for (num = 0; num < 11; num++) {
                Bitmap temp = mPmap.get(String.valueOf(num));
                recycleBitmap(temp);
            }
        }
    }

    /**
     * Draws the grid style: twelve images with no clear icon, placed by ComUtils.gridPoint with
     * interval-pixel gaps, under the prompt and indicator images. The map here is keyed by Integer
     * rather than by string.
     */
    private static void drawGPicture(Context context, Canvas canvas, BasedSharedPref basedSp, GlobalSize globalSize) {
        int num;
        // 定义一个图片缓存
        HashMap<Integer, Bitmap> mPmap = new HashMap<>();
        int mPictureColor = basedSp.getIntPref("GRID_FONT_COLOR", Color.WHITE);
        float mScalePicture = basedSp.getFloatPref("GRID_PICTURE_SCALE", 1.2f);
        int gridCount = 12;
        try {
            // Each image comes from the grid mask file, else the grid picture file, else the
            // shared picture_add resource.
            for (num = 0; num < gridCount; num++) {
                String pathP = ComUtils.getMaskGridNINPath(context, String.valueOf(num));
                File fileP = new File(pathP);
                Bitmap mTemp;
                if (fileP.exists()) {
                    mTemp = BitmapFactory.decodeFile(pathP);
                } else {
                    pathP = ComUtils.getGridNINPath(context, String.valueOf(num));
                    fileP = new File(pathP);
                    if (fileP.exists()) {
                        mTemp = BitmapFactory.decodeFile(pathP);
                    } else {
                        mTemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.picture_add);
                    }
                }
                mPmap.put(num, mTemp);
            }

            Matrix circleMatrix = new Matrix();

            // Squares are two thirds of a third of the screen width: 1080 gives 360, then 240.
            int squareWidth = (globalSize.sScreenWidth / 3) * 2 / 3;
            int squareHeight = squareWidth;

            // The inner cast truncates before the multiply by 20: a result of 2.75 becomes 2 and
            // gives an interval of 40 pixels, while 3.0 gives 60.
            int interval = (int) ((int) Env.getLimitDensity(globalSize.sDensity) * 4 * 5.0f);

            // The area holds three squares across and four down, with an interval before, between
            // and after them. With 240 and 60 that is 240*3 + 60*4 = 960 wide and 240*4 + 60*5 =
            // 1260 tall, giving paddingLeft (1080-960)/2 = 60 and paddingTop (1920-1260)*2/3 =
            // 440.
            int viewWidth = squareWidth * 3 + interval * 4;
            int viewHeight = squareHeight * 4 + interval * 5;

            int paddingLeft = (globalSize.sScreenWidth - viewWidth) / 2;
            int paddingTop = ((globalSize.sScreenHeight - viewHeight) * 2) / 3;

            Paint mTextPaint = new Paint();
            mTextPaint.setAntiAlias(true);
            mTextPaint.setColor(mPictureColor);
            mTextPaint.setTextSize(22 * globalSize.sDensity);
            mTextPaint.setTextAlign(Align.CENTER);

            canvas.drawText(context.getResources().getString(R.string.enter_passcode),
                    globalSize.sScreenWidth / 2, paddingTop - 40 * globalSize.sDensity, mTextPaint);

            drawNumberCircle(context, canvas, (int) (paddingTop - 20 * globalSize.sDensity), mPictureColor, globalSize);

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            mPaint.setFilterBitmap(true);
            mPaint.setDither(true);
            mPaint.setTextAlign(Align.CENTER);

            for (num = 0; num < gridCount; num++) {
                // gridPoint takes only the square size and interval, not the area size, and
                // returns a position relative to the area.
                Point p = ComUtils.gridPoint(num, squareWidth, squareHeight, interval);
                Bitmap mTemp = mPmap.get(num);
                // 每个图片的放大缩小都与最初的图片挂钩
                drawLCircle(mTemp, canvas, (p.x + paddingLeft), (p.y + paddingTop), circleMatrix, mPaint, squareWidth, squareHeight, mTemp.getWidth(), mTemp.getHeight(), mScalePicture);
                recycleBitmap(mTemp);
            }
        } catch (Exception e) {
        } finally {
            for (num = 0; num < gridCount; num++) {
                Bitmap temp = mPmap.get(num);
                recycleBitmap(temp);
            }
        }
    }

    /**
     * Centre x of a column: with paddingLeft 135 and 270-pixel cells, column 2 gives 135 + 540 +
     * 135 = 810. Dividing by 2f keeps the half-cell exact for odd widths.
     */
    private static float getCenterXForColumn(int column, int paddingLeft, int squareWidth) {
        return paddingLeft + column * squareWidth + (squareWidth / 2f);
    }

    /**
     * Same rule for rows. Callers pass squareWidth or squareHeight, which are equal everywhere in
     * this class.
     */
    private static float getCenterYForRow(int row, int paddingTop, int squareHeight) {
        return paddingTop + row * squareHeight + (squareHeight / 2f);
    }

    /**
     * 画点
     */
    private static void drawCircle(Bitmap mBitmap, Canvas canvas, int left,
                                   int top, Matrix mMatrix, Paint mPaint, float squareWidth,
                                   float squareHeight, int width, int height, float scalePN) {
        // Centres the bitmap in its cell and scales it about its own centre. The matrix applies
        // right to left: move the bitmap's centre to the origin, scale, move it back, then
        // translate to the centred cell position.
        int X, Y;
        // 点在View中位置
        X = (int) ((squareWidth - width) / 2);
        Y = (int) ((squareHeight - height) / 2);
        // The scale is scalePN times the smaller of the fit ratio and scalePN. With a 270-pixel
        // cell and scalePN 1.1, a 200-pixel bitmap gets 1.1 * min(1.35, 1.1) = 1.21 and is drawn
        // 242 wide. A 300-pixel bitmap gets 1.1 * 0.9 = 0.99 and is drawn 297 wide, 27 more than
        // the cell.
        float sx = scalePN
                * Math.min(squareWidth / width, scalePN);
        float sy = scalePN
                * Math.min(squareHeight / height, scalePN);
        mMatrix.setTranslate(left + X, top + Y);
        mMatrix.preTranslate(width / 2, height / 2);
        mMatrix.preScale(sx, sy);
        mMatrix.preTranslate(-width / 2, -height / 2);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
    }

    /**
     * Draws four copies of output_number in a centred row, 10 dp apart. They are tinted with
     * ncolor by the same per-channel ratio to 0xF0 used for the digit buttons, and top is the y of
     * their top edge.
     */
    private static void drawNumberCircle(Context context, Canvas canvas, int top,
                                         int ncolor, GlobalSize globalSize) {
        try {
            Paint paint = new Paint();
            final int baseColor = 0xfff0f0f0;

            float[] mLightMatrix = new float[20];
            mLightMatrix[0] = (float) Color.red(ncolor) / Color.red(baseColor);
            mLightMatrix[6] = (float) Color.green(ncolor) / Color.green(baseColor);
            mLightMatrix[12] = (float) Color.blue(ncolor) / Color.blue(baseColor);
            mLightMatrix[18] = (float) Color.alpha(ncolor) / Color.alpha(baseColor);
            ColorMatrixColorFilter mLightFilter = new ColorMatrixColorFilter(
                    mLightMatrix);
            paint.setColorFilter(mLightFilter);

            Bitmap ncircle = BitmapFactory.decodeResource(context.getResources(), R.drawable.output_number);
            int width = ncircle.getWidth();
            int padding = (int) (globalSize.sDensity * 10);
            // Centres the whole row: with 40-pixel images and density 3, the gap is 30, the row
            // spans 4*40 + 3*30 = 250, and the first image starts at (1080-250)/2 = 415.
            int left = (globalSize.sScreenWidth - width * 4 - padding * 3) / 2;
            for (int i = 0; i < 4; i++) {
                canvas.drawBitmap(ncircle, left, top, paint);
                left = left + width + padding;
            }
            recycleBitmap(ncircle);
        } catch (Exception e) {
        } catch (OutOfMemoryError ex) {
        }
    }

    /**
     * Returns a tinted copy of the clear icon at the source's size, in ARGB_4444 so transparency
     * is kept; the caller owns the result. If tinting fails, the untinted icon is decoded again
     * and returned instead. An error raised by that second decode propagates to the caller.
     */
    private static Bitmap createClearBitmap(Context context, int mPictureColor) {
        Bitmap temp = null;
        try {
            Bitmap mClearBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.clear);
            temp = Bitmap.createBitmap(mClearBitmap.getWidth(),
                    mClearBitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas clearCanvas = new Canvas(temp);

            final int NORMAL_BASE_COLOR = 0xfff0f0f0;
            float[] mLightMatrix = new float[20];
            mLightMatrix[0] = (float) Color.red(mPictureColor) / Color.red(NORMAL_BASE_COLOR);
            mLightMatrix[6] = (float) Color.green(mPictureColor) / Color.green(NORMAL_BASE_COLOR);
            mLightMatrix[12] = (float) Color.blue(mPictureColor) / Color.blue(NORMAL_BASE_COLOR);
            mLightMatrix[18] = (float) Color.alpha(mPictureColor) / Color.alpha(NORMAL_BASE_COLOR);
            ColorMatrixColorFilter mLightFilter = new ColorMatrixColorFilter(
                    mLightMatrix);
            Paint paint = new Paint();
            paint.setColorFilter(mLightFilter);
            // Drawing through the filter is the step that applies the tint; the source is recycled
            // once it has been copied.
            clearCanvas.drawBitmap(mClearBitmap, 0, 0, paint);
            mClearBitmap.recycle();
        } catch (Exception e) {
            temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
        } catch (OutOfMemoryError ex) {
            temp = BitmapFactory.decodeResource(context.getResources(), R.drawable.clear);
        }
        return temp;
    }

    /**
     * Places the bitmap like drawCircle, but the fit ratio is capped at 0.7 instead of scalePN.
     * The bitmap is recycled after drawing, so each bitmap passed in can be drawn only once.
     */
    private static void drawLCircle(Bitmap mBitmap, Canvas canvas, int left,
                                    int top, Matrix mMatrix, Paint mPaint, float squareWidth,
                                    float squareHeight, int width, int height, float scalePN) {
        int X, Y;
        // 点在View中的位置
        X = (int) ((squareWidth - width) / 2);
        Y = (int) ((squareHeight - height) / 2);
        // With a 160-pixel square and scale 1.2, a 300-pixel image gets 1.2 * min(0.53, 0.7) =
        // 0.64 and is drawn about 192 wide. A 100-pixel image gets 1.2 * 0.7 = 0.84 and is drawn
        // 84 wide, so small images shrink rather than grow to fill the square.
        float sx = scalePN
                * Math.min(squareWidth / width, 0.7f);
        float sy = scalePN
                * Math.min(squareHeight / height, 0.7f);
        mMatrix.setTranslate(left + X, top + Y);
        mMatrix.preTranslate(width / 2, height / 2);
        mMatrix.preScale(sx, sy);
        mMatrix.preTranslate(-width / 2, -height / 2);
        canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        recycleBitmap(mBitmap);
    }

    /**
     * 保存压缩后的图片到文件，并释放原图资源
     *
     * @param filePath 要存储文件的路径
     * @param source  原始bitmap
     * @param quality 压缩质量
     * @param format 压缩格式
     */
    public static void saveCompressedBitmap(String filePath, Bitmap source,
                                            int quality, Bitmap.CompressFormat format) {
        OutputStream outputStream = null;
        try {
            File file = new File(filePath);
            // createNewFile needs the parent directory to exist; if it does not, the IOException
            // is caught and nothing is written.
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileOutputStream truncates an existing file, so any older image at the path is
            // replaced.
            outputStream = new FileOutputStream(file);
            // source is recycled only after compress returns; the stream is closed in finally
            // either way.
            source.compress(format, quality, outputStream);
            recycleBitmap(source);
        } catch (Exception e) {
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    /**
     * A second call on the same bitmap does nothing, which the repeated recycling in the
     * picture-style routines relies on.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

}
