/*
 * Hosts the customisation screen, where four buttons open the theme, wallpaper, effect and
 * settings screens above a column of cards and a scrolling image banner. Banner data comes from
 * the BannerDataManager singleton: onCreate starts a load and registers this fragment as listener,
 * onLoadSuccess rebuilds the banner from the network list, and onLoadFailed only clears
 * mIsNetwork. A connectivity receiver, registered in onCreate and unregistered in onDestroy,
 * reruns that load through ConnectionHandler when the network comes up. Shared preferences decide
 * which cards and "new" tags appear, and onResume rechecks them after other screens change them.
 */
package com.jalrilio.applock.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.card.DIYListFunctionCard;
import com.jalrilio.applock.card.RateCard;
import com.jalrilio.applock.card.ShareCard;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.LockEffectActivity;
import com.jalrilio.applock.ui.activity.SettingsActivity;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.activity.WallpaperActivity;
import com.jalrilio.applock.ui.banner.BannerDataManager;
import com.jalrilio.applock.ui.banner.BannerItem;
import com.jalrilio.applock.ui.banner.BaseBanner;
import com.jalrilio.applock.ui.banner.SimpleImageBanner;
import com.jalrilio.applock.ui.banner.ZoomInEnter;
import com.jalrilio.applock.ui.banner.ZoomOutSlideTransformer;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.StaticInnerHandlerWrapper;
import com.jalrilio.applock.util.ZToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class DIYFragment extends Fragment implements View.OnClickListener, BannerDataManager.onLoadBannerThemeListener {
    private static final String TAG = "DIYFragment";
    private ImageView mButtonStyleImg, mButtonWallpaperImg, mButtonEffectImg, mButtonSettingsImg;
    private ImageView mStyleImgNew, mWallpaperImgNew;
    /**
     * Starts true and nothing in this class clears it, so every onResume calls setBackground
     * unless outside code sets it to false.
     */
    public boolean mIsWallpaperChanged = true;
    private BasedSharedPref mBasedSp;
    private DIYListFunctionCard mDIYListFunctionCard;
    private RateCard mRateCard;
    private ShareCard mShareCard;
    private LinearLayout mCardsContainer;
    private View mDIYListFunctionCardView;
    private View mRateCardView;
    private View mShareCardView;
    private SimpleImageBanner mSimpleImageBanner;
    private LockAppDbManager mAppDbManager;
    /**
     * True only after a banner load has succeeded; the banner click handler uses it to choose
     * between opening an app and showing an error toast.
     */
    private boolean mIsNetwork;
    private BannerDataManager mBannerDataManager;
    private ConnectionReceiver mConnectionReceiver;
    private Activity mActivity;

    private long mLastClickTime = 0;
    /**
     * Request code for WallpaperActivity. The activity is started from the host activity, so the
     * result is delivered to the host's onActivityResult, not to this fragment.
     */
    public static final int RESULT_SET_WALLPAPER = 48;

    /**
     * Passed unchanged to the banner's setDelay; the banner's own code decides the unit.
     */
    public static final long BANNER_DELAY = 3;

    public static final long BANNER_PERIOD = 3;

    /**
     * Built with the fragment instance so that the receiver can queue reloads through it; its
     * messages run on the looper the handler is bound to.
     */
    private ConnectionHandler mHandler = new ConnectionHandler(this);

    public static DIYFragment newInstance() {
        DIYFragment fragment = new DIYFragment();
        return fragment;
    }

    /**
     * Keeps its own Activity reference for the click and banner code, and falls back to
     * getActivity() if the callback gets null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            mActivity = activity;
        } else {
            mActivity = getActivity();
        }
    }

    /**
     * Banner loading and receiver registration happen here, once per fragment instance, rather
     * than per view. They are paired with the unregister call in onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBannerDataManager = BannerDataManager.getInstance();
        // The returned list is ignored here; bannerMostComlexUsage asks for it again when it
        // builds the banner.
        mBannerDataManager.getNoNetworkList();
        mBannerDataManager.loadBannerTheme();
        mBannerDataManager.setLoadThemeListener(this);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        // getActivity() is non-null here because onCreate runs after onAttach.
        registerConnectionReceiver();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_diy, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSimpleImageBanner = (SimpleImageBanner) view.findViewById(R.id.banner_most_comlex_usage);
        mButtonStyleImg = (ImageView) view.findViewById(R.id.style_image);
        mButtonWallpaperImg = (ImageView) view.findViewById(R.id.wallpaper_image);
        mButtonEffectImg = (ImageView) view.findViewById(R.id.effect_image);
        mButtonSettingsImg = (ImageView) view.findViewById(R.id.settings_image);
        mStyleImgNew = (ImageView) view.findViewById(R.id.style_image_tag_new);
        mWallpaperImgNew = (ImageView) view.findViewById(R.id.wallpaper_image_tag_new);
        // The cards container is looked up by name at runtime through ResourceUtil instead of
        // through a generated R.id constant.
        mCardsContainer = (LinearLayout) view.findViewById(ResourceUtil.getId(mActivity, "layout_diy_list_function"));
        addCardView();
        mButtonStyleImg.setOnClickListener(this);
        mButtonWallpaperImg.setOnClickListener(this);
        mButtonEffectImg.setOnClickListener(this);
        mButtonSettingsImg.setOnClickListener(this);
        ComUtils.initScreenParam(mActivity);
        mAppDbManager = LockAppDbManager.getInstace();
        mAppDbManager.init(mActivity);
        // Both preferences default to true, so the "new" tags show until the matching button is
        // first clicked; onClick stores false and onResume then hides the tag.
        if (mBasedSp.getBooleanPref("IS_SHOW_PRIMARY_BUTTON_STYLE_NEW_IV", true)) {
            mStyleImgNew.setVisibility(View.VISIBLE);
        }
        if (mBasedSp.getBooleanPref("IS_SHOW_PRIMARY_BUTTON_WALLPAPER_NEW_IV", true)) {
            mWallpaperImgNew.setVisibility(View.VISIBLE);
        }
        // Starts with the offline list; onLoadSuccess calls this again with true once the network
        // list is ready.
        bannerMostComlexUsage(false);
    }

    /**
     * Adds cards in a fixed order: the function card always, the rate card only while
     * "is_app_rate" is false, and the share card unless "is_show_share_card" is false. A card
     * whose getCardView returns null is skipped.
     */
    private void addCardView() {
        mDIYListFunctionCard = new DIYListFunctionCard(getActivity());
        mDIYListFunctionCardView = mDIYListFunctionCard.getCardView();
        if (mDIYListFunctionCardView != null) {
            mCardsContainer.addView(mDIYListFunctionCardView);
        }
        if (!mBasedSp.getBooleanPref("is_app_rate", false)) {
            mRateCard = new RateCard(getActivity());
            mRateCardView = mRateCard.getCardView();
            if (mRateCardView != null) {
                mCardsContainer.addView(mRateCardView);
            }
        }
        boolean isShowShareCard = mBasedSp.getBooleanPref("is_show_share_card", true);
        if (isShowShareCard) {
            mShareCard = new ShareCard(getActivity());
            mShareCardView = mShareCard.getCardView();
            if (mShareCardView != null) {
                mCardsContainer.addView(mShareCardView);
            }
        }
    }

    /**
     * Runs only when the container exists and "IS_LOCK_APP" is true. It removes the three card
     * views and calls addCardView, so the cards are rebuilt in the same order. Once the app is
     * rated, the old rate view is left in place, and onResume keeps it GONE.
     */
    private void resetAppCard() {
        boolean isLockApp = mBasedSp.getBooleanPref("IS_LOCK_APP", false);
        if (mCardsContainer != null && isLockApp) {
            if (mDIYListFunctionCardView != null) {
                mCardsContainer.removeView(mDIYListFunctionCardView);
            }
            if (!mBasedSp.getBooleanPref("is_app_rate", false)) {
                if (mRateCardView != null) {
                    mCardsContainer.removeView(mRateCardView);
                }
            }
            if (mShareCardView != null) {
                mCardsContainer.removeView(mShareCardView);
            }
            addCardView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Adjust.onResume();
        // setBackground only writes the default wallpaper when the locker file is missing, so
        // calling it on every resume costs one file check.
        if (mIsWallpaperChanged) {
            setBackground();
        }
        // INVISIBLE, not GONE, so the button layout keeps its space after the tag is hidden.
        if (!mBasedSp.getBooleanPref("IS_SHOW_PRIMARY_BUTTON_STYLE_NEW_IV", true) && mStyleImgNew != null) {
            mStyleImgNew.setVisibility(View.INVISIBLE);
        }
        if (!mBasedSp.getBooleanPref("IS_SHOW_PRIMARY_BUTTON_WALLPAPER_NEW_IV", true) && mWallpaperImgNew != null) {
            mWallpaperImgNew.setVisibility(View.INVISIBLE);
        }
        // Uses GONE so a rated app's rate card takes no space. The view stays in the container.
        if (mBasedSp.getBooleanPref("is_app_rate", false)) {
            if (mRateCardView != null) {
                mRateCardView.setVisibility(View.GONE);
            }
        }
        if (AppConfig.IS_RESET_APP_CARD) {
            resetAppCard();
        }
    }

    /**
     * Picks the banner source from the flag. For example, bannerMostComlexUsage(false) from
     * onViewCreated uses getNoNetworkList(), and the call from onLoadSuccess uses getList(). The
     * click listener is set again on each call and replaces the previous one.
     */
    private void bannerMostComlexUsage(boolean hasNetwork) {
        if (mSimpleImageBanner != null) {
            mSimpleImageBanner
                    .setSelectAnimClass(ZoomInEnter.class)
                    .setSource(hasNetwork ? BannerDataManager.getInstance().getList() : BannerDataManager.getInstance().getNoNetworkList())
                    .setTransformerClass(ZoomOutSlideTransformer.class)
                    .setPeriod(BANNER_PERIOD)
                    .setDelay(BANNER_DELAY)
                    .startScroll();
            mSimpleImageBanner.setOnItemClickL(new BaseBanner.OnItemClickL() {
                @Override
                public void onItemClick(int position) {
                    if (position >= 0) {
                        // Uses mIsNetwork rather than the list shown. Until a load succeeds, every
                        // click only toasts the error, even though the offline banner is
                        // scrolling.
                        if (mIsNetwork) {
                            ArrayList<BannerItem> bannerArray = BannerDataManager.getInstance().getList();
                            // Both values stay empty strings when the manager has no network list.
                            String url = "";
                            if (bannerArray != null) {
                                url = bannerArray.get(position).appUrl;
                            }
                            String packageName = "";
                            if (bannerArray != null) {
                                packageName = bannerArray.get(position).packageName;
                            }
                            LogWrapper.d(TAG, "appUrl = " + url);
                            // An installed package is launched as a theme. Otherwise the app store
                            // is opened, and the toast shows only if that call returns false.
                            if (ComUtils.isAppInstalled(getActivity(), packageName)) {
                                ComUtils.launcherTheme(getActivity(), packageName);
                            } else if (!ComUtils.openAppStore(getActivity(), packageName)) {
                                Toast.makeText(getActivity(), R.string.wallpaper_load_error, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            ZToast.showShort(mActivity, R.string.wallpaper_load_error);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Adjust.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Pairs with registerConnectionReceiver in onCreate; getActivity() is still attached at this
     * point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterConnectionReceiver();
    }

    /**
     * The style and wallpaper buttons first clear their "new" preference. The theme, wallpaper and
     * effect screens start with request codes 0, RESULT_SET_WALLPAPER (48) and 1 and record an
     * Adjust event. Settings opens without a result and carries "flag_diy" = true.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.style_image:
                mBasedSp.putBooleanPref("IS_SHOW_PRIMARY_BUTTON_STYLE_NEW_IV", false);
                Intent intent = new Intent(mActivity, ThemeActivity.class);
                mActivity.startActivityForResult(intent, 0);
                AdjustEvent sevent = new AdjustEvent("STYLE_EVENT_TOKEN");
                Adjust.trackEvent(sevent);
                break;
            case R.id.wallpaper_image:
                mBasedSp.putBooleanPref("IS_SHOW_PRIMARY_BUTTON_WALLPAPER_NEW_IV", false);
                Intent intent1 = new Intent(mActivity, WallpaperActivity.class);
                mActivity.startActivityForResult(intent1, RESULT_SET_WALLPAPER);
                AdjustEvent wevent = new AdjustEvent("WALLPAPER_EVENT_TOKEN");
                Adjust.trackEvent(wevent);
                break;
            case R.id.effect_image:
                Intent intent2 = new Intent(mActivity, LockEffectActivity.class);
                mActivity.startActivityForResult(intent2, 1);
                AdjustEvent eevent = new AdjustEvent("EFFECT_EVENT_TOKEN");
                Adjust.trackEvent(eevent);
                break;
            case R.id.settings_image:
                Intent intent3 = new Intent(mActivity, SettingsActivity.class);
                intent3.putExtra("flag_diy", true);
                mActivity.startActivity(intent3);
                break;
        }
    }

    /**
     * When the locker wallpaper file at ComUtils.getLockerPath is absent, decodes the bundled
     * default wallpaper asset, saves it to that path and recycles the bitmap. It then sends the
     * clean-memory broadcast. The finally block closes the asset stream even if decoding or saving
     * throws. Any Exception or OutOfMemoryError is caught and printed, so a failure leaves the
     * file missing and the next onResume tries again.
     */
    public void setBackground() {
        try {
            String fileName = ComUtils.getLockerPath(LockApplication.getAppContext());
            File file = new File(fileName);
            if (!file.exists()) {
                Bitmap temp = null;
                InputStream stream = getActivity().getAssets().open("wallpaper/default_wallpaper.png");
                try {
                    if (stream != null) {
                        temp = BitmapFactory.decodeStream(stream);
                    }
                    if (temp != null) {
                        ComUtils.saveNativeBitmap(fileName, temp);
                        temp.recycle();
                    }
                } finally {
                    if (stream != null) {
                        stream.close();
                    }
                }
                // This broadcast is sent whenever the file was missing, including when decoding
                // returned null and nothing was saved.
                Intent intent = new Intent("com.nbt.solo.applocker.intent.action.ACTION_CLEAN_MEMORY");
                getActivity().sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * BannerDataManager callback. It sets the flag before rebuilding the banner, so clicks on the
     * new items open apps.
     */
    @Override
    public void onLoadSuccess() {
        mIsNetwork = true;
        bannerMostComlexUsage(true);
    }

    /**
     * The banner keeps whatever source it was showing; only clicks change, falling back to the
     * error toast.
     */
    @Override
    public void onLoadFailed() {
        mIsNetwork = false;
    }

    /**
     * An inner, non-static class, so it can reach mHandler. It runs on each CONNECTIVITY_CHANGE
     * broadcast.
     */
    public class ConnectionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogWrapper.d(TAG, "action = " + intent.getAction());
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // getNetworkInfo returns null for a network type the device does not have, which is
            // why the branches below test for null.
            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Reload the banner themes once either mobile or wifi is connected
            try {
                // A reload is queued only when exactly one of mobile and wifi is connected. For
                // example, wifi connected with mobile off takes the third branch, but both
                // connected matches no branch and nothing reloads. Exceptions thrown by these
                // checks are caught and printed.
                if (mobNetInfo == null && wifiNetInfo.isConnected()) {
                    mHandler.updateBannerTheme();
                } else if (wifiNetInfo == null && mobNetInfo.isConnected()) {
                    mHandler.updateBannerTheme();
                } else if (!mobNetInfo.isConnected() && wifiNetInfo.isConnected()) {
                    mHandler.updateBannerTheme();
                } else if (!wifiNetInfo.isConnected() && mobNetInfo.isConnected()) {
                    mHandler.updateBannerTheme();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registers on the host activity with a filter for the legacy connectivity action. Only one
     * receiver exists per fragment because onCreate calls this once.
     */
    private void registerConnectionReceiver() {
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mConnectionReceiver = new ConnectionReceiver();
        getActivity().registerReceiver(mConnectionReceiver, filter);
    }

    private void unregisterConnectionReceiver() {
        getActivity().unregisterReceiver(mConnectionReceiver);
    }

    /**
     * Static, so the handler holds no implicit reference to the fragment; the fragment is handed
     * to the wrapper instead. handleMessage repeats the two loader calls from onCreate, and the
     * outcome reaches the fragment through the listener set there.
     */
    public static class ConnectionHandler extends StaticInnerHandlerWrapper<DIYFragment> {
        private static final int UPDATE_BANNER_THEME = 1;
        private static final int CONNECT_DELAYED_TIME = 100;
        private BannerDataManager bannerDataManager;

        public ConnectionHandler(DIYFragment outerInstance) {
            super(outerInstance);
            bannerDataManager = BannerDataManager.getInstance();
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_BANNER_THEME:
                    bannerDataManager.getNoNetworkList();
                    bannerDataManager.loadBannerTheme();
                    break;
            }
        }

        public void updateBannerTheme() {
            // Queues UPDATE_BANNER_THEME to run after CONNECT_DELAYED_TIME (100 ms).
            this.sendMessageDelayed(obtainMessage(UPDATE_BANNER_THEME), CONNECT_DELAYED_TIME);
        }
    }
}
