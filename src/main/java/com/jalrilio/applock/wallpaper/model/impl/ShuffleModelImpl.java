/*
 * Steps through a shared, static list of wallpapers and downloads through Glide the next one not
 * yet saved on disk, as a screen-sized bitmap. When the list runs out, a WallpaperManager fetches
 * a new one, and its success callback replaces the list and starts the next load. Load results
 * reach the listener from the Glide target. An apply runs as a background task on its own thread,
 * writes the bitmap to disk as the lock background and reports back on the main thread.
 */
package com.jalrilio.applock.wallpaper.model.impl;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.manager.WallpaperManager;
import com.jalrilio.applock.model.WallPaper;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.FileUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.WallpaperFileUtils;
import com.jalrilio.applock.wallpaper.model.IShuffleModel;
import com.jalrilio.applock.wallpaper.presenter.OnLoadShuffleListener;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ShuffleModelImpl implements IShuffleModel, WallpaperManager.OnLoadWallpaperListener {
    private static final String TAG = ShuffleModelImpl.class.getSimpleName();
    /**
     * Static, so the position and list outlive one instance: a new model goes on from where the
     * last one stopped.
     */
    public static int sShuffleCurrentPosition = 0;
    public static SparseArray<WallPaper> sShuffleArray = new SparseArray<>();
    private static final Executor APPLY_EXECUTOR = Executors.newSingleThreadExecutor();
    private ArrayList<String> mLocalWallpaperPathList = new ArrayList<>();
    private OnLoadShuffleListener mListener;
    private Bitmap mShuffleBmp;
    private WallpaperManager mWallpaperManager;
    private ShuffleGlideTarget mShuffleGlideTarget;
    /** The wallpaper of mShuffleBmp; mLoadingShuffle is the one still on its way. */
    private WallPaper mShuffle;
    private WallPaper mLoadingShuffle;

    private ApplyShuffleTask mApplyShuffleTask;

    private BasedSharedPref mBasedSp;

    public ShuffleModelImpl(OnLoadShuffleListener listener) {
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        mListener = listener;
        mWallpaperManager = new WallpaperManager(LockApplication.getAppContext());
        mWallpaperManager.setLoadWallpaperListener(this);
        // The target is sized to the screen, so Glide decodes each image at about screen size; the
        // same target serves every load.
        mShuffleGlideTarget = new ShuffleGlideTarget(GlobalSize.getInstance().sScreenWidth, GlobalSize.getInstance().sScreenHeight);
    }

    @Override
    public void loadShuffle() {
        try {
            // Example: with three wallpapers and the first two on disk, a call at position 0 skips
            // to 2, starts loading wallpaper 2 and leaves the position at 3; the next call finds 3
            // not below the size, asks for a new list and resets to 0.
            if (ShuffleModelImpl.sShuffleCurrentPosition < sShuffleArray.size()) {
                String imageUrl = sShuffleArray.get(sShuffleCurrentPosition).imageUrl;
                String fileName = WallpaperFileUtils.getDownloadWallpaperFile(LockApplication.getAppContext(), imageUrl);
                File file = new File(fileName);
                // skip wallpapers that are already downloaded
                if (file != null && file.exists()) {
                    sShuffleCurrentPosition++;
                    // The recursion ends at the first wallpaper not on disk or at the end of the
                    // list.
                    loadShuffle();
                } else {
                    startLoadBitmap(sShuffleArray.get(sShuffleCurrentPosition));
                    // The position is advanced after the load starts. mLoadingShuffle keeps the
                    // wallpaper being downloaded while the position points at the next one.
                    sShuffleCurrentPosition++;
                }
            } else {
                mWallpaperManager.loadShuffleWallpaper();
                sShuffleCurrentPosition = 0;
            }
        } catch (Exception e) {
            LogWrapper.e(TAG, e);
        }
    }

    private void startLoadBitmap(WallPaper wallPaper) {
        // Set even for a null or empty-URL wallpaper; then no load starts and no callback follows.
        mLoadingShuffle = wallPaper;
        if (wallPaper != null) {
            if (!TextUtils.isEmpty(wallPaper.imageUrl)) {
                LogWrapper.e(TAG, "load shuffle image: " + wallPaper.imageUrl);
                // Loading into the reused target cancels any request still pending on it, so only
                // the latest wallpaper reaches onResourceReady.
                Glide.with(LockApplication.getAppContext())
                        .load(wallPaper.imageUrl)
                        .asBitmap()
                        .into(mShuffleGlideTarget);
            }
        }
    }

    @Override
    public void interceptShuffle() {
        // Clearing the target cancels a pending Glide load, so no result or error for it reaches
        // the listener.
        recycleShuffleTarget();
    }

    @Override
    public void recycle() {
        recycleShuffleTarget();
        if (mWallpaperManager != null) {
            mWallpaperManager.recycle();
            mWallpaperManager = null;
        }
        // The bitmap is Glide's, which took it back through Glide.clear, so it is only dropped.
        // After this, mShuffleBmp is null, so a later applyShuffle reports failure.
        mShuffleBmp = null;
    }

    @Override
    public void applyShuffle() {
        // A task still pending or running is cancelled with interruption; AsyncTask then calls
        // onCancelled instead of onPostExecute, so only the new task reports to the listener.
        if (mApplyShuffleTask != null && mApplyShuffleTask.getStatus() != AsyncTask.Status.FINISHED) {
            mApplyShuffleTask.cancel(true);
            mApplyShuffleTask = null;
        }
        mApplyShuffleTask = new ApplyShuffleTask();
        // Its own single thread keeps this from queueing behind other AsyncTasks on the serial
        // executor, and a cancelled apply from writing the same files as the new one.
        mApplyShuffleTask.executeOnExecutor(APPLY_EXECUTOR);
    }

    private void recycleShuffleTarget() {
        if (mShuffleGlideTarget != null) {
            Glide.clear(mShuffleGlideTarget);
        }
    }

    @Override
    public void onLoadWallpapersSuccess(SparseArray<WallPaper> list) {
        if (list != null && list.size() > 0) {
            sShuffleArray = list;
            loadShuffle();
        }
    }

    @Override
    public void onLoadWallpapersFailed(Exception e) {
        // A failed list fetch reaches the listener the same way as a failed image download.
        mListener.onLoadShuffleError(e);
    }

    @Override
    public void onNoMoreWallpapers() {
    }

    private class ShuffleGlideTarget extends SimpleTarget<Bitmap> {

        public ShuffleGlideTarget(int width, int height) {
            super(width, height);
        }

        @Override
        public void onResourceReady(final Bitmap bitmap, GlideAnimation anim) {
            // Only a live bitmap is taken; mShuffle is set from mLoadingShuffle here, so the file
            // names used by apply belong to the bitmap that was shown.
            if (bitmap != null && !bitmap.isRecycled()) {
                mShuffleBmp = bitmap;
                mShuffle = mLoadingShuffle;
                mListener.onLoadShuffleSuccess(bitmap);
            }
        }

        @Override
        public void onLoadFailed(Exception e, Drawable errorDrawable) {
            super.onLoadFailed(e, errorDrawable);
            mListener.onLoadShuffleError(e);
        }
    }

    private class ApplyShuffleTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // With no usable bitmap, all file work is skipped and the task returns false.
                if (mShuffleBmp != null && !mShuffleBmp.isRecycled()) {
                    String fileName = WallpaperFileUtils.getDownloadWallpaperFile(LockApplication.getAppContext(), mShuffle.imageUrl);
                    String smallFileName = WallpaperFileUtils.getSmallDownloadWallpaperFile(LockApplication.getAppContext(), mShuffle.imageUrl);
                    String tempImgPath = LockApplication.getAppContext().getApplicationInfo().dataDir + File.separator + "temp.png";
                    // The bitmap is first written whole to temp.png in the app data directory, and
                    // both saved copies are made from that file: one at screen size and one at a
                    // fifth of it, so 1080x1920 gives 216x384.
                    ComUtils.saveNativeBitmap(tempImgPath, mShuffleBmp);
                    GlobalSize globalSize = GlobalSize.getInstance();
                    ComUtils.saveSmallBitmap(tempImgPath, fileName, globalSize.sScreenWidth, globalSize.sScreenHeight);
                    ComUtils.saveSmallBitmap(tempImgPath, smallFileName, globalSize.sScreenWidth / 5, globalSize.sScreenHeight / 5);
                    String wallpaperBgPath = ComUtils.getLockerPath(LockApplication.getAppContext());
                    // The old lock background is deleted, then replaced by the file in the
                    // background directory whose name matches the small copy.
                    ComUtils.deleteFile(wallpaperBgPath);
                    FileUtils.copyFile(getBigFileFromSmall(smallFileName), wallpaperBgPath);
                    // The stored index is the small file's position in the local wallpaper list,
                    // or -1 when it is not there.
                    mBasedSp.putIntPref("CURRENT_BACKGROUND_INDEX", getShuffleBgIndex(smallFileName));
                    return true;
                }
            } catch (Exception e) {
            }
            // Any exception in the file steps also ends here and reports failure, without being
            // logged.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                mListener.onApplyShuffleSuccess();
            } else {
                mListener.onApplyShuffleFailed();
            }
        }
    }

    private String getBigFileFromSmall(String smallFileName) {
        String bigWallpaperPath = WallpaperFileUtils.getDownloadBackgroundPath(LockApplication.getAppContext());
        // Keeps the trimmed part after the last separator and appends it to the background
        // directory path as returned, adding no separator: "/a/small/abc.png" becomes that path
        // followed by "abc.png".
        return bigWallpaperPath + smallFileName.substring(smallFileName.lastIndexOf(File.separator) + 1).trim();
    }

    private int getShuffleBgIndex(String shuffleFileName) {
        // The list is rebuilt on every call, so it includes files the apply task has just written.
        mLocalWallpaperPathList.clear();
        WallpaperFileUtils.initFileList(mLocalWallpaperPathList, LockApplication.getAppContext());
        int index = 0;
        if (shuffleFileName != null) {
            for (String file : mLocalWallpaperPathList) {
                // Each full path is matched exactly; the number of entries checked before the
                // match is the index.
                if (shuffleFileName.equals(file)) {
                    return index;
                }
                index++;
            }
        }
        return -1;
    }
}
