/*
 * Shows every installed app in a sectioned list and lets the user lock or unlock each one by
 * tapping its row. onCreate sets up the window, the sound effects and a preference flag, then
 * initData starts loading the app list through the shared AllAppInfoManager, with this activity as
 * its listener. When loading finishes, onLoadComplete calls showRecyclerView, which builds the
 * adapter from the sorted items and installs the click handler. Each tap reads the current lock
 * state from LockAppDbManager, flips it in the database and in the list items, and plays a sound.
 * It also animates the icon and may show a Snackbar about the lock service. The header-display bit
 * mask is shared between this activity and the adapter, and every setter pushes it back to the
 * adapter.
 */
package com.jalrilio.applock.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.holdapter.AllAppsAdapter;
import com.jalrilio.applock.manager.AllAppInfoManager;
import com.jalrilio.applock.model.LineItem;
import com.jalrilio.applock.receiver.ShowUsagePermissionReceiver;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.widget.ProgressWheel;
import com.jalrilio.applock.ui.widget.index.FastScrollHelperView;
import com.jalrilio.applock.ui.widget.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives load events from AllAppInfoManager through OnEventListener; its own onClick override is
 * empty, and row taps go through the adapter's item listener instead.
 */
public class AppLockActivity extends BaseActivity implements AllAppInfoManager.OnEventListener, View.OnClickListener {

    /**
     * Holds the application context, not the activity. It is used for the database, the app
     * manager, the adapter, the sound loads and receiver unregistration.
     */
    private Context mContext;

    private RecyclerView mRecyclerView;
    private LayoutManager mLayoutManager;
    private FastScrollHelperView mFastScrollHelperView;
    private ProgressWheel mProgressWheel;

    private AllAppsAdapter mAdapter;

    private LockAppDbManager mAppDbManager;
    private AllAppInfoManager mAllAppInfoManager;
    private BasedSharedPref mBasedSp;

    /**
     * Sorted items taken from AllAppInfoManager in showRecyclerView; the adapter and the click
     * handler share this same list.
     */
    private ArrayList<LineItem> mLineInfos = new ArrayList<>();
    private Toolbar mToolbar;

    /**
     * Maps the keys "lock" and "unlock" to the sample IDs returned by SoundPool.load.
     */
    private HashMap<String, Integer> mPoolMap = new HashMap<>();
    /**
     * Set by the pool's load-complete callback and cleared in onDestroy; a sound is played only
     * while this is true.
     */
    private boolean isSoundReady = false;
    private SoundPool mPool;

    // 显示权限状态广播
    private ShowUsagePermissionReceiver showReceiver;

    /**
     * Bit mask given to the adapter: bit 8 means headers are overlaid, bit 0x10 means headers are
     * sticky, and showRecyclerView finally sets the whole value to 1.
     */
    private int mHeaderDisplay;
    private boolean mAreMarginsFixed;

    /**
     * Makes the "service not running" Snackbar appear at most once for each activity instance, on
     * the first lock made while the service is stopped.
     */
    private boolean isRemind = false;

    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later, drawing under the status and navigation bars needs the
        // translucent flags cleared. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, or
        // setStatusBarColor has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager
                    .LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View
                    .SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }
        setContentView(R.layout.fragment_applock);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        if (mToolbar != null) {
            mToolbar.setTitle(getResources().getText(R.string.app_lock_title));
            setSupportActionBar(mToolbar);
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        mContext = getApplicationContext();

        // A pool of at most two simultaneous streams on the music stream, so a lock sound and an
        // unlock sound can overlap.
        mPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                isSoundReady = true;
            }
        });
        // load runs asynchronously and returns the sample ID at once; playing that ID before the
        // load finishes is prevented by the isSoundReady check.
        mPoolMap.put("lock", mPool.load(mContext, R.raw.lock, 1));
        mPoolMap.put("unlock", mPool.load(mContext, R.raw.unlock, 1));

        new AppLockerPreference(LockApplication.getAppContext());
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        // Stores IS_LOCK_APP as true in the shared preferences every time the activity is created.
        mBasedSp.putBooleanPref("IS_LOCK_APP", true);

        initData();

    }

    /**
     * Wires the list and the fast-scroll index bar, then prepares the database and the app
     * manager. The list stays empty until onLoadComplete arrives.
     */
    private void initData() {

        /*** 初始化数据 ***/
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_listapp);
        mLayoutManager = new LayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mFastScrollHelperView = (FastScrollHelperView) findViewById(R.id.index_bar);
        // The index bar needs the RecyclerView so that it can scroll it when the user touches a
        // letter; its letters are set later from the loaded items.
        mFastScrollHelperView.setRecyclerView(mRecyclerView);
        mProgressWheel = (ProgressWheel) findViewById(R.id.progress_wheel);
        /*** 数据库 ***/
        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(mContext);
        /*** 所拥有的App ***/
        mAllAppInfoManager = AllAppInfoManager.getInstance();
        mAllAppInfoManager.initData(mContext);
        mAllAppInfoManager.getAllApps();
        mAllAppInfoManager.setOnEventListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Tears down in reverse of setup. It cancels the manager's task, clears its cache and detaches
     * this listener, so the shared manager no longer calls back into a destroyed activity. The
     * sound pool is released and nulled, so the click handler's null check skips playback.
     */
    @Override
    public void onDestroy() {
        if (showReceiver != null) {
            mContext.unregisterReceiver(showReceiver);
        }
        if (mAllAppInfoManager != null) {
            mAllAppInfoManager.cancleTask();
            mAllAppInfoManager.clearCache();
            mAllAppInfoManager.setOnEventListener(null);
        }
        if (mPool != null) {
            mPool.release();
            mPool = null;
        }
        isSoundReady = false;
        if (mAdapter != null) {
            mAdapter.setOnItemClickListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by AllAppInfoManager when loading begins; the wheel stays visible until
     * showRecyclerView hides it.
     */
    @Override
    public void onLoadStart() {
        mProgressWheel.setVisibility(View.VISIBLE);
    }

    /**
     * Called by AllAppInfoManager once its data is ready; this is the only path that fills the
     * list.
     */
    @Override
    public void onLoadComplete() {
        showRecyclerView();
    }

    @Override
    public void onDirtyStateChanged(boolean checked) {

    }


    /**
     * Re-runs the manager's initData with the application context; it does nothing if the manager
     * was never set.
     */
    public void refreshLockData() {
        if (mAllAppInfoManager != null) {
            mAllAppInfoManager.initData(mContext);
        }
    }

    /**
     * 显示数据
     */
    private void showRecyclerView() {
        // If either manager is null, both are fetched again and initialised, so that the calls
        // below never dereference null.
        if (mAllAppInfoManager == null || mAppDbManager == null) {
            mAppDbManager = LockAppDbManager.getInstace();
            mAppDbManager.init(mContext);
            mAllAppInfoManager = AllAppInfoManager.getInstance();
            mAllAppInfoManager.initData(mContext);
        }
        mLineInfos = mAllAppInfoManager.getSortdata();
        mAppDbManager.getLockedAppCount();
        // The adapter must exist before the setters below, because each of them calls a method on
        // mAdapter.
        mAdapter = new AllAppsAdapter(mContext, mHeaderDisplay, mLineInfos);
        mFastScrollHelperView.setIndexs(mLineInfos);
        // Clears the fixed-margin, overlaid and sticky settings. For example, starting from 0,
        // setHeadersOverlaid(false) gives 0 & ~8 = 0, and setHeadersSticky(false) gives 0 & ~0x10
        // = 0.
        setMarginsFixed(false);
        setHeadersOverlaid(false);
        setHeadersSticky(false);
        mAdapter.setHeaderDisplay(mHeaderDisplay);
        mAdapter.setOnItemClickListener(new AllAppsAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, LineItem data) {
                // Any exception thrown while toggling is caught and only its stack trace is
                // printed, so a failed tap leaves the screen running.
                try {
                    if (mAppDbManager == null) {
                        mAppDbManager = LockAppDbManager.getInstace();
                        mAppDbManager.init(mContext);
                    }
                    String packName = data.mPackageName;
                    final ImageView lockImageView = (ImageView) view.findViewById(R.id.lock_unlock_app);
                    final ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_allapps_icon);
                    // The lock state is read from the database rather than from the row, so the
                    // toggle follows what is actually stored.
                    final boolean isLockApp = mAppDbManager.findLockApp(packName);
                    final boolean serviceRunning = AppLockService.isRunning(mContext);
                    // The number of locked apps is counted before and after the change to detect
                    // the first app being locked or the last one being unlocked.
                    int sizeBegin = mAppDbManager.getAllLockAppPackageName().size();
                    animIcon(iconImageView, isLockApp, lockImageView);
                    // A locked app is unlocked: it gets the unlock sound and is deleted from the
                    // database. Otherwise the app is locked, gets the lock sound and is inserted.
                    if (isLockApp) {
                        if (mPool != null && isSoundReady) {
                            mPool.play(mPoolMap.get("unlock"), 1, 1, 0, 0, 1);
                        }
                        data.setSelected(false);
                        mAppDbManager.deleteApp(mContext, packName);
                        // Updates every item with the same package name, not only the tapped one,
                        // so any other row for that package shows the same state.
                        for (LineItem info : mLineInfos) {
                            if (packName.equals(info.mPackageName)) {
                                info.setSelected(false);
                            }
                        }
                    } else {
                        if (mPool != null && isSoundReady) {
                            mPool.play(mPoolMap.get("lock"), 1, 1, 0, 0, 1);
                        }
                        data.setSelected(true);
                        mAppDbManager.insertApp(mContext, packName);
                        for (LineItem info : mLineInfos) {
                            if (packName.equals(info.mPackageName)) {
                                info.setSelected(true);
                            }
                        }
                        // Only the first lock made while the service is not running shows this
                        // notice; isRemind then blocks it for the rest of the activity's life.
                        if (!isRemind && !serviceRunning) {
                            isRemind = true;
                            Snackbar.make(view, getResources().getString(R.string.select_notify_stop), Snackbar
                                    .LENGTH_LONG).setAction
                                    (getResources(). getString(R.string.select_notify_get), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).setActionTextColor(Color.YELLOW).show();
                        }
                    }
                    int sizeEnd = mAppDbManager.getAllLockAppPackageName().size();

                    // A count going from 0 to 1 while the service runs means the first app has
                    // just been locked. A count going from 1 to 0 below means the last app has
                    // just been unlocked.
                    if (sizeBegin == 0 && sizeEnd == 1 && serviceRunning) {
                        Snackbar.make(view, getResources().getString(R.string.select_notify_islocked), Snackbar
                                .LENGTH_LONG).setAction(getResources().getString(R.string.select_notify_get), new
                                View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setActionTextColor(Color.YELLOW).show();
                    }
                    if (sizeBegin == 1 && sizeEnd == 0 && serviceRunning) {
                        Snackbar.make(view, getResources().getString(R.string.select_notify_nolocked), Snackbar
                                .LENGTH_LONG).setAction(getResources().getString(R.string.select_notify_get), new
                                View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        }).setActionTextColor(Color.YELLOW).show();
                    }
                    // Stores the tapped item on the lock image view.
                    lockImageView.setTag(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // Replaces the whole mask with 1; bits 8 and 0x10 stay clear, so areHeadersOverlaid and
        // areHeadersSticky both return false afterwards.
        setHeaderMode(1);
        mRecyclerView.setAdapter(mAdapter);

        mProgressWheel.setVisibility(View.GONE);
    }

    /**
     * Sets or clears bit 8 and leaves the other bits alone. For example, 1 | 8 = 9 and 9 & ~8 = 1.
     * It needs mAdapter to be non-null.
     */
    public void setHeadersOverlaid(boolean headersOverlaid) {
        mHeaderDisplay = headersOverlaid ? mHeaderDisplay | 8
                : mHeaderDisplay & ~8;
        mAdapter.setHeaderDisplay(mHeaderDisplay);
    }

    /**
     * Sets or clears bit 0x10 in the same way. For example, 9 | 0x10 = 25 and 25 & ~0x10 = 9. It
     * also needs a non-null adapter.
     */
    public void setHeadersSticky(boolean headersSticky) {
        mHeaderDisplay = headersSticky ? mHeaderDisplay | 0x10
                : mHeaderDisplay & ~0x10;
        mAdapter.setHeaderDisplay(mHeaderDisplay);
    }

    /**
     * The flag is kept here for areMarginsFixed and is also passed to the adapter.
     */
    public void setMarginsFixed(boolean marginsFixed) {
        mAreMarginsFixed = marginsFixed;
        mAdapter.setMarginsFixed(marginsFixed);
    }

    public boolean areHeadersOverlaid() {
        return (mHeaderDisplay & 8) != 0;
    }

    public boolean areHeadersSticky() {
        return (mHeaderDisplay & 0x10) != 0;
    }

    public boolean areMarginsFixed() {
        return mAreMarginsFixed;
    }

    public int getHeaderMode() {
        return mHeaderDisplay;
    }

    /**
     * Overwrites every header bit at once; this differs from the two setters above, which change a
     * single bit.
     */
    public void setHeaderMode(int headerMode) {
        mHeaderDisplay = headerMode;
        mAdapter.setHeaderDisplay(mHeaderDisplay);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The view is made visible when the animation starts, so the growth from scale 0 and alpha 0
     * to full size is seen.
     */
    private void showLock(final ImageView targetView) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 0f, 1f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 0f, 1f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                targetView.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animSetXY = new AnimatorSet();
        // The overshoot interpolator lets the lock icon grow a little past full size before it
        // settles.
        animSetXY.setInterpolator(new OvershootInterpolator());
        animSetXY.setDuration(200);
        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }

    /**
     * Shrinks and fades the view over 200 ms. It becomes INVISIBLE only at the end, so it keeps
     * its layout space and stays visible during the animation.
     */
    private void hideLock(final ImageView targetView) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                targetView.setVisibility(View.INVISIBLE);
            }
        });
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(200);
        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }

    /**
     * Squeezes the app icon to 40% of its size and back over 300 ms. When that ends, the lock
     * badge is hidden if the app was locked before the tap, or shown if it was unlocked.
     */
    private void animIcon(final View view, final boolean isLock, final ImageView imageView) {
        AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300);
        float[] scaleX = {1, 0.4F, 1};
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, "scaleX", scaleX);

        animatorX.setInterpolator(new AccelerateDecelerateInterpolator());
        float[] scaleY = {1, 0.4F, 1};
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, "scaleY", scaleY);
        animatorY.setInterpolator(new AccelerateDecelerateInterpolator());
        Animator[] animators = {animatorX, animatorY};
        animSet.playTogether(animators);
        animSet.start();
        // isLock is the state before the tap, so true means the app has just been unlocked and its
        // badge must be hidden.
        animSet.addListener(new AnimatorListenerAdapter() {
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
