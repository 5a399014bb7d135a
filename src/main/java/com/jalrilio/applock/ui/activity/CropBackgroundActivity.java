/*
 * Lets the user pick, pan, zoom and rotate a background image in a ZoomImageView, then save the
 * framed area as a screen-sized picture. The image comes either from a gallery URI (from the
 * launch intent or a later pick) or from the camera temp path in ComUtils. Decoding and file
 * writing run in order on one background HandlerThread. Display updates, bitmap recycling and
 * finishing are posted to the main-thread handler. On success the result is RESULT_OK, carrying
 * the path of a one-fifth-size copy under SAVE_FINAL_PATH; otherwise the RESULT_CANCELED set in
 * onCreate stands.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.view.View;
import android.widget.LinearLayout;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.BottomButton;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.widget.crop.ZoomImageView;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.FileUtils;
import com.jalrilio.applock.util.WallpaperFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class CropBackgroundActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CropBackgroundActivity";
    /**
     * Key of the result extra. Both save paths put the one-fifth-size file's path here, not the
     * full-size one.
     */
    public static final String SAVE_FINAL_PATH = "final_path";
    private Uri mSelectedImage;
    private Bitmap mBitmap;
    private ZoomImageView mZoomImageView;
    /**
     * Guards against re-entry: set when a save or fallback starts and cleared only when cropping
     * fails, so onCacncelClicked can still run its fallback.
     */
    public boolean mSaving;
    private String mPath;
    private String mFrom;
    private GlobalSize mGlobalSize;
    private BasedSharedPref mBasedSp;
    private LinearLayout mCropLayout;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop_background);

        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        mGlobalSize = GlobalSize.getInstance();

        // The notice shows only until it is dismissed once, by a tap or by the 1000 ms timer.
        // Either way the flag is stored as false, so later launches skip it. If the tap comes
        // first, the timer still runs, which only repeats the same two steps.
        if (mBasedSp.getBooleanPref("SHOW_CROP_NOTICE", true)) {
            mCropLayout = (LinearLayout) findViewById(R.id.crop_bg_notice);
            mCropLayout.setVisibility(View.VISIBLE);
            mCropLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCropLayout.setVisibility(View.GONE);
                    mBasedSp.putBooleanPref("SHOW_CROP_NOTICE", false);
                }
            });
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCropLayout.setVisibility(View.GONE);
                    mBasedSp.putBooleanPref("SHOW_CROP_NOTICE", false);
                }
            }, 1000);
        }
        mZoomImageView = (ZoomImageView) findViewById(R.id.zoom_image_view);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        BottomButton ztBtns = (BottomButton) findViewById(R.id.button_linear);
        ztBtns.setPositiveBtnClickListener(this);
        ztBtns.setCancelBtnClickListener(this);

        // mFrom picks the decode path in runLoadImage. For any value other than the gallery or
        // camera constants, nothing is decoded and the view stays empty.
        mFrom = getIntent().getStringExtra("EXTRA_IMAGE_FROM");
        if ("EXTRA_IMAGE_FROM_GALLERY".equals(mFrom)) {
            mSelectedImage = getIntent().getData();
            mPath = ComUtils.getRealPathFromURI(getContentResolver(), mSelectedImage);
        }
        // Must come before runLoadImage, which posts to mBackgroundHandler and would hit a null
        // handler otherwise.
        initBackgroundHandler();
        runLoadImage();

        // Default result, so the back key or the cancel button returns canceled. saveOutput and
        // onCacncelClicked overwrite it with RESULT_OK.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper drops any load, rotate or save task still queued on the background
        // thread.
        mThread.quit();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A new pick replaces the source and forces gallery mode, so the camera temp file is no
        // longer read. The reload then decodes the new URI.
        if (requestCode == ComUtils.RESULT_SELECT_IMAGE) {
            if (resultCode == RESULT_OK && data != null) {
                mSelectedImage = data.getData();
                mPath = ComUtils.getRealPathFromURI(getContentResolver(), mSelectedImage);
                mFrom = "EXTRA_IMAGE_FROM_GALLERY";
                runLoadImage();
            }
        }
    }

    private Handler mBackgroundHandler;
    private HandlerThread mThread;

    private void initBackgroundHandler() {
        // A single thread at background priority runs posted tasks one at a time in post order.
        // Because of this, a rotate or save queued after a load sees its result.
        mThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mBackgroundHandler = new Handler(mThread.getLooper());
    }

    /**
     * Created while the activity is built on the main thread, so its runnables run there.
     */
    private final Handler mMainHandler = new Handler();

    /**
     * Opens a fresh stream on each call, so the low-memory retry does not reuse a stream a failed
     * decode has already consumed. Try-with-resources closes it even when decoding throws.
     */
    private Bitmap decodeSelectedImage(BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContentResolver().openInputStream(mSelectedImage)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    /**
     * Runs off the main thread. After an OutOfMemoryError it tries once more with a lighter
     * setting. A second OutOfMemoryError finishes the activity, and any Exception calls
     * ComUtils.reSelectImage.
     */
    private void runLoadImage() {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("EXTRA_IMAGE_FROM_GALLERY".equals(mFrom)) {
                    BitmapFactory.Options options = null;
                    try {
                        options = ComUtils.getCropBitmapOption(mPath,
                                mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight);
                        mBitmap = decodeSelectedImage(options);
                    } catch (Exception e) {
                        ComUtils.reSelectImage(CropBackgroundActivity.this);
                    } catch (OutOfMemoryError e) {
                        try {
                            // RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, roughly
                            // halving the retry's memory. The sizing options from the first
                            // attempt are kept.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            mBitmap = decodeSelectedImage(options);
                        } catch (Exception ex) {
                            ComUtils.reSelectImage(CropBackgroundActivity.this);
                        } catch (OutOfMemoryError ex) {
                            finish();
                        }
                    }
                } else if ("EXTRA_IMAGE_FROM_CAMERA".equals(mFrom)) {
                    try {
                        mBitmap = BitmapFactory.decodeFile(ComUtils.getTempPath(), ComUtils
                                .getCropBitmapOption(ComUtils.getTempPath(), mGlobalSize.sScreenWidth,
                                        mGlobalSize.sScreenHeight));
                    } catch (Exception e) {
                        ComUtils.reSelectImage(CropBackgroundActivity.this);
                    } catch (OutOfMemoryError e) {
                        try {
                            // The camera retry uses the options from getCropSmallBitmapOption
                            // rather than changing the pixel format.
                            mBitmap = BitmapFactory.decodeFile(ComUtils.getTempPath(),
                                    ComUtils.getCropSmallBitmapOption(
                                            ComUtils.getTempPath(), mGlobalSize.sScreenWidth,
                                            mGlobalSize.sScreenHeight));
                        } catch (Exception ex) {
                            ComUtils.reSelectImage(CropBackgroundActivity.this);
                        } catch (OutOfMemoryError ex) {
                            finish();
                        }
                    }
                }
                // Reached even when decoding failed. createHighLight then posts nothing, because
                // mBitmap is null or the activity is finishing.
                createHighLight();
            }
        });
    }

    /**
     * One shared instance is posted for every refresh and always shows whatever mBitmap holds when
     * it runs.
     */
    private Runnable mRunLoadHightLight = new Runnable() {
        @Override
        public void run() {
            mZoomImageView.setImageBitmap(mBitmap);
        }
    };

    private void createHighLight() {
        if (!isFinishing() && mBitmap != null)
            mMainHandler.post(mRunLoadHightLight);
    }

    /**
     * degrees is passed straight to ComUtils.rotateBitmap: 90 for the right button, 270 for the
     * left.
     */
    private void runRotate(final int degrees) {
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Queued behind any pending load, then run on the main thread, which draws and
                // recycles mBitmap.
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mBitmap && !mBitmap.isRecycled()) {
                            // The rotated bitmap replaces mBitmap, so later rotations and the save
                            // work on it. createHighLight then pushes it to the view.
                            mBitmap = ComUtils.rotateBitmap(degrees, mBitmap);
                            createHighLight();
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs on the main thread. It reads the view's displayed bitmap size and crop frame size,
     * renders the framed area into a screen-sized ARGB_8888 bitmap, and hands file writing to the
     * background thread.
     */
    private void onSaveClicked() {
        if (mSaving)
            return;
        mSaving = true;
        final float currentMw = mZoomImageView.mCurrentBitmapWidth;
        final float currentMh = mZoomImageView.mCurrentBitmapHeight;
        final float currentCropW = mZoomImageView.mCropRect.right - mZoomImageView.mCropRect.left;
        final float currentCropH = mZoomImageView.mCropRect.bottom - mZoomImageView.mCropRect.top;
        Bitmap tempBitmap = null;
        // Truncated copies used to pick the case. The four branches below cover every combination:
        // if neither the first nor the second holds, width at most the frame's gives the third,
        // and otherwise height must be smaller, giving the fourth. So tempBitmap is set whenever
        // nothing throws.
        int a = (int) currentMw, b = (int) currentCropW, c = (int) currentMh, d = (int) currentCropH;
        try {
            // Image covers the frame in both directions. The bitmap is scaled to its displayed
            // size, and the frame rectangle is shifted by the image's offset from its centred
            // margin. For example, margin 50, mTotalTranslateX -150 and mDrawRect.left 50 give
            // transX 200 and drawLeft 50+200-50=200. That area is then stretched over the whole
            // screen.
            if (a >= b && c >= d) {// 大图
                float transX = mZoomImageView.mTotalTranslateX;
                float transY = mZoomImageView.mTotalTranslateY;
                float ratio = Math.abs(mZoomImageView.mTotalRatio);
                float leftMargin = mZoomImageView.mWidthMargin / 2;
                float topMargin = mZoomImageView.mHeightMargin / 2;
                transX = Math.abs(transX - leftMargin);
                transY = Math.abs(transY - topMargin);
                // Resetting to a pure scale of |mTotalRatio| makes saveBitmap the displayed size,
                // so mDrawRect coordinates map directly onto its pixels.
                mZoomImageView.mMatrix.reset();
                mZoomImageView.mMatrix.postScale(ratio, ratio);
                Bitmap saveBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                        mZoomImageView.mMatrix, true);
                final int drawLeft = (int) (mZoomImageView.mDrawRect.left + transX - leftMargin);
                final int drawRight = (int) (mZoomImageView.mDrawRect.right + transX - leftMargin);
                final int drawTop = (int) (mZoomImageView.mDrawRect.top + transY - topMargin);
                final int drawBottom = (int) (mZoomImageView.mDrawRect.bottom + transY - topMargin);
                final Rect srcRect = new Rect(drawLeft, drawTop, drawRight, drawBottom);
                tempBitmap = Bitmap.createBitmap(mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tempBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                final Rect canvasDst = new Rect(0, 0, mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight);
                canvas.drawBitmap(saveBitmap, srcRect, canvasDst, null);
                saveBitmap.recycle();
            } else if ((int) currentMw <= (int) currentCropW && (int) currentMh <= (int) currentCropH) {// 小图
                // The view's matrix is used without a reset here, so saveBitmap follows its
                // current transform.
                Bitmap saveBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                        mZoomImageView.mMatrix, true);
                tempBitmap = Bitmap.createBitmap(mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight,
                        Bitmap.Config.ARGB_8888);
                float scaleW = mGlobalSize.sScreenWidth / currentCropW;
                float scaleH = mGlobalSize.sScreenHeight / currentCropH;
                int drawW = (int) (currentMw * scaleW);
                int drawH = (int) (currentMh * scaleH);
                final Rect srcRect = new Rect(0, 0, (int) currentMw, (int) currentMh);
                Canvas canvas = new Canvas(tempBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                int drawLeft = mGlobalSize.sScreenWidth / 2 - drawW / 2;
                int drawTop = mGlobalSize.sScreenHeight / 2 - drawH / 2;
                int drawRight = drawLeft + drawW;
                int drawBottom = drawTop + drawH;
                final Rect canvasDst = new Rect(drawLeft, drawTop, drawRight, drawBottom);
                canvas.drawBitmap(saveBitmap, srcRect, canvasDst, null);
                saveBitmap.recycle();
            } else if ((int) currentMw <= (int) currentCropW) {
                float ratio = Math.abs(mZoomImageView.mTotalRatio);
                float transY = mZoomImageView.mTotalTranslateY;
                float topMargin = mZoomImageView.mHeightMargin / 2;
                transY = Math.abs(transY - topMargin);
                mZoomImageView.mMatrix.reset();
                mZoomImageView.mMatrix.postScale(ratio, ratio);
                Bitmap saveBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                        mZoomImageView.mMatrix, true);
                float scaleW = mGlobalSize.sScreenWidth / currentCropW;
                int drawW = (int) (currentMw * scaleW);
                int drawLeft = 0;
                int drawRight = (int) currentMw;
                int drawTop = (int) (mZoomImageView.mDrawRect.top + transY - topMargin);
                int drawBottom = (int) (mZoomImageView.mDrawRect.bottom + transY - topMargin);
                final Rect srcRect = new Rect(drawLeft, drawTop, drawRight, drawBottom);
                tempBitmap = Bitmap.createBitmap(mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(tempBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                drawLeft = mGlobalSize.sScreenWidth / 2 - drawW / 2;
                drawRight = drawLeft + drawW;
                final Rect canvasDst = new Rect(drawLeft, 0, drawRight, mGlobalSize.sScreenHeight);
                canvas.drawBitmap(saveBitmap, srcRect, canvasDst, null);
                saveBitmap.recycle();
            } else if ((int) currentMh <= (int) currentCropH) {
                float transX = mZoomImageView.mTotalTranslateX;
                float ratio = Math.abs(mZoomImageView.mTotalRatio);
                float leftMargin = mZoomImageView.mWidthMargin / 2;
                transX = Math.abs(transX - leftMargin);
                mZoomImageView.mMatrix.reset();
                mZoomImageView.mMatrix.postScale(ratio, ratio);
                Bitmap saveBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(),
                        mZoomImageView.mMatrix, true);
                float scaleH = mGlobalSize.sScreenHeight / currentCropH;
                int drawH = (int) (currentMh * scaleH);
                int drawLeft = (int) (mZoomImageView.mDrawRect.left + transX - leftMargin);
                int drawRight = (int) (mZoomImageView.mDrawRect.right + transX - leftMargin);
                int drawTop = 0;
                int drawBottom = (int) currentMh;
                final Rect srcRect = new Rect(drawLeft, drawTop, drawRight, drawBottom);
                tempBitmap = Bitmap.createBitmap(mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight,
                        Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(tempBitmap);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                drawTop = mGlobalSize.sScreenHeight / 2 - drawH / 2;
                drawBottom = drawTop + drawH;
                final Rect canvasDst = new Rect(0, drawTop, mGlobalSize.sScreenWidth, drawBottom);
                canvas.drawBitmap(saveBitmap, srcRect, canvasDst, null);
                saveBitmap.recycle();
            }
            final Bitmap saveBmp = tempBitmap;
            // Writing files happens on the background thread, after any queued load or rotate.
            // mSaving stays true, so further taps are ignored until the activity finishes.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveOutput(CropBackgroundActivity.this, saveBmp);
                }
            });

        } catch (Exception e) {
            // Cleared first because onCacncelClicked returns at once while mSaving is set. The
            // fallback then saves the uncropped source image instead.
            mSaving = false;
            onCacncelClicked();
        } catch (OutOfMemoryError e) {
            mSaving = false;
            onCacncelClicked();
        }

    }

    /**
     * Runs on the background thread. The full-size file must be written before the small copy,
     * because saveSmallBitmap reads finalPath. Both names share fileName. A 1080x1920 screen
     * yields a 216x384 small copy.
     */
    private void saveOutput(Context context, final Bitmap croppedImage) {
        final String fileName = WallpaperFileUtils.getCropBackgroundFileName();
        final String finalPath = WallpaperFileUtils.getCropBackgroundFile(context, fileName);
        final String smallFinalPath = WallpaperFileUtils.getSmallCropBackgroundFile(context, fileName);
        ComUtils.saveNativeBitmap(finalPath, croppedImage);
        ComUtils.saveSmallBitmap(finalPath, smallFinalPath,
                mGlobalSize.sScreenWidth / 5,
                mGlobalSize.sScreenHeight / 5);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                // croppedImage is recycled only after both files exist, and on the main thread,
                // together with setting the result.
                croppedImage.recycle();
                final Intent intent = new Intent();
                intent.putExtra(SAVE_FINAL_PATH, smallFinalPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Fallback used when cropping fails. The original image is saved at screen and one-fifth size,
     * and the small path is returned as a normal result. After an OutOfMemoryError the activity
     * finishes with the default canceled result.
     */
    private void onCacncelClicked() {
        if (mSaving)
            return;
        mSaving = true;
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    String finalPath = "";
                    if ("EXTRA_IMAGE_FROM_GALLERY".equals(mFrom)) {
                        InputStream is = getContentResolver().openInputStream(mSelectedImage);
                        // The URI's content is copied to temp.png in the app data directory,
                        // because saveBitmap works from a file path.
                        String destPath = getApplicationInfo().dataDir + File.separator
                                + "temp.png";
                        FileUtils.copyFile(is, destPath);
                        finalPath = saveBitmap(destPath);
                    } else {
                        finalPath = saveBitmap(ComUtils.getTempPath());
                    }
                    final String tempPath = finalPath;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Recycled on the main thread, where the view draws it, just before
                            // finishing.
                            if (mBitmap != null && !mBitmap.isRecycled())
                                mBitmap.recycle();
                            final Intent intent = new Intent();
                            intent.putExtra(SAVE_FINAL_PATH, tempPath);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                } catch (Exception e) {

                } catch (OutOfMemoryError e) {
                    finish();
                }
            }
        });
    }

    /**
     * Both outputs are made from destPath, scaled to the screen size and to one fifth of it. The
     * small path is returned, matching what saveOutput reports.
     */
    private String saveBitmap(final String destPath) {
        final String fileName = WallpaperFileUtils.getCropBackgroundFileName();
        final String finalPath = WallpaperFileUtils.getCropBackgroundFile(
                getApplicationContext(), fileName);
        final String smallFinalPath = WallpaperFileUtils.getSmallCropBackgroundFile(
                getApplicationContext(), fileName);
        ComUtils.saveSmallBitmap(destPath, finalPath,
                mGlobalSize.sScreenWidth, mGlobalSize.sScreenHeight);

        ComUtils.saveSmallBitmap(destPath, smallFinalPath,
                mGlobalSize.sScreenWidth / 5,
                mGlobalSize.sScreenHeight / 5);
        return smallFinalPath;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_image:
                // The chosen image is loaded in onActivityResult when the result arrives with
                // ComUtils.RESULT_SELECT_IMAGE.
                ComUtils.selectImage(this);
                break;

            case R.id.left_rotate:
                // A 270-degree rotation turns the bitmap 90 degrees counter-clockwise. It runs on
                // the main thread, after any pending load.
                runRotate(270);
                break;
            case R.id.right_rotate:
                // 90 degrees turns the bitmap clockwise, the opposite of the left button.
                runRotate(90);
                break;
            case R.id.cancel_button:
                // Finishes with the RESULT_CANCELED set in onCreate, without writing any file.
                finish();
                break;
            case R.id.positive_button:
                onSaveClicked();
                break;
            default:
                break;
        }
    }
}
