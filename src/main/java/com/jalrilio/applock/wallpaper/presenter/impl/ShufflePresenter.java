/*
 * Links the activity's shuffle view with a wallpaper model and an ad model, and listens to both.
 * onAttachedToActivity must run first, since it inflates the layout that startShuffle and every
 * callback here use. startShuffle and shuffleNext start a wallpaper load and, when the preference
 * allows, an ad load. Results come back as callbacks that update the view and layout, and a
 * successful apply shows any loaded ad. onDetachedFromActivity releases both models and drops the
 * layout.
 */
package com.jalrilio.applock.wallpaper.presenter.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.wallpaper.model.IAdModel;
import com.jalrilio.applock.wallpaper.model.IShuffleModel;
import com.jalrilio.applock.wallpaper.model.impl.AdModelImpl;
import com.jalrilio.applock.wallpaper.model.impl.ShuffleModelImpl;
import com.jalrilio.applock.wallpaper.presenter.IShufflePresenter;
import com.jalrilio.applock.wallpaper.presenter.OnLoadShuffleListener;
import com.jalrilio.applock.wallpaper.view.IShuffleView;
import com.jalrilio.applock.wallpaper.view.ShuffleWallpaperLayout;
import com.pingstart.adsdk.NativeListener;
import com.pingstart.adsdk.model.Ad;

/**
 * manager the view operation and model operation
 */
public class ShufflePresenter implements IShufflePresenter, OnLoadShuffleListener, NativeListener {
    private static final String TAG = ShufflePresenter.class.getSimpleName();

    private boolean isShowCancelTip = true;//是否显示点击shuffle时停止加载的提示 Toast
    //当前shuffle的类型
    private int mShuffleType;
    //shuffle 布局
    private ShuffleWallpaperLayout mSwLayout;
    //ad数据
    private Ad mAd;//广告数据
    //广告是否显示
    private boolean isShowAd;

    private Context mContext;
    private IShuffleView mShuffleView;//Activity传来的View
    //shuffle的Model
    private IShuffleModel mShuffleModel;
    //对Ad进行操作的Model
    private IAdModel mAdModel;

    public ShufflePresenter(IShuffleView view) {
        mShuffleView = view;
        // The view must also be a Context, or this cast throws.
        mContext = (Context) view;
        //新建Shuffle的Model
        mShuffleModel = new ShuffleModelImpl(this);
        //新建Ad的Model
        mAdModel = new AdModelImpl(this);
    }

    private void initPresenter() {
        // The ad model's constructor already did this; calling it again re-registers this
        // presenter as the ad listener and makes its ad model the owner again, even if another
        // instance took ownership after construction.
        mAdModel.initAdManager();
        // Inflated with the application context and no parent; startShuffle adds it to the
        // activity later.
        mSwLayout = (ShuffleWallpaperLayout) LayoutInflater.from(mContext.getApplicationContext())
                .inflate(R.layout.layout_shuffle_wallpaper, null);
        mSwLayout.setAdModel(mAdModel);
        // Ads show unless the preference was set to false; a missing value counts as true.
        isShowAd = BasedSharedPref.getInstance(mContext.getApplicationContext())
                .getBooleanPref("show_shuffle_wallpaper_ad", true);
    }

    @Override
    public void startShuffle() {
        //标识Shuffle的类型
        mShuffleType = SHUFFLE_PINWHEEL_TYPE;
        LogWrapper.e(TAG, "start shuffle wallpaper");

        // The layout is added and given this presenter only the first time; later calls just make
        // it visible.
        if (mSwLayout.getParent() == null) {
            //向Activity中添加View
            mShuffleView.addShuffleLayout(mSwLayout);
            mSwLayout.setPresenter(this);
        } else {
            mSwLayout.setVisibility(View.VISIBLE);
        }
        //开始展示SwLayout
        mSwLayout.shufflePinwheel();
        // The tip shows once per presenter instance.
        if (isShowCancelTip) {
            mShuffleView.showTipToast(mContext.getResources().getString(R.string.shuffle_wallpaper_stop_load));
            isShowCancelTip = false;
        }
        //预加载shuffle壁纸
        mShuffleModel.loadShuffle();

        if (isShowAd) {
            //加载shuffle壁纸广告
            mAdModel.loadAd();
        }
    }

    @Override
    public void interceptShuffle() {
        mShuffleModel.interceptShuffle();
    }

    @Override
    public void shuffleNext() {
        //shuffle下一个
        mShuffleType = SHUFFLE_SHUFFLE_TYPE;
        mShuffleModel.loadShuffle();
        if (isShowAd) {
            //加载shuffle壁纸广告
            mAdModel.loadAd();
        }
    }

    @Override
    public void applyShuffle() {
        mShuffleModel.applyShuffle();
    }

    @Override
    public void cancelShuffle() {
        mShuffleView.cancelShuffle();
    }

    @Override
    public void onLoadShuffleSuccess(Bitmap bmp) {
        mShuffleView.changeShuffle(bmp);
        // finishShuffle gets the type set by whichever of startShuffle or shuffleNext began this
        // load.
        mSwLayout.finishShuffle(mShuffleType, true);
    }

    @Override
    public void onLoadShuffleError(Exception e) {
        mSwLayout.finishShuffle(mShuffleType, false);
        mShuffleView.showTipToast(mContext.getString(R.string.shuffle_wallpaper_net_error));
    }

    @Override
    public void onApplyShuffleSuccess() {
        try {
            mShuffleView.showTipToast(mContext.getString(R.string.set_wallpaper));
            mShuffleView.onChangeShuffleSuccess();
            // An ad is shown only when ads are enabled and one has loaded and not since been
            // opened or closed.
            if (isShowAd && mAd != null) {
                mSwLayout.showAdView(mAd);
            }
            // The shared settings are updated last; any exception here or above is caught and
            // printed, so it does not reach the model's task callback.
            SharedDbManager sharedDbManager = SharedDbManager.getInstace();
            sharedDbManager.init(LockApplication.getAppContext());
            //是否应用 Theme或锁屏壁纸
            sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER", String.valueOf(false));
            //是否显示Locker图片
            sharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApplyShuffleFailed() {
        mShuffleView.showTipToast(mContext.getString(R.string.shuffle_wallpaper_apply_failed));
    }

    @Override
    public void onAttachedToActivity() {
        initPresenter();
    }

    @Override
    public void onDetachedFromActivity() {
        // Ad and model are released before the layout is removed and dropped; after this,
        // shouldHoldBack returns false and startShuffle needs onAttachedToActivity again.
        mAdModel.recycleAd();
        mShuffleModel.recycle();
        mShuffleView.removeShuffleLayout(mSwLayout);
        mSwLayout = null;
    }

    @Override
    public boolean shouldHoldBack() {
        // Back is held only while the result or ad layout shows, and never once the layout has
        // been dropped.
        return mSwLayout != null && (mSwLayout.isResultLayoutShow() || mSwLayout.isAdLayoutShow());
    }

    @Override
    public void onAdError() {
        mAd = null;
        LogWrapper.e(TAG, "shuffle ad load error");
    }

    @Override
    public void onAdLoaded(Ad ad) {
        mAd = ad;
        LogWrapper.e(TAG, "shuffle ad=" + ad.getTitle());
    }

    @Override
    public void onAdOpened() {
        // Opening the ad drops it so it is not shown again and detaches its view; a click only
        // hides the view.
        mAd = null;
        mAdModel.unrRegisterNativeView();
        mSwLayout.hideAdView();
        LogWrapper.e(TAG, "shuffle ad opened...");
    }

    @Override
    public void onAdClicked() {
        mSwLayout.hideAdView();
        LogWrapper.e(TAG, "shuffle ad clicked...");
    }

    @Override
    public void closeAd() {
        // Drops the ad and detaches its view the same way onAdOpened does.
        mAd = null;
        mAdModel.unrRegisterNativeView();
        mSwLayout.hideAdView();
    }
}
