/*
 * Shows a swipeable full-screen pager over the wallpaper list shared through
 * LockApplication.sWallpaper, opening at the index passed in the intent, and lets the user
 * download the current image, apply it as background, or share it. The pager adapter loads each
 * page with Glide and enables the action buttons once a page's bitmap arrives. Download and apply
 * both go through downloadImage: it fetches the bitmap only when no thumbnail file exists, then
 * SaveWallpaperTaskNew writes the files off the main thread and broadcasts a refresh. Sharing
 * loads the current image at screen size, builds a share image on a worker thread and hands its
 * path to ShareUtils. mPDialog is shown while this work runs and is dismissed on completion or on
 * a failed load.
 */
package com.jalrilio.applock.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapLruCache;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.model.WallPaper;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.widget.ProgressWheel;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.ShareUtils;
import com.jalrilio.applock.util.WallpaperFileUtils;
import com.jalrilio.applock.util.ZToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * 图片详情页
 */
public class WallpaperDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "WallpaperDetailActivity";
	public static final String REQUEST_POST_TAG = "request_post_tag";
	/**
	 * Intent extra holding the index of the page to open; a missing or negative value closes the
	 * activity in onCreate.
	 */
	public static final String EXTRA_POSITION = "position";
	public static final String EXTRA_PARCELABLE_WALLPAPERS = "wallpapers";
	public static final String EXTRA_ACTIONBAR_HEIGHT = "actionbarheight";

	private LayoutInflater mLayoutInflater;

	private ViewPager mPager;

	// 标题返回
	private ImageView mTitle;

	// 下载标志
	private ImageView mDownloadView;

	private CustomAdapter mAdapter;
    private GlobalSize mGlobalSize;

	private Dialog mShareDialog;// 显示分享layout；
	private Dialog mPDialog;
	/**
	 * Starting page index, clamped in onCreate to the last valid index of mWallPapers.
	 */
	private int position;

	private ImageView mShareView;
	private ImageView mSetWallpaper;

	/**
	 * Cleared in onDestroy, so this screen's cached bitmaps do not outlive it.
	 */
	private BitmapLruCache mBitmapCache;

    /**
     * Replaced in onCreate by a reference to the application-wide list, so the adapter count
     * follows that list.
     */
    private ArrayList<WallPaper> mWallPapers = new ArrayList<>();

	private RequestQueue mRequestQueue;

	/**
	 * Holds only the most recent save task; a new download overwrites the reference, and onDestroy
	 * cancels it if it has not finished.
	 */
	private SaveWallpaperTaskNew mSaveWallpaperTask;
	private BasedSharedPref mBasedSp;
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both animation ids are 0, so the screen opens without a transition animation.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        // On API 21+ content is laid out behind a transparent status bar and a tinted navigation
        // bar; on API 19–20 only the translucent flags are available.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(getResources().getColor(R.color.app_lock_semitransparent_color));
        } else if (Build.VERSION.SDK_INT >= 19 && Build.VERSION.SDK_INT < 21) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_wallpaper_detail);

        Intent intent = getIntent();
        if (intent != null) {
            // The -1 default sends a missing extra into the finish branch below.
            position = intent.getIntExtra(EXTRA_POSITION, -1);

            mWallPapers = LockApplication.sWallpaper;
            // With 10 wallpapers, position 12 becomes 9; position -1, a null list or an empty list
            // finishes before any view is set up.
            if (position < 0 || mWallPapers == null || mWallPapers.size() <= 0) {
                finish();
                return;
            } else if (position >= mWallPapers.size()) {
                position = mWallPapers.size() - 1;
            }
            mGlobalSize = GlobalSize.getInstance();
            mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
            mRequestQueue = LockApplication.getAppContext().getRequestQueue();
            mLayoutInflater = LayoutInflater.from(this);

            mBitmapCache = BitmapLruCache.getInstance();

            mPager = (ViewPager) findViewById(R.id.wallpaper_pager);

            mTitle = (ImageView) findViewById(R.id.title_tv);
            mDownloadView = (ImageView) findViewById(R.id.download_iv);
            mShareView = (ImageView) findViewById(R.id.share_iv);
            mSetWallpaper = (ImageView) findViewById(R.id.set_wallpaper_tv);

            // Buttons stay disabled until the adapter reports a loaded bitmap, so no action runs
            // before an image is available.
            mDownloadView.setEnabled(false);
            mSetWallpaper.setEnabled(false);
            mShareView.setEnabled(false);
            mAdapter = new CustomAdapter();
            mPager.setAdapter(mAdapter);
            // The adapter must be set first, otherwise the pager has no page to select.
            mPager.setCurrentItem(position);
            // Keeps two pages on each side alive, so neighbouring images are loaded ahead of a
            // swipe.
            mPager.setOffscreenPageLimit(2);
            // 设置标题点击监听器
            mTitle.setOnClickListener(this);
            mDownloadView.setOnClickListener(this);
            mShareView.setOnClickListener(this);
            mSetWallpaper.setOnClickListener(this);

            // Full-screen translucent progress dialog reused by the download and share flows.
            View chooseView = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
            mPDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            mPDialog.setContentView(chooseView);
            // The page listener is added after setCurrentItem, so the starting page's download
            // icon state is set explicitly here.
            change(position);

            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    change(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            // The ad is refreshed unless the preference has been stored as false.
            boolean isShowWallpaperApplyAd = mBasedSp.getBooleanPref("show_wallpaper_apply_ad", true);
            if (isShowWallpaperApplyAd) {
                LockApplication.mPolymerWallpaperAd.unregisterNativeView();
                LockApplication.mPolymerWallpaperAd.setPolymer();
            }
        } else {
            finish();
        }

	}

	@Override
	public void onClick(View v) {
		// Handles the toolbar icons and the share-target ids; most share targets are resolved by
		// package name in startShareActivity.
		switch (v.getId()) {
		case R.id.title_tv:
			finish();
			break;
		case R.id.download_iv:
			downloadImage(false);
			break;
		case R.id.set_wallpaper_tv:
			// Records in the shared store that a wallpaper has been set before the save task
			// starts.
			SharedDbManager mSharedDbManager = SharedDbManager.getInstace();
			mSharedDbManager.init(LockApplication.getAppContext());
			mSharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(true));

			downloadImage(true);
			// Analytics event sent when the user chooses to apply a wallpaper.
			AdjustEvent eventWallpaperSet = new AdjustEvent("j7x1vq");
			Adjust.trackEvent(eventWallpaperSet);
			break;
		case R.id.share_iv:
			shareToFriends();
			break;
		case R.id.share_weixin:
			startShareActivity("com.tencent.mm");
			break;
		case R.id.share_facebook:
			// This target closes the share dialog itself; the package-based targets close it
			// through notifyDialogDismiss.
			ShareUtils.openFaceBook(this, 3);
			mShareDialog.dismiss();
			break;
		case R.id.share_message:
			startShareActivity("com.facebook.orca");
			break;
		case R.id.share_whatsapp:
			startShareActivity("com.whatsapp");
			break;
		case R.id.share_talk:
            startShareActivity("com.kakao.talk");
			break;
		case R.id.share_line:
            startShareActivity("jp.naver.line.android");
			break;
		}
	}

	/**
	 * Hides the download icon when the wallpaper at this index is already on disk and shows it
	 * otherwise; called at start, on each page change and after a plain download.
	 */
	private void change(int position) {
		if (mWallPapers.get(position).isDownLoad(this)) {
			mDownloadView.setVisibility(View.INVISIBLE);
		} else {
			mDownloadView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Loads the current page's image at screen size, then saveAndShare builds and sends the share
	 * image. If starting the load throws OutOfMemoryError, Glide's memory cache is cleared and the
	 * same load is tried once more.
	 */
	private void startShareActivity(final String activityName) {
        // Stays visible until saveAndShare finishes building the image or the load fails.
        mPDialog.show();
        try {
            Glide.with(this).load(mWallPapers.get(mPager.getCurrentItem()).imageUrl).asBitmap().into(
                    new SimpleTarget<Bitmap>(GlobalSize.getInstance().sScreenWidth, GlobalSize.getInstance().sScreenHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            saveAndShare(activityName, resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            mPDialog.dismiss();
                        }
                    }
            );
        } catch (OutOfMemoryError error) {
            Glide.get(this).clearMemory();
            Glide.with(this).load(mWallPapers.get(mPager.getCurrentItem()).imageUrl).asBitmap().into(
                    new SimpleTarget<Bitmap>(GlobalSize.getInstance().sScreenWidth, GlobalSize.getInstance().sScreenHeight) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            saveAndShare(activityName, resource);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            mPDialog.dismiss();
                        }
                    }
            );
        }
        // Runs as soon as the load is queued, so the share sheet closes while mPDialog stays up
        // until saveAndShare or a failed load dismisses it.
        notifyDialogDismiss();
	}

	/**
	 * Runs on a new thread so building the share image stays off the main thread; the path is read
	 * only after createShareWallpaper returns, so it refers to the freshly built image.
	 */
	private void saveAndShare(final String activityName, final Bitmap resource) {
	    new Thread(new Runnable() {
            @Override
            public void run() {
                ComUtils.createShareWallpaper(WallpaperDetailActivity.this, GlobalSize.getInstance(), resource);

                // Dismissal is posted through LockApplication.sWorkerHandler rather than called
                // from this new thread.
                LockApplication.sWorkerHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPDialog.dismiss();
                    }
                });

                String shareWallpaperPath = ComUtils.getShareWallperPath(WallpaperDetailActivity.this);
                // One package name takes a dedicated ShareUtils route; every other target uses the
                // generic share call with the same path.
                if ("com.tencent.mm".equals(activityName)) {
                    ShareUtils.openWeiXinFriends(WallpaperDetailActivity.this, shareWallpaperPath);
                } else {
                    ShareUtils.startShareActivity(WallpaperDetailActivity.this, activityName, shareWallpaperPath);
                }
            }
        }).start();
	}

	@Override
	protected void onDestroy() {
		// 释放资源
		super.onDestroy();
        // cancel(true) makes AsyncTask skip onPostExecute, so a destroyed screen does not finish
        // again, broadcast or touch its views.
        if (mSaveWallpaperTask != null && mSaveWallpaperTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSaveWallpaperTask.cancel(true);
        }
		if (mRequestQueue != null) {
			// Cancels only the pending download-record posts, which carry this tag.
			mRequestQueue.cancelAll(REQUEST_POST_TAG);
		}
		if (mBitmapCache != null) {
			mBitmapCache.clearCache();
		}
	}

	/**
	 * isSetBg true downloads and applies the image as background, then closes the screen; false
	 * only downloads it.
	 */
	private void downloadImage(boolean isSetBg) {
        // Sends the rate broadcast when the user has not rated and today's day of month differs
        // from the stored mark, e.g. day 14 against mark 13 sends it, day 13 does not.
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DATE);
        int dayMark = new AppLockerPreference(LockApplication.getAppContext()).getDayMark();
        if (!mBasedSp.getBooleanPref("is_app_rate", false) && day != dayMark) {
            Intent intent = new Intent("RATE_RECEIVE");
            sendBroadcast(intent);
        }
		// The index is read once and captured, so swiping during the load does not change which
		// wallpaper is saved.
		final int position = mPager.getCurrentItem();
		final WallPaper wallPaper = mWallPapers.get(position);
		final String url = wallPaper.imageUrl;

        final String fileName = WallpaperFileUtils.getDownloadWallpaperFile(this, url);
        final String smallFileName = WallpaperFileUtils.getSmallDownloadWallpaperFile(this, url);

        mPDialog.show();
        if (!new File(smallFileName).exists()) {
            // 缩略图不存在说明高图也不存在，开下载
            Glide.with(this).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The task is built only after Glide delivers the bitmap, which becomes
                    // params[0] in doInBackground.
                    mSaveWallpaperTask = new SaveWallpaperTaskNew(wallPaper, isSetBg, fileName, smallFileName);
                    mSaveWallpaperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resource);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    super.onLoadFailed(e, errorDrawable);
                    //Glide加载图失败的回调
                    mPDialog.dismiss();
                    Toast.makeText(WallpaperDetailActivity.this, R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // A null wallpaper tells the task to skip saving and recording; it only applies the
            // existing full file when isSetBg is true.
            mSaveWallpaperTask = new SaveWallpaperTaskNew(null, isSetBg, fileName, smallFileName);
            // Runs with no bitmap argument; doInBackground reads params only when mWallPaper is
            // non-null, so the empty array is never indexed.
            mSaveWallpaperTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
	}

    /**
     * Saves the fetched bitmap and optionally applies it as background in doInBackground, then
     * updates the icon, sends broadcasts and closes or toasts in onPostExecute on the main thread.
     */
    private class SaveWallpaperTaskNew extends AsyncTask<Bitmap, Void, Void> {

        /**
         * Non-null only when a fresh bitmap was fetched; it selects both writing the files and
         * posting the download record.
         */
        private WallPaper mWallPaper;
        private boolean   isSetBg;
        private String mFileName;
        private String mSmallFileName;

        public SaveWallpaperTaskNew(WallPaper wallPaper, Boolean setBg, String fileName, String smallFileName) {
            mWallPaper = wallPaper;
            isSetBg = setBg;
            mFileName = fileName;
            mSmallFileName = smallFileName;
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            if (mWallPaper != null) {
                // 保存到sd卡
                GlobalSize globalSize = GlobalSize.getInstance();
                Bitmap resource = params[0];

                // The full file must be written first because the thumbnail below is derived from
                // it.
                ComUtils.saveNetBitmap(mFileName, resource, globalSize.sScreenWidth, globalSize.sScreenHeight);
                // Thumbnail bounds are one fifth of the screen, e.g. 1080x1920 gives 216x384.
                ComUtils.saveSmallBitmap(mFileName, mSmallFileName, globalSize.sScreenWidth / 5,
                        globalSize.sScreenHeight / 5);
            }

            // 设置背景图
            if (isSetBg) {
                // Copies the full file, which exists either from the save above or from an earlier
                // download.
                ComUtils.copyWallpaperBg(mFileName);
                ComUtils.clearMainThreadBgBitmap(LockApplication.getAppContext());

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Dismissed before the branches below, since the set-background branch finishes the
            // activity.
            mPDialog.dismiss();
            if (mWallPaper != null) {
                mDownloadView.setVisibility(View.INVISIBLE);
                // Reports the download to the wallpaper's record URL; empty URLs are skipped in
                // postDownloadRecordUrl.
                postDownloadRecordUrl(mWallPaper.downloadRecordUrl);
            }

            if (isSetBg) {
                sendRefreshAndSetBgBroadCast(mSmallFileName);
                finish();
            } else {
                // Uses the page shown now, which may differ from the saved one if the user swiped
                // meanwhile.
                change(mPager.getCurrentItem());
                sendRefreshBroadCast(mSmallFileName);
                ZToast.showShort(getApplicationContext(), R.string.wallpaper_download_succeed);
            }
            // Sent after both plain downloads and background changes.
            Intent intent = new Intent("OPEN_WALLPAPER_DIALOG");
            sendBroadcast(intent);
        }
    }

	/**
	 * Fire-and-forget POST to the record URL; both the response and any error are ignored, and
	 * null or empty URLs send nothing.
	 */
	private void postDownloadRecordUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			final StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String s) {
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					});
			// The tag lets onDestroy cancel posts still queued.
			stringRequest.setTag(REQUEST_POST_TAG);
			// Falls back to the application's queue if onCreate never set one.
			if (mRequestQueue == null) {
				mRequestQueue = LockApplication.getAppContext().getRequestQueue();
			}
			if (mRequestQueue != null) {
				mRequestQueue.add(stringRequest);
			}
		}
	}

	// 刷新界面
    private void sendRefreshBroadCast(String fileName) {
        // refresh_adapter 1 marks a plain download; sendRefreshAndSetBgBroadCast uses 2 for
        // download plus background. Both carry the thumbnail path.
        Intent intent = new Intent("WALLPAPER_DOWNLOAD_RECEIVE");
        intent.putExtra("refresh_adapter", 1);
        intent.putExtra("download_filename", fileName);
        sendBroadcast(intent);
    }

    private void sendRefreshAndSetBgBroadCast(String fileName) {
        Intent intent = new Intent("WALLPAPER_DOWNLOAD_RECEIVE");
        intent.putExtra("refresh_adapter", 2);
        intent.putExtra("download_filename", fileName);
        sendBroadcast(intent);
    }

	/**
	 * Builds a new bottom-aligned share dialog on every call, sized to the screen width, and skips
	 * it while the activity is finishing.
	 */
	private void shareToFriends() {
		if (isFinishing()) {
			return;
		}
		// The layout id is resolved by name at runtime through ResourceUtil.
		View shareDialogView = mLayoutInflater.inflate(ResourceUtil.getLayoutId(this, "dialog_layout_share"), null);
		mShareDialog = new Dialog(this, R.style.share_dialog);
		mShareDialog.setContentView(shareDialogView);
		Window window = mShareDialog.getWindow();
		WindowManager.LayoutParams windowparams = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// The width change takes effect only when setAttributes applies these params below.
		windowparams.width = mGlobalSize.sScreenWidth;
		window.setWindowAnimations(com.jalrilio.applock.R.style.AnimationDialog);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		window.setAttributes(windowparams);
		if (mShareDialog != null) {
			mShareDialog.show();
		}
	}

	/**
	 * Called right after a share load is queued, so the share sheet closes while mPDialog stays up
	 * until the image is sent or the load fails.
	 */
	private void notifyDialogDismiss() {
		if (mShareDialog != null && mShareDialog.isShowing()) {
			mShareDialog.dismiss();
		}
	}

	/**
	 * Page count follows mWallPapers; each page is a freshly inflated view that is also its own
	 * key, so isViewFromObject compares identity and destroyItem just removes it.
	 */
	public class CustomAdapter extends PagerAdapter {

		CustomAdapter() {
		}

		@Override
		public int getCount() {
			return mWallPapers.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = mLayoutInflater.inflate(R.layout.item_wallpaper_detail, container, false);
			final ImageView imageView = (ImageView) view.findViewById(R.id.item_iv);
			final ProgressWheel progressBar = (ProgressWheel) view.findViewById(R.id.item_progress);
			progressBar.setVisibility(View.VISIBLE);
			// Gives each page view its position as its id.
			view.setId(position);
			container.addView(view);
            try {
                // asBitmap fixes the result type to Bitmap, which BitmapImageViewTarget requires.
                Glide.with(WallpaperDetailActivity.this)
                        .load(mWallPapers.get(position).imageUrl)
                        .asBitmap()
                        .into(new BitmapImageViewTarget(imageView) { //明确指定展示类型（默认glide支持GifDrawable  BitmapDrawable）

                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                super.onResourceReady(resource, glideAnimation);
                                progressBar.setVisibility(View.GONE);
                                // Any page that loads enables all three buttons; they are never
                                // disabled again.
                                mSetWallpaper.setEnabled(true);
                                mShareView.setEnabled(true);
                                mDownloadView.setEnabled(true);
                            }

                            @Override
                            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                super.onLoadFailed(e, errorDrawable);
                                //Glide加载图失败的回调
                                imageView.setBackgroundColor(WallpaperDetailActivity.this.getResources().getColor(R.color.wallpaper_live_background));
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(WallpaperDetailActivity.this, R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (OutOfMemoryError error) {
                // If setting up the bitmap load throws OutOfMemoryError, the image is loaded again
                // straight into the view with Glide's default target and no callbacks.
                Glide.with(WallpaperDetailActivity.this)
                        .load(mWallPapers.get(position).imageUrl)
                        .into(imageView);
            }
			return view;
		}
	}
}
