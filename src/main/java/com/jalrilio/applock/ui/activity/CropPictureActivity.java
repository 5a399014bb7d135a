/*
 * Lets the user pick an image, crop a centred square of it and save that square as one PNG with a
 * white border, at a size chosen by the UNLOCK_STYLE extra. Decoding runs on a private
 * HandlerThread through mBackgroundHandler, view and highlight updates are posted to mMainHandler,
 * and mBitmap is the state they share: loads and rotations replace it and rebuild the highlight,
 * and saving draws the highlighted square from it and then recycles it. Saving spans both threads:
 * the square is rendered on the main thread, written to disk on the loader thread, and the
 * activity finishes back on the main thread.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Context;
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

public class CropPictureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "CropPictureActivity";
    private final Handler mMainHandler = new Handler();
    private HandlerThread mThread;
    private BackgroundHandler mBackgroundHandler;

    private Bitmap mBitmap;
    private HighlightView mCrop;
    private CropImageView mImageView;

    private Button mApplyButton;
    /**
     * Side in pixels of the saved square and the upper bound for the initial crop square.
     */
    private int mySize;
    private Uri mSelectedImage;
    /**
     * Name passed to getDataFilePath to form the output file's location; read from the
     * UNLOCK_BITMAP_PATH extra.
     */
    private String mPNBitmapPath;
    private GlobalSize mGlobalSize;
    private HighlightView.DrawShape mShape = HighlightView.DrawShape.RECT;
    private String mPath;

    public boolean mSaving;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.activity_crop_picture);
        mGlobalSize = GlobalSize.getInstance();
        // Crop size depends on the unlock style
        int lockStyle = getIntent().getIntExtra("UNLOCK_STYLE", 10);
        if(lockStyle == 10){
            mySize = getResources().getDimensionPixelSize(R.dimen.myname_size);
        } else if(lockStyle == 7){
            mySize = getResources().getDimensionPixelSize(R.dimen.mylover_size);
        } else {
            mySize = mGlobalSize.sCropSize;
        }
        mImageView = (CropImageView) findViewById(R.id.image);
        findViewById(R.id.select_image).setOnClickListener(this);
        findViewById(R.id.left_rotate).setOnClickListener(this);
        findViewById(R.id.right_rotate).setOnClickListener(this);
        mApplyButton = (Button) findViewById(R.id.button_save);
        mApplyButton.setOnClickListener(this);
        mPNBitmapPath = getIntent().getStringExtra("UNLOCK_BITMAP_PATH");
        mSelectedImage = getIntent().getData();
        // The path only feeds getCropBitmapOption for the decode options; the pixels are read
        // through the content URI.
        mPath = ComUtils.getRealPathFromURI(getContentResolver(), mSelectedImage);
        // The background handler must exist before runLoadImage, which posts to it.
        initBackgroundHandler();
        runLoadImage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loader thread, so a queued load, rotation or file write that has not started
        // never runs; the bitmap is then released.
        mThread.quit();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick replaces the image; a cancelled picker keeps the current bitmap
        // and crop.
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
        // createHighLight either returns early or rebuilds the highlight on the earlier image.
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
                    ComUtils.reSelectImage(CropPictureActivity.this);
                } catch (OutOfMemoryError e) {
                    try {
                        // Retry with a smaller pixel format
                        options.inPreferredConfig = Bitmap.Config.RGB_565;
                        try (InputStream in = getContentResolver().openInputStream(mSelectedImage)) {
                            mBitmap = BitmapFactory.decodeStream(in, null, options);
                        }
                    } catch (Exception ex) {
                        ComUtils.reSelectImage(CropPictureActivity.this);
                    } catch (OutOfMemoryError ex) {
                        CropPictureActivity.this.finish();
                    }
                }
                createHighLight();
            }
        });
    }

    /**
     * Runs on the main thread: shows mBitmap and places a centred square crop, in bitmap pixels,
     * whose side is the smallest of the bitmap's width, its height and mySize. Example: a 1200x800
     * bitmap with mySize 300 gives side 300 at x = 450, y = 250.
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
            int clippingSize = width < height ? width : height;
            clippingSize = mySize < clippingSize ? mySize : clippingSize;
            int x = (width - clippingSize) / 2;
            int y = (height - clippingSize) / 2;
            RectF cropRect = new RectF(x, y, x + clippingSize, y + clippingSize);
            hv.setup(mImageMatrix, imageRect, cropRect, mShape);
            // Attached before invalidate so the redraw includes it; onSaveClicked reads the crop
            // through mCrop.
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
     * Replaces mBitmap with a copy rotated by the given degrees and rebuilds a fresh centred
     * square, discarding any crop the user adjusted.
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

    /**
     * Plain Handler bound to the loader thread's looper; it adds no message handling, so only
     * posted Runnables run on it.
     */
    private class BackgroundHandler extends Handler {
        public BackgroundHandler(Looper looper) {
            super(looper);
        }
    }

    /**
     * Called from onClick on the main thread; renders the highlighted square into a mySize x
     * mySize bitmap and hands the file write to the loader thread.
     */
    private void onSaveClicked() {
        // mSaving is cleared only when a save fails, so at most one save succeeds per activity instance.
        if (mCrop == null || mSaving) {
            return;
        }
        mSaving = true;
        // Used as the source rectangle in drawBitmap, so it is in mBitmap's pixel coordinates.
        Rect r = mCrop.getCropRect();
        final int width = mySize;
        final int height = mySize;
        // The picture sits 2 * sDensity pixels in from each edge: with mySize 300 and density 2,
        // cWidth is 292, left and top are 150 - 146 = 4, and dstRect spans 4 to 296.
        final int cWidth = (int) (mySize - 4 * mGlobalSize.sDensity);
        final int cHeight = (int) (mySize - 4 * mGlobalSize.sDensity);
        final float strokeWidth = 5 * mGlobalSize.sDensity;

        try {
            Bitmap croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(croppedImage);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            int left = width / 2 - cWidth / 2;
            int top = height / 2 - cHeight / 2;
            Rect dstRect = new Rect(left, top, left + cWidth, top + cHeight);

            Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
            // The canvas is first filled white; the margin outside dstRect stays white and forms
            // the border, and because every destination pixel is now opaque the SRC_IN draw keeps
            // the source inside dstRect.
            pt.setColor(getResources().getColor(android.R.color.white));
            Rect whiteRect = new Rect(0, 0, width, height);
            canvas.drawRect(whiteRect, pt);

            pt.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            pt.setStyle(Paint.Style.STROKE);
            pt.setStrokeWidth(strokeWidth);
            canvas.drawBitmap(mBitmap, r, dstRect, pt);

            // mBitmap is no longer needed once drawn; rotations check isRecycled before touching
            // it.
            if (null != mBitmap && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
            // b is what gets saved; it is recycled by the main-thread task that saveOutput posts,
            // not here.
            final Bitmap b = Bitmap.createScaledBitmap(croppedImage, mySize, mySize, true);
            if (null != croppedImage && !croppedImage.isRecycled()) {
                croppedImage.recycle();
            }
            // Writing on the loader thread keeps disk work off the main thread; mSaving stays set
            // meanwhile, so further taps are ignored.
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveOutput(CropPictureActivity.this, b);
                }
            });
        } catch (Exception | OutOfMemoryError e) {
            mSaving = false;
            ComUtils.reSelectImage(this);
        }
    }

    /**
     * Runs on the loader thread: writes the PNG, then posts to the main thread to clear the view,
     * recycle the bitmap, return RESULT_OK with the starting intent and finish.
     */
    private void saveOutput(Context context, Bitmap croppedImage) {
        ComUtils.saveBitmap(ComUtils.getDataFilePath(context, mPNBitmapPath), croppedImage,
                Bitmap.CompressFormat.PNG);
        final Bitmap b = croppedImage;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mImageView.clear();
                b.recycle();
                setResult(RESULT_OK, getIntent());
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_image:
                ComUtils.selectImage(CropPictureActivity.this);
                break;
            // Left rotation is passed as 270 degrees and right as 90.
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
