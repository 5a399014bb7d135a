/*
 * Lets the user pick an image, crop a centred 3:4 region of it and save that region as twelve JPEG
 * tiles in a 3-by-4 grid. Decoding runs on a private HandlerThread through mBackgroundHandler,
 * while view and crop-highlight changes are posted to mMainHandler on the main thread. mBitmap is
 * the shared state: a load or rotation replaces it and then rebuilds the highlight from it, and
 * saving draws the highlighted region from it and recycles it. Rotations go through the background
 * queue first, so they wait for any pending load.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.Button;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.widget.crop.CropImageView;
import com.jalrilio.applock.ui.widget.crop.HighlightView;
import com.jalrilio.applock.util.ComUtils;

import java.io.InputStream;

public class CropGridPictureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CropGridPictureActivity";
    private final Handler mMainHandler = new Handler();
    private HandlerThread mThread;
    private BackgroundHandler mBackgroundHandler;

    private Bitmap mBitmap;
    private HighlightView mCrop;
    private CropImageView mImageView;

    private Button mApplyButton;
    /**
     * Output size in pixels of the cropped image; mHeight is mWidth / 3 * 4, a multiple of four,
     * so the grid tiles come out square.
     */
    private int mWidth, mHeight;
    private Uri mSelectedImage;
    private GlobalSize mGlobalSize;
    private HighlightView.DrawShape mShape = HighlightView.DrawShape.RECT_CLIP;
    private String mPath;

    /**
     * Set when a save starts; onSaveClicked ignores further taps while it is set.
     */
    public boolean mSaving;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop_picture);
        mGlobalSize = GlobalSize.getInstance();
        // With a 1080-pixel-wide screen: mWidth = 1080 / 3 * 2 = 720 and mHeight = 720 / 3 * 4 =
        // 960.
        mWidth = mGlobalSize.sScreenWidth / 3 * 2;
        mHeight = mWidth / 3 * 4;

        mImageView = (CropImageView) findViewById(R.id.image);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        mApplyButton = (Button) findViewById(R.id.button_save);
        mApplyButton.setOnClickListener(this);
        mSelectedImage = getIntent().getData();
        // The file path only feeds getCropBitmapOption for the decode options; the pixels
        // themselves are read through the content URI.
        mPath = ComUtils.getRealPathFromURI(getContentResolver(), mSelectedImage);
        // The background handler must exist before runLoadImage, which posts to it.
        initBackgroundHandler();
        runLoadImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the looper stops the loader thread; the pending highlight task is removed so it
        // cannot run against the bitmap recycled below.
        mThread.getLooper().quit();
        mMainHandler.removeCallbacks(mRunLoadHightLight);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick replaces the image; a cancelled picker leaves the current bitmap
        // and crop in place.
        if (requestCode == ComUtils.RESULT_SELECT_IMAGE && resultCode == RESULT_OK && data != null) {
            mSelectedImage = data.getData();
            mPath = ComUtils.getRealPathFromURI(getContentResolver(), mSelectedImage);
            runLoadImage();
        }
    }

    private void initBackgroundHandler() {
        mThread = new HandlerThread("Bitmap.Loader", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mBackgroundHandler = new BackgroundHandler(mThread.getLooper());
    }

    private void runLoadImage() {
        // Runs on the loader thread. When decoding throws, mBitmap keeps its previous value, so
        // createHighLight below either returns early or rebuilds the highlight on the earlier
        // image.
        mBackgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = null;
                try {

                    options = ComUtils.getCropBitmapOption(mPath,
                            mGlobalSize.sScreenWidth,
                            mGlobalSize.sScreenHeight);
                    try (InputStream in = getContentResolver().openInputStream(mSelectedImage)) {
                        mBitmap = BitmapFactory.decodeStream(in, null, options);
                    }
                } catch (Exception e) {
                    ComUtils.reSelectImage(CropGridPictureActivity.this);
                } catch (OutOfMemoryError e) {
                    try {
                        // Retry with a smaller pixel format
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        try (InputStream in = getContentResolver().openInputStream(mSelectedImage)) {
                            mBitmap = BitmapFactory.decodeStream(in, null, options);
                        }
                    } catch (Exception ex) {
                        ComUtils.reSelectImage(CropGridPictureActivity.this);
                    } catch (OutOfMemoryError ex) {
                        CropGridPictureActivity.this.finish();
                    }
                }
                createHighLight();
            }
        });
    }

    /**
     * Runs on the main thread: shows mBitmap and places a centred crop rectangle, in bitmap
     * pixels, no larger than the bitmap or mWidth x mHeight and with their 3:4 ratio.
     */
    private Runnable mRunLoadHightLight = new Runnable() {

        public void run() {
            mImageView.setImageBitmapResetBase(mBitmap, true);
            Matrix mImageMatrix;
            HighlightView hv;
            mImageMatrix = mImageView.getImageMatrix();
            hv = new HighlightView(mImageView);
            int width = mBitmap.getWidth();
            int height = mBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);
            int newW = (width < mWidth) ? width : mWidth;
            int newH = (height < mHeight) ? height : mHeight;

            // Keep the crop area at the target aspect ratio
            if (newW > newH * mWidth / mHeight) {
                newW = newH * mWidth / mHeight;
            } else {
                newH = newW * mHeight / mWidth;
            }
            int x = (width - newW) / 2;
            int y = (height - newH) / 2;
            RectF cropRect = new RectF(x, y, x + newW, y + newH);
            hv.setup(mImageMatrix, imageRect, cropRect, mShape);
            // The highlight is attached before invalidate so the redraw includes it; onSaveClicked
            // reads the crop rectangle through mCrop.
            mImageView.mHighlightView = hv;
            mImageView.invalidate();
            mCrop = mImageView.mHighlightView;
            mCrop.setFocus(true);
        }
    };

    private void createHighLight() {
        // Called from the loader thread and after rotations; with no bitmap or a closing activity
        // there is nothing to show.
        if (isFinishing() || null == mBitmap) {
            return;
        }
        mMainHandler.post(mRunLoadHightLight);
    }

    /**
     * Replaces mBitmap with a copy rotated by the given degrees (270 for left, 90 for right) and
     * rebuilds a fresh centred highlight, discarding any crop the user adjusted.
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
                            mBitmap = ComUtils.rotateBitmap(degrees, mBitmap);
                            createHighLight();
                        }
                    }
                });
            }
        });
    }

    private class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Runs on the main thread from onClick: renders the highlighted part of mBitmap at mWidth x
     * mHeight, writes it out as tiles and finishes with RESULT_OK.
     */
    private void onSaveClicked() {
        // mSaving is cleared only after a failed save, so saves never overlap.
        if (mCrop == null || mSaving) {
            return;
        }
        mSaving = true;
        // Used below as the source rectangle, so it is in mBitmap's pixel coordinates and is
        // scaled to fill the whole output.
        Rect r = mCrop.getCropRect();
        final int width = mWidth;
        final int height = mHeight;

        try {
            Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedImage);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            Rect dstRect = new Rect(0, 0, width, height);
            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // Filling the canvas with an opaque rectangle first makes every destination pixel
            // opaque, so the SRC_IN draw that follows keeps the source across the full output.
            canvas.drawRect(dstRect, pt);
            pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(mBitmap, r, dstRect, pt);
            // mBitmap is no longer needed once drawn; rotations check isRecycled before touching
            // it.
            if (null != mBitmap && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            // Split the cropped image into a 3x4 grid of tiles
            int puzzleWidth = width / 3;
            int puzzleHeight = height / 4;
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 3; j++) {
                    int xValue = j * puzzleWidth;
                    int yValue = i * puzzleHeight;
                    Bitmap b = Bitmap.createBitmap(croppedImage, xValue, yValue, puzzleWidth,
                            puzzleHeight);
                    // Row-major numbering from 0 to 11 names each file; row 1, column 2 gives 1 *
                    // 3 + 2 = 5.
                    int index = i * 3 + j;
                    ComUtils.saveBitmap(ComUtils.getGridNINPath(this, String.valueOf(index)), b,
                            Bitmap.CompressFormat.JPEG);
                }
            }

            if (null != croppedImage && !croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
            // Posted so that finishing happens after the click handler returns; the result carries
            // the starting intent back.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mImageView.clear();
                    setResult(RESULT_OK, getIntent());
                    finish();
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            mSaving = false;
            ComUtils.reSelectImage(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_image:
                ComUtils.selectImage(CropGridPictureActivity.this);
                break;
            case R.id.left_rotate:
                runRotate(270);
                break;
            case R.id.right_rotate:
                runRotate(90);
                break;
            case R.id.button_save:
                onSaveClicked();
                break;
        }
    }
}
