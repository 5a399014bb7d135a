/*
 * Builds a home-screen card that offers a grid of recommended apps to lock and lets the user
 * toggle each one. The constructor waits 600 ms, then initData prepares the lock manager, starts
 * RecommendLockTask in the background and loads two sound clips. The task's onPostExecute copies
 * the manager's recommended list into mRecmmondSigns, fades the card in or out and calls
 * showGridView to attach the adapter. A tap reads the lock state from LockAppDbManager, animates
 * the icon and then the lock badge, plays a sound and inserts or deletes the package.
 * buildCardView must have run before the task finishes, because onPostExecute uses mMainView and
 * the adapter uses the progress wheel and the empty label.
 */
package com.jalrilio.applock.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.manager.LockAppInfoManager;
import com.jalrilio.applock.model.AllAppInfo;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.widget.ProgressWheel;
import com.jalrilio.applock.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class RecommendLockCard extends BaseCard {

    private LinearLayout mMainView;
    private GridView mGridView;
    private TextView mLockedEmptyTV;

    private RecommendLockAdapter mRecommendLockAdapter;
    private LockAppInfoManager mLockAppInfoManager;

    private PackageManager mPm;
    /**
     * Recommended apps shown in the grid. It starts empty and is replaced by the manager's list in
     * onPostExecute, and both the adapter and the click handler then read that same list object.
     */
    private ArrayList<AllAppInfo> mRecmmondSigns = new ArrayList<AllAppInfo>();

    private LockAppDbManager mAppDbManager;
    private BasedSharedPref mBasedSp;
    private SoundPool mPool;
    private HashMap<String, Integer> mPoolMap = new HashMap<String, Integer>();
    /**
     * Whether AppLockService was running when last checked. It picks the badge drawable in getView
     * and decides whether locking an app shows the Snackbar reminder.
     */
    private boolean isService;
    private ProgressWheel mProgressWheel;
    /**
     * Set after the first Snackbar, so the service reminder appears at most once for each card
     * instance.
     */
    private boolean isRemind = false;
    /**
     * Set by the first load-complete callback from the pool. Taps skip playback before then and
     * after releaseSoundPool.
     */
    private boolean isSoundReady = false;
    private RecommendLockTask mRecommendLockTask;

    public RecommendLockCard(Context context) {
        super(context);
        // Data loading is deferred 600 ms on a Handler bound to the constructing thread. Until it
        // runs, the managers, the package manager and the sound pool are all still null.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initData();
            }
        }, 600);
    }

    @Override
    public void buildCardView() {
        if (mMainView == null) {
            mMainView = (LinearLayout) mInflater.inflate(
                    ResourceUtil.getLayoutId(mContext, "app_card_recommend_lock"),
                    null);
            mLockedEmptyTV = (TextView) mMainView.findViewById(ResourceUtil
                    .getId(mContext, "tv_locked_empty"));
            mGridView = (GridView) mMainView.findViewById(ResourceUtil.getId(
                    mContext, "gridview_listapp"));
            mProgressWheel = (ProgressWheel) mMainView.findViewById(ResourceUtil.getId(
                    mContext, "progress_wheel"));
        }
        // Each build hides the card and shows the progress wheel. onPostExecute reveals the card
        // when recommendations exist, and the adapter hides the wheel once the last row is bound.
        mMainView.setVisibility(View.GONE);
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public View getCardView() {
        return mMainView;
    }

    private void initData() {
        isService = AppLockService.isRunning(mContext);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        mPm = mContext.getPackageManager();
        mLockAppInfoManager = LockAppInfoManager.getInstance();
        mLockAppInfoManager.initData(mContext);
        // Old recommendations are cleared before the task refills them through getRecommendLock.
        mLockAppInfoManager.clearRecmmondSigns();
        mRecommendLockTask = new RecommendLockTask();
        // The task is started before the database and sounds are set up below; its results come
        // back later through onPostExecute.
        mRecommendLockTask.execute((Void[]) null);

        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(mContext);

        // Allows up to two streams at once on the music stream. The sample ids returned by load
        // are stored in mPoolMap under the keys lock and unlock, and play looks them up there.
        mPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isSoundReady = true;
            }
        });
        mPoolMap.put("lock", mPool.load(mContext, R.raw.lock, 1));
        mPoolMap.put("unlock", mPool.load(mContext, R.raw.unlock, 1));
    }

    private void showGridView() {
        // With no recommendations no adapter or click listener is set, so the grid stays empty
        // while onPostExecute keeps the card hidden.
        if (!mRecmmondSigns.isEmpty()) {
            mRecommendLockAdapter = new RecommendLockAdapter(mRecmmondSigns);
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // This preference is stored as true on every tap, whether the tap locks or
                    // unlocks the app.
                    mBasedSp.putBooleanPref("IS_LOCK_APP", true);
                    final ImageView lockImageView = (ImageView)view.findViewById(R.id.lock_unlock_app);
                    ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_allapps_icon);
                    AllAppInfo allAppInfo = null;
                    String packName = null;
                    if (mRecmmondSigns != null) {
                        allAppInfo = mRecmmondSigns.get(position);
                    }

                    if (allAppInfo != null) {
                        packName = allAppInfo.getmPackageName();
                    }
                    // Re-checked on every tap so that the reminder reflects whether the service is
                    // running at this moment.
                    isService = AppLockService.isRunning(mContext);
                    // The current database state decides the action, so each tap toggles the app:
                    // a locked package plays the unlock sound and is deleted, and an unlocked one
                    // plays the lock sound and is inserted.
                    boolean isLockApp = mAppDbManager.findLockApp(packName);
                    // The icon pulses first, and the badge animation starts only when that pulse
                    // ends. The badge is hidden if the app was locked and shown otherwise.
                    animIcon(iconImageView, isLockApp, lockImageView);
                    if (isLockApp) {
                        if (mPool != null && isSoundReady) {
                            mPool.play(mPoolMap.get("unlock"), (float) 1.0, (float) 1.0, 0, 0,
                                    (float) 1.0);
                        }
                        mAppDbManager.deleteApp(mContext, packName);
                    } else {
                        if (mPool != null && isSoundReady) {
                            mPool.play(mPoolMap.get("lock"), (float) 1.0, (float) 1.0, 0, 0,
                                    (float) 1.0);
                        }
                        mAppDbManager.insertApp(mContext, packName);
                        // When the service is not running, the first lock made in this card shows
                        // a long Snackbar with a yellow action, and isRemind stops it from showing
                        // again.
                        if (!isRemind && !isService) {
                            isRemind = true;
                            Snackbar.make(view, mContext.getResources()
                                            .getString(R.string.select_notify_stop),
                                    Snackbar.LENGTH_LONG)
                                    .setAction(mContext.getResources()
                                                    .getString(R.string.select_notify_get),
                                            new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setActionTextColor(Color.YELLOW).show();
                        }
                    }
                }
            });
            mGridView.setAdapter(mRecommendLockAdapter);
        }
    }

    /**
     * Cancels the background load only while it is running; a pending or finished task is left as
     * it is.
     */
    public void cancleTask() {
        if (mRecommendLockTask != null
                && mRecommendLockTask.getStatus() == AsyncTask.Status.RUNNING) {
            mRecommendLockTask.cancel(true);
        }
    }

    /**
     * Frees the loaded sounds and clears the ready flag, so later taps skip playback instead of
     * calling a released pool.
     */
    public void releaseSoundPool() {
        if (mPool != null) {
            mPool.release();
            mPool = null;
        }
        isSoundReady = false;
    }
    /**
     * Binds each recommended app to a grid cell showing its icon, its label and a lock badge. It
     * keeps the list reference it is given rather than a copy.
     */
    class RecommendLockAdapter extends BaseAdapter {
        private ArrayList<AllAppInfo> mAllAppInfos = new ArrayList<AllAppInfo>();
        private LayoutInflater inflater = null;

        public RecommendLockAdapter(ArrayList<AllAppInfo> allAppInfos) {
            this.mAllAppInfos = allAppInfos;
            inflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mAllAppInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mAllAppInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({ "InflateParams", "NewApi" })
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused. A new row stores its three views in a Holder set as its tag, and a
            // recycled row reads them back from that tag.
            Holder holder = new Holder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.layout_text_line_item, null);
                holder.appIcomIV = (ImageView) convertView.findViewById(R.id.iv_allapps_icon);
                holder.appUnlockIV = (ImageView) convertView.findViewById(R.id.lock_unlock_app);
                holder.appNameTV = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Any exception or OutOfMemoryError while binding is swallowed. The row keeps whatever
            // state it reached before the failure, which may mean fully hidden, and is still
            // returned.
            try {
                try {
                    // Everything is hidden first so a recycled row never shows the previous app
                    // when this position cannot be bound. The lock badge is shown again below
                    // only for a locked app.
                    holder.appIcomIV.setVisibility(View.GONE);
                    holder.appUnlockIV.setVisibility(View.GONE);
                    holder.appNameTV.setVisibility(View.GONE);
                    AllAppInfo allAppInfo = null;
                    if (!mAllAppInfos.isEmpty()) {
                        allAppInfo = mAllAppInfos.get(position);
                        if (position < mAllAppInfos.size() && allAppInfo != null && mPm != null) {
                            // setBackground needs API 16; older releases use setBackgroundDrawable
                            // with the same icon.
                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                holder.appIcomIV.setBackground(allAppInfo.getIcon(mPm));
                            } else {
                                holder.appIcomIV.setBackgroundDrawable(allAppInfo.getIcon(mPm));
                            }
                            holder.appNameTV.setText(allAppInfo.getLabel(mPm));
                            // The badge drawable depends on whether the service was running when
                            // last checked, not on whether this app is locked.
                            if (isService) {
                                holder.appUnlockIV.setBackgroundResource(R.drawable.app_lock);
                            } else {
                                holder.appUnlockIV.setBackgroundResource(R.drawable.app_lock_enable);
                            }
                            // Only locked apps show the badge. Scale and alpha are reset to 1
                            // because a recycled view may still hold the zero values that hideLock
                            // leaves behind.
                            if (mAppDbManager != null
                                    && mAppDbManager.findLockApp(allAppInfo.getmPackageName())) {
                                holder.appUnlockIV.setScaleX(1f);
                                holder.appUnlockIV.setScaleY(1f);
                                holder.appUnlockIV.setAlpha(1f);
                                holder.appUnlockIV.setVisibility(View.VISIBLE);
                            }

                            holder.appIcomIV.setVisibility(View.VISIBLE);
                            holder.appNameTV.setVisibility(View.VISIBLE);
                        }
                        // Last item rendered: loading is finished
                        if (position == mAllAppInfos.size() - 1) {
                            mLockedEmptyTV.setVisibility(View.VISIBLE);
                            mProgressWheel.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                }
            } catch (OutOfMemoryError e) {
            }
            return convertView;
        }


        private class Holder {
            private ImageView appIcomIV;
            private ImageView appUnlockIV;
            private TextView appNameTV;
        }

    }

    /**
     * Loads the recommendations off the main thread. The result is not returned by doInBackground;
     * onPostExecute reads it back from the manager.
     */
    private class RecommendLockTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (mLockAppInfoManager != null) {
                mLockAppInfoManager.getRecommendLock();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (mLockAppInfoManager != null) {
                mRecmmondSigns = mLockAppInfoManager.getmRecmmondSigns();
            }

            // An empty list plays the disappear animation and hides both the card and the wheel.
            // Otherwise the card appears, and the wheel stays until the last grid row is bound.
            if (mRecmmondSigns.isEmpty()) {
                mMainView.startAnimation(AnimationUtils.loadAnimation(mContext,
                        R.anim.ssearch_refresh_card_disappear));
                mProgressWheel.setVisibility(View.GONE);
                mMainView.setVisibility(View.GONE);
            } else {
                mMainView.startAnimation(AnimationUtils.loadAnimation(
                        mContext, R.anim.ssearch_refresh_card_appear));
                mMainView.setVisibility(View.VISIBLE);
            }

            showGridView();
        }
    }

    /**
     * Pops the badge in over 200 ms, taking scale and alpha from 0 to 1 with overshoot. The badge
     * is made visible as the alpha animation starts.
     */
    private void showLock(final ImageView targetView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView,
                "scaleX", 0f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView,
                "scaleY", 0f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(targetView,
                "alpha", 0f, 1f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setVisibility(View.VISIBLE);
            }
        });
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setInterpolator(new OvershootInterpolator());
        animSetXY.setDuration(200);
        animSetXY.playTogether(scaleX, scaleY, alpha);
        animSetXY.start();
    }

    /**
     * Shrinks and fades the badge over 200 ms and then marks it INVISIBLE. Its scale and alpha are
     * left at 0, and getView resets them when the row is bound again.
     */
    private void hideLock(final ImageView targetView) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(targetView,
                "scaleX", 1f, 0f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(targetView,
                "scaleY", 1f, 0f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(targetView,
                "alpha", 1f, 0f);
        alpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setVisibility(View.INVISIBLE);
            }
        });
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(200);
        animSetXY.playTogether(scaleX, scaleY, alpha);
        animSetXY.start();
    }

    /**
     * Pulses the icon down to 40% size and back over 300 ms. isLock is the state before the tap,
     * so an app that was locked gets hideLock and one that was unlocked gets showLock.
     */
    private void animIcon(final View iconView, final boolean isLock, final ImageView imageView) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(300);
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(iconView, "scaleX",
                1f, 0.4f, 1f);
        scaleX.setInterpolator(new AccelerateDecelerateInterpolator());
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(iconView, "scaleY",
                1f, 0.4f, 1f);
        scaleY.setInterpolator(new AccelerateDecelerateInterpolator());
        set.playTogether(scaleX, scaleY);
        set.start();
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isLock) {
                    hideLock(imageView);
                } else {
                    showLock(imageView);
                }
            }
        });
    }
}
