/*
 * Builds a dashboard card that shows the apps recorded as locked in a grid; tapping a tile toggles
 * that app's lock in the database, plays a sound and animates the icon and its lock badge. The
 * constructor posts initData 300 ms later. initData sets up the sound pool and starts a background
 * task, which asks the shared LockAppInfoManager for the locked apps. On the main thread the task
 * then either shows the empty-state views or builds the grid adapter through showGridView.
 * onPostExecute and the adapter use the views from buildCardView without null checks, so
 * buildCardView must have run before the task finishes. The owner can call cancleTask and
 * releaseSoundPool to stop loading and to free the sound pool.
 */
package com.jalrilio.applock.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.manager.LockAppInfoManager;
import com.jalrilio.applock.model.AllAppInfo;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.AppLockActivity;
import com.jalrilio.applock.ui.widget.ProgressWheel;
import com.jalrilio.applock.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class LockedAppsCard extends BaseCard {
	private LinearLayout mMainView;

	/** google gridview 列表 */
	private GridView mGridView;
	/** 加锁置灰字 */
	private TextView mLockedEmptyTV;
	/** no locked application */
	private TextView mLockedIsEmptyTV;
	/** 加锁列表应用 */
	private ArrayList<AllAppInfo> mLockedSigns = new ArrayList<AllAppInfo>();
	private PackageManager mPm;
	/** 开始的时候就需要对列表进行加载 */
	private LockedAppsAdapter mAppsAdapter;
	private LockedAppsTask mLockedAppsTask;
	private LockAppInfoManager mLockAppInfoManager;

	private Button mAddButton;// Add
	
	private CardView mCardAddBtn;

	private LockAppDbManager mAppDbManager;

	private SoundPool mPool;
    /**
     * Maps "lock" and "unlock" to the sample IDs that SoundPool.load returned; each play call
     * looks its ID up here.
     */
    private HashMap<String, Integer> mPoolMap = new HashMap<String, Integer>();
	
	private BasedSharedPref mBasedSp;
	
	/**
	 * Cached result of AppLockService.isRunning. Each tile click refreshes it, and getView reads
	 * it to pick the badge drawable.
	 */
	private boolean isService;
	
	private ProgressWheel mProgressWheel;
    
	/** 提醒标识 */
	private boolean isRemind = false;
	
	/**
	 * Set by the load-complete listener and cleared by releaseSoundPool. Play calls are skipped
	 * while it is false.
	 */
	private boolean isSoundReady = false;
	
	public LockedAppsCard(Context context) {
		super(context);
		
		// initData runs 300 ms later on this thread's Handler rather than inline. The task it
		// starts writes to views that buildCardView creates.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				initData();
			}
		}, 300);
	}

	@Override
	public void buildCardView() {
		// Views are inflated only on the first call. Later calls reuse them but still reset the
		// progress wheel and reattach the click listener.
		if (mMainView == null) {
			mMainView = (LinearLayout) mInflater.inflate(
					ResourceUtil.getLayoutId(mContext, "app_card_locked_apps"),
					null);

			mLockedEmptyTV = (TextView) mMainView.findViewById((ResourceUtil.getId(mContext, "tv_locked_empty")));
			mLockedIsEmptyTV = (TextView)mMainView.findViewById(ResourceUtil.getId(mContext, "tv_locked_is_empty"));

			mGridView = (GridView) mMainView.findViewById((ResourceUtil.getId(mContext, "gridview_listapp")));

			// Add Button
			mAddButton = (Button)mMainView.findViewById(ResourceUtil.getId(mContext, "app_add_btn"));
			mCardAddBtn = (CardView) mMainView.findViewById(ResourceUtil.getId(mContext, "card_add_btn"));
			
			mProgressWheel = (ProgressWheel) mMainView.findViewById(ResourceUtil.getId(mContext, "progress_wheel"));
		}
		
		// The wheel stays visible until onPostExecute finds an empty list or the adapter binds its
		// last row.
		mProgressWheel.setVisibility(View.VISIBLE);
		mLockedIsEmptyTV.setVisibility(View.GONE);

		mAddButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Add Adjust Report
				AdjustEvent adjustEvent = new AdjustEvent("jhiflh");
				Adjust.trackEvent(adjustEvent);
				
				Intent intent = new Intent(mContext, AppLockActivity.class);
				mContext.startActivity(intent);
			}
		});
	}

	@Override
	public View getCardView() {
		return mMainView;
	}
	
	public void initData(){
		isService = AppLockService.isRunning(mContext);
		mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		
		mPm = mContext.getPackageManager();
		mLockAppInfoManager = LockAppInfoManager.getInstance();
		mLockAppInfoManager.initData(mContext);
		// clearLockedSigns runs before the task starts, because doInBackground and onPostExecute
		// both work on this same singleton.
		mLockAppInfoManager.clearLockedSigns();
		
		mLockedAppsTask = new LockedAppsTask();
		mLockedAppsTask.execute((Void[]) null);
		
		mAppDbManager = LockAppDbManager.getInstace();
		// Set up after the task is launched. The click handler uses it directly, and getView
		// null-checks it.
		mAppDbManager.init(mContext);
		
		// Init Sp Sound
		try {
			// Allows two streams at once on the music stream. A failure here is only logged; mPool
			// can then be null, which both play calls check.
			mPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            mPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					isSoundReady = true;
				}
			});
            mPoolMap.put("lock", mPool.load(mContext, R.raw.lock, 1));
            mPoolMap.put("unlock", mPool.load(mContext, R.raw.unlock, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Does nothing when the list is empty, so the grid gets no adapter and keeps the empty-state
	 * views that onPostExecute showed.
	 */
	private void showGridView(){
		if(!mLockedSigns.isEmpty()){
			mAppsAdapter = new LockedAppsAdapter(mLockedSigns);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
					try {
						// 表明用户对锁住的应用进行了操作,控制开关是否需要打开
						mBasedSp.putBooleanPref("IS_LOCK_APP", true);
						
						// These are the same view IDs the adapter's Holder binds, found inside the
						// tapped tile.
						ImageView lockImageView = (ImageView) view.findViewById(R.id.lock_unlock_app);
						ImageView iconImageView = (ImageView) view.findViewById(R.id.iv_allapps_icon);

						AllAppInfo allAppInfo = null;
						String packName = null;
						
						if (mLockedSigns != null) {
							allAppInfo = mLockedSigns.get(position);
						}
						if (allAppInfo != null) {
							packName = allAppInfo.getmPackageName();
						}
						
						/** 对锁定进行开关设置 
						 * 如果service没有被启动，显示关闭图标
						 * 如果service被启动，显示启用图标 
						 **/
						isService = AppLockService.isRunning(mContext);
						
						// The database, not the list, decides which way the toggle goes. For
						// example, a listed app's first tap deletes it from the database and its
						// second tap inserts it again.
						boolean isLockApp = mAppDbManager.findLockApp(packName);
						
						// Do Anim 
						animIcon(iconImageView, isLockApp, lockImageView);
						
						if (isLockApp) {
							if (mPool != null && isSoundReady) {
								mPool.play(mPoolMap.get("unlock"), 1.0f, 1.0f, 0, 0, 1.0f);
							}
							// 解锁,数据库要从锁定中删除
							mAppDbManager.deleteApp(mContext, packName);

						} else {
							// 选中某个应用，提示用户提醒选项，但只出现一次。像这样：“提醒我轻触按钮启动“app-locker”吧！下次别再提醒我。”
							if (mPool != null && isSoundReady) {
								mPool.play(mPoolMap.get("lock"), 1.0f, 1.0f, 0, 0, 1.0f);
							}
							mAppDbManager.insertApp(mContext, packName);
							// The reminder is shown only when an app is being locked while the
							// lock service is not running.
							if (!isRemind && !isService) {
								isRemind = true;
								Snackbar
								.make(view, mContext.getResources().getString(R.string.select_notify_stop), Snackbar.LENGTH_LONG)
								.setAction(mContext.getResources().getString(R.string.select_notify_get), 
									new View.OnClickListener() {
								    	@Override
								    	public void onClick(View view) {
								    	}
								}).setActionTextColor(Color.YELLOW).show();
							}
						}
					} catch (Exception e) {
						// Exceptions are logged and swallowed. By the time the database call runs,
						// the animation and the sound have already started.
						e.printStackTrace();
					}
				}
			});
			mGridView.setAdapter(mAppsAdapter);
		}
	}

	/**
	 * 加载应用列表
	 */
	private class LockedAppsTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			if(mLockAppInfoManager != null){
				// The return value is ignored; onPostExecute reads the result back from the
				// manager with getmLockedSigns.
				mLockAppInfoManager.getLockedApps();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(mLockAppInfoManager != null){	
				mLockedSigns = mLockAppInfoManager.getmLockedSigns();
			}
			
			// 过滤没有应用的结果，显示text
			if(mLockedSigns.isEmpty()){	
				// 进度条隐藏
				mProgressWheel.setVisibility(View.GONE);
				// In the empty case the wheel is hidden and both empty texts and the Add controls
				// are shown. showGridView then returns without setting an adapter.
				mLockedEmptyTV.setVisibility(View.VISIBLE);
				// Add
				mAddButton.setVisibility(View.VISIBLE);
				mCardAddBtn.setVisibility(View.VISIBLE);
				
				mLockedIsEmptyTV.setVisibility(View.VISIBLE);
			}
			showGridView();
		}
	}

	/**
	 * 关闭线程
	 */
	public void cancleTask(){
		// Cancels only while the task is RUNNING. Per AsyncTask rules, a cancelled task skips
		// onPostExecute, so the views stay in their loading state.
		if(mLockedAppsTask != null && mLockedAppsTask.getStatus() == AsyncTask.Status.RUNNING){
			mLockedAppsTask.cancel(true);
		}
	}
	
	/**
	 * After this, tile clicks play no sound unless initData is called again to create a new pool.
	 */
	public void releaseSoundPool(){
		if (mPool != null) {
			mPool.release();
			mPool = null;
		}
		isSoundReady = false;
	}

	/**
	 * 应用的适配器
	 */
	class LockedAppsAdapter extends BaseAdapter{
		private ArrayList<AllAppInfo> mAllAppInfos = new ArrayList<AllAppInfo>();
		private LayoutInflater inflater = null;

		public LockedAppsAdapter(ArrayList<AllAppInfo> allAppInfos){
			// Keeps the caller's list reference, the same list the click handler indexes.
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
			// Item IDs are simply the row positions.
			return position;
		}

		@SuppressLint({ "InflateParams", "NewApi" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new Holder is built on every call but is replaced by the tag when the row is
			// recycled.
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
			
			try {
				// 设置隐藏
				holder.appIcomIV.setVisibility(View.GONE);
				holder.appUnlockIV.setVisibility(View.GONE);
				holder.appNameTV.setVisibility(View.GONE);
				
				
				if(!mAllAppInfos.isEmpty()){	
					AllAppInfo allAppInfo = mAllAppInfos.get(position);
					if(position < mAllAppInfos.size() && allAppInfo != null){
						// mPm is set in initData before the task starts, so it is already non-null
						// by the time this adapter exists.
						if (mPm != null) {

                            // API 16 added setBackground; older platforms use
                            // setBackgroundDrawable.
                            if (android.os.Build.VERSION.SDK_INT >= 16) {
                                holder.appIcomIV.setBackground(allAppInfo.mIcon);
                            } else {
                                holder.appIcomIV.setBackgroundDrawable(allAppInfo.mIcon);
                            }
							
							holder.appNameTV.setText(allAppInfo.getLabel(mPm));
							if(isService){
								holder.appUnlockIV.setBackgroundResource(R.drawable.app_lock);
							}else{
								holder.appUnlockIV.setBackgroundResource(R.drawable.app_lock_enable);
							}

							holder.appIcomIV.setVisibility(View.VISIBLE);
							// The badge is shown only if the database still lists the package.
							// Scale and alpha are reset to 1 because hideLock leaves them at 0 on
							// a view that may be recycled.
							if (mAppDbManager != null && mAppDbManager.findLockApp(allAppInfo.getmPackageName())) {
								holder.appUnlockIV.setScaleX(1f);
								holder.appUnlockIV.setScaleY(1f);
								holder.appUnlockIV.setAlpha(1f);
								holder.appUnlockIV.setVisibility(View.VISIBLE);
							}
							holder.appNameTV.setVisibility(View.VISIBLE);
						}
					}
					
					// Binding the last row reveals the same views as the empty case and hides the
					// wheel. For example, with 5 apps, getView(4) triggers this.
					if(position == mAllAppInfos.size() - 1){
						mLockedEmptyTV.setVisibility(View.VISIBLE);
						// Add
						mAddButton.setVisibility(View.VISIBLE);
						mCardAddBtn.setVisibility(View.VISIBLE);

						// progressBar
						mProgressWheel.setVisibility(View.GONE);
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return convertView;
		}

		private class Holder{
			private ImageView appIcomIV;//图标
			private TextView appNameTV;//应用的名字
			private ImageView appUnlockIV;//应用是否加锁
		}
	
	}
	
	/**
     * 动画显示锁
     */
    private void showLock(final ImageView targetView) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 0.0f, 1.0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 0.0f, 1.0f);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0.0f, 1.0f);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                targetView.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setInterpolator(new OvershootInterpolator());
        animSetXY.setDuration(200L);
        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }

    /**
     * 动画隐藏
     */
    private void hideLock(final ImageView targetView) {
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 1.0f, 0.0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 1.0f, 0.0f);

        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 1.0f, 0.0f);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                targetView.setVisibility(View.INVISIBLE);
            }
        });

        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(200L);
        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }
    
    /**
     * Icon show or hide Anim
     * @param targetView
     * @param isLock
     * @param imageView
     */
    private void animIcon(final View targetView, final boolean isLock, final ImageView imageView){
    	AnimatorSet animSet = new AnimatorSet();
        animSet.setDuration(300L);

        float[] scaleXValues = new float[]{1.0f, 0.4f, 1.0f};
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(targetView, "scaleX", scaleXValues);
        scaleXAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        float[] scaleYValues = new float[]{1.0f, 0.4f, 1.0f};
        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(targetView, "scaleY", scaleYValues);
        scaleYAnim.setInterpolator(new AccelerateDecelerateInterpolator());

        Animator[] anims = new Animator[] { scaleXAnim, scaleYAnim };
        animSet.playTogether(anims);
        animSet.start();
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
