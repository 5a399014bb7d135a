/*
 * Feeds a five-page ViewPager that fills pages 0, 2 and 3 with either a hot-word list or one of
 * three reused native ad templates, and hides the card on pages 1 and 4. instantiateItem reads the
 * show strategy from shared preferences and then calls setAdCardOne, setAdCardTwo or
 * setAdCardThree. Each of these takes the live ad from LockApplication or falls back to its
 * preloaded twin. The setters share state: the block icon and overlay fields, the last ad-two
 * object, and both ad titles, which decide isSameAd and so whether the card's outer layout is made
 * visible. For pages 2 and 3, blockAds wires the block icon so that a press reveals an overlay.
 * Clicking that overlay hides the pager, records the time and shows an interstitial dialog two
 * seconds later.
 */
package com.jalrilio.applock.holdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ads.lockscreen.HotWordAdapter;
import com.jalrilio.applock.ads.lockscreen.HotWordEntry;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.widget.MaterialRippleLayout;
import com.jalrilio.applock.ui.widget.dialog.AdRecommedDialog;
import com.jalrilio.applock.util.DeviceUtils;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.Utils;
import com.jalrilio.applock.util.ads.PolymerInterstitialAd;
import com.jalrilio.applock.util.ads.PolymerLockScreenOneAd;
import com.jalrilio.applock.util.ads.PolymerLockScreenTwoAd;
import com.jalrilio.applock.util.ads.PreloadLockScreenOneAd;
import com.jalrilio.applock.util.ads.PreloadLockScreenTwoAd;
import com.pingstart.adsdk.model.Ad;

import java.util.ArrayList;
import java.util.HashMap;

public class AdPreviewAdapter extends PagerAdapter {

	public static final String TAG = "AdPreviewAdapter";

	/**
	 * Fixed page count returned by getCount; instantiateItem only has branches for positions 0 to
	 * 4, so any higher page would get the bare page layout with nothing changed.
	 */
	private static final int CARD_COUNT = 5;

	private BasedSharedPref mBasedSp;
	private ArrayList<View> mViews;
	private View mRootView;
	private LinearLayout mAdCardLL;
	private HotWordAdapter mHotWordAdapter;

	private Context mContext;
	private View mBlockAdsView;
	private MaterialRippleLayout mBlockAds;
	/**
	 * Overlay view for each page position, filled by blockAds for pages 2 and 3 and read back
	 * inside the block icon's touch listener.
	 */
	private HashMap<Integer, View> mBlockAdMaps;
	/**
	 * Toggle state of the block overlay, shared by every page: set by a press that shows the
	 * overlay, cleared by the next press that hides it.
	 */
	private boolean isClickBlockAds = false;
	private CardView mAdCard;
	/**
	 * elapsedRealtime of the last touch on a block icon, used for the 200 ms debounce in blockAds.
	 */
	private long mLastClickTime = 0;

	/**
	 * card one
	 */
	private RelativeLayout mAdViewOneRL;

	private ImageView mAdImageOneIV, mBlockAdIV;
	private TextView mAdTitleOneTV;
	private TextView mAdContentOneTV;
	private TextView mAdGoOneTV;

	/**
	 * Trimmed titles of the last ad bound to card one and to card two or three; comparing them
	 * sets isSameAd.
	 */
	private String mAdOneTitle = "";
	private String mAdTwoTitle = "";

	/**
	 * card two
	 */
	private RelativeLayout mAdViewTwoRL;
	private ImageView mAdImageTwoIV;
	private TextView mAdTitleTwoTV;
	private TextView mAdContentTwoTV;
	private TextView mAdGoTwoTV;

	/**
	 * card three
	 */
	private RelativeLayout mAdViewThreeRL;
	private ImageView mAdImageThreeIV;
	private TextView mAdTitleThreeTV;
	private TextView mAdContentThreeTV;
	private TextView mAdGoThreeTV;

	/**
	 * polymers
	 */
	private PreloadLockScreenOneAd mPreloadLockScreenOneAd;
	private PreloadLockScreenTwoAd mPreloadLockScreenTwoAd;
	private PolymerLockScreenOneAd mPolymerLockScreenOneAd;
	private PolymerLockScreenTwoAd mPolymerLockScreenTwoAd;
	private PolymerInterstitialAd mPolymerInterstitialAd;
	/**
	 * mPolymerTwoAd is shared by cards two and three. Only the setter matching the current
	 * strategy reloads it, and the other setter reuses whatever an earlier call left there.
	 */
	private Ad mPolymer, mPolymerOneAd, mPolymerTwoAd;

	/**
	 * Built once in the constructor and set to null after its first show, so the interstitial
	 * appears at most once per adapter.
	 */
	private AdRecommedDialog adDialog;
	private GlobalSize mGlobalSize;

	/**
	 * The values 0, 1 and 2 decide which page loads ad two and which flag each hot-word page
	 * passes. With any other value, neither setter fetches ad two and the hot-word adapters get no
	 * data.
	 */
	private int mLockscreenAdShowStrategy;

	public AdPreviewAdapter(Context context) {
		mContext = context.getApplicationContext();
		mViews = new ArrayList<View>();
		mBlockAdMaps = new HashMap<Integer, View>();
		mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		mGlobalSize = GlobalSize.getInstance();
		mPolymerInterstitialAd = LockApplication.mPolymerInterstitialAd;
		// The dialog is built from the caller's context, while mContext keeps only the application
		// context for inflating and resource lookups.
		adDialog = new AdRecommedDialog(context, 1);

		// 加载在线热门关键词
		HotWordEntry hotWord = new HotWordEntry(context);
		// Pages 0 and 3 test LockApplication.sBaseHotWord only when they are instantiated, so
		// words that are not there yet mean those pages fall back to ad cards.
		hotWord.loadOnlineHotwords();

		AppConfig.sRandomNums = Utils.getRandomNums(5);

		// Read once, so a language change while this adapter lives does not switch pages 0 and 3
		// between hot words and ads.
		isEN = DeviceUtils.isEN();
	}

	@Override
	public int getCount() {
		return CARD_COUNT;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		mViews.remove(object);
	}

	private boolean isEN;
	private boolean isPreloadOneAd = false;
	private boolean isPreloadTwoAd = false;
	/**
	 * Reset for each page in instantiateItem and set by a setter when both ad titles match. While
	 * it is true, the outer card layout keeps its previous visibility instead of being made
	 * visible.
	 */
	private boolean isSameAd = false;

	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.item_ad_page, null);
		mAdCardLL = (LinearLayout) mRootView.findViewById(R.id.ll_ad_card);
		mAdCard = (CardView) mRootView.findViewById(R.id.polymer_ads_layout);
		isSameAd = false;

		mLockscreenAdShowStrategy = mBasedSp.getIntPref(
				"lockscreen_ad_show_strategy", 1);
		boolean remember_pos = mBasedSp.getBooleanPref(
				"ad_remember_cards_pos", false);
		// The stored card position minus one replaces the strategy. For example, a stored 3 gives
		// strategy 2. With no stored value, the strategy read above minus one is used, so the
		// default 1 becomes 0.
		if (remember_pos) {
			mLockscreenAdShowStrategy = mBasedSp.getIntPref(
					"LOCK_SCREEN_AD_CARDS_POS", mLockscreenAdShowStrategy) - 1;
		}

		ViewParent vp = mRootView.getParent();
		if (vp != null) {
			ViewGroup parent = (ViewGroup) vp;
			parent.removeView(mRootView);
		}

		// Pages 1 and 4 never carry a card.
		if (position == 1) {
			mAdCardLL.setVisibility(View.GONE);
			mAdCard.setVisibility(View.GONE);
		}

		if (position == 4) {
			mAdCardLL.setVisibility(View.GONE);
			mAdCard.setVisibility(View.GONE);
		}

		// Page 0 shows hot words on English devices once they are loaded, and otherwise shows card
		// three, which is where ad two is fetched under strategy 0.
		if (position == 0) {
			// 第一个模板位 自带 热门关键词
			if (isEN && LockApplication.sBaseHotWord != null) {
				View hotWordView = LayoutInflater.from(mContext).inflate(
						R.layout.hot_word_item, null);
				if (hotWordView != null) {
					mHotWordAdapter = new HotWordAdapter(mContext,
							hotWordView);
					if (mLockscreenAdShowStrategy == 1
							|| mLockscreenAdShowStrategy == 2) {
						// For the same strategy, this flag is the opposite of the one page 3
						// passes, so under strategies 0, 1 and 2 the two hot-word pages always get
						// different flags.
						mHotWordAdapter.notifyDatasetChanged(
								LockApplication.sBaseHotWord, false);
					} else if (mLockscreenAdShowStrategy == 0) {
						mHotWordAdapter.notifyDatasetChanged(
								LockApplication.sBaseHotWord, true);
					}

					if (hotWordView.getParent() != null) {
						((ViewGroup) hotWordView.getParent())
								.removeView(hotWordView);
					}

					mAdCardLL.setVisibility(View.VISIBLE);
					mAdCard.setVisibility(View.VISIBLE);
					mAdCard.addView(hotWordView);
				}
			} else {
				// The template is inflated once and reused, so when the pager recreates this page
				// the template is first detached from the card of the earlier page.
				if (setAdCardThree()) {
					if (mAdViewThreeRL.getParent() == null)
						mAdCard.addView(mAdViewThreeRL);
					else {
						((ViewGroup) mAdViewThreeRL.getParent())
								.removeView(mAdViewThreeRL);
						mAdCard.addView(mAdViewThreeRL);
					}

					// setAdCardThree has just pointed mBlockAdIV at this template's icon. Page 0
					// never calls blockAds, and mBlockAds still refers to the last card one or
					// two.
					mBlockAdIV.setVisibility(View.VISIBLE);
					mAdCard.setVisibility(View.VISIBLE);
					if (!isSameAd) {
						mAdCardLL.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		if (position == 2) { // 第三个模板位移除热门关键词
			// 第一轮展示广告
			if (setAdCardOne()) {
				if (mAdViewOneRL.getParent() != null) {
					((ViewGroup) mAdViewOneRL.getParent())
							.removeView(mAdViewOneRL);
				}
				mBlockAdIV.setVisibility(View.VISIBLE);
				mAdCard.setVisibility(View.VISIBLE);
				mAdCard.addView(mAdViewOneRL);
				if (!isSameAd) {
					mAdCardLL.setVisibility(View.VISIBLE);
				}
				// Registers the card with whichever source setAdCardOne actually took the ad from.
				if (isPreloadOneAd) {
					mPreloadLockScreenOneAd.registerPolymer(mAdCard);
				} else {
					mPolymerLockScreenOneAd.registerPolymer(mAdCard);
				}

				// Both fields point at this template, because setAdCardOne just reassigned them.
				if (mBlockAds != null && mBlockAdIV != null) {
					blockAds(position, container);
				}
			}
		}

		if (position == 3) { // 第四个模板位 自带 热门关键词
			if (isEN && LockApplication.sBaseHotWord != null) {
				View hotWordView = LayoutInflater.from(mContext).inflate(
						R.layout.hot_word_item, null);
				if (hotWordView != null) {
					mHotWordAdapter = new HotWordAdapter(mContext,
							hotWordView);
					if (mLockscreenAdShowStrategy == 1
							|| mLockscreenAdShowStrategy == 2) {
						mHotWordAdapter.notifyDatasetChanged(
								LockApplication.sBaseHotWord, true);
					} else if (mLockscreenAdShowStrategy == 0) {
						mHotWordAdapter.notifyDatasetChanged(
								LockApplication.sBaseHotWord, false);
					}

					if (hotWordView.getParent() != null) {
						((ViewGroup) hotWordView.getParent())
								.removeView(hotWordView);
					}

					mAdCardLL.setVisibility(View.VISIBLE);
					mAdCard.setVisibility(View.VISIBLE);
					mAdCard.addView(hotWordView);
				}
			} else {
				// 第二轮展示广告
				if (setAdCardTwo()) {
					if (mAdViewTwoRL.getParent() != null) {
						((ViewGroup) mAdViewTwoRL.getParent())
								.removeView(mAdViewTwoRL);
					}
					mBlockAdIV.setVisibility(View.VISIBLE);
					mAdCard.setVisibility(View.VISIBLE);
					mAdCard.addView(mAdViewTwoRL);
					if (!isSameAd) {
						mAdCardLL.setVisibility(View.VISIBLE);
					}
					if (isPreloadTwoAd) {
						mPreloadLockScreenTwoAd.registerPolymer(mAdCard);
					} else {
						mPolymerLockScreenTwoAd.registerPolymer(mAdCard);
					}
					if (mBlockAds != null && mBlockAdIV != null) {
						blockAds(position, container);
					}
				}
			}
		}

		// Added for every position, including pages left without a card.
		mViews.add(mRootView);
		container.addView(mRootView);
		return mRootView;
	}

	/**
	 * Shows the interstitial full screen if an ad is loaded and the dialog has not been used yet.
	 * The window is sized after show(), and any exception is swallowed so a failing dialog does
	 * not stop the pager.
	 */
	private void showAdDialog() {
		try {
			mPolymer = mPolymerInterstitialAd.getPolymer();
			if (adDialog != null && mPolymer != null) {
				adDialog.setAd(mPolymerInterstitialAd, mPolymer, 0);

				Window window = adDialog.getWindow();
				window.setWindowAnimations(R.style.Theme_Dialog_Anim);
				adDialog.show();

				window.setLayout(
						mGlobalSize.sScreenWidth,
						mGlobalSize.sScreenHeight);

				adDialog = null;
			}
		} catch (Exception e) {
			// 弹窗有异常
		}
	}

	/**
	 * 广告第一轮 模板
	 */
	private boolean setAdCardOne() {
		// Returns true when an ad was bound to card one. The live ad wins unless it is null or has
		// an empty title; otherwise the preloaded ad is used, and isPreloadOneAd records this for
		// the later registerPolymer call.
		boolean isAdCard = false;
		if (mAdViewOneRL == null) {
			mAdViewOneRL = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(
							ResourceUtil
									.getLayoutId(mContext, "ad_native_layout"),
							null);

			mAdImageOneIV = (ImageView) mAdViewOneRL.findViewById(ResourceUtil
					.getId(mContext, "img_ad"));
			mAdTitleOneTV = (TextView) mAdViewOneRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_title"));
			mAdContentOneTV = (TextView) mAdViewOneRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_content"));
			mAdGoOneTV = (TextView) mAdViewOneRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_go"));
		}
		// The block icon and overlay fields are shared. They always point at the card set up
		// most recently.
		mBlockAdIV = (ImageView) mAdViewOneRL.findViewById(R.id.block_ad_iv);
		mBlockAds = (MaterialRippleLayout) mAdViewOneRL.findViewById(R.id.ad_block_ads);

		mPreloadLockScreenOneAd = LockApplication.mPreloadLockScreenOneAd;
		mPolymerLockScreenOneAd = LockApplication.mPolymerLockScreenOneAd;

		if (mPolymerLockScreenOneAd.getPolymer() == null) {
			// 用预加载广告来替代
			mPolymerOneAd = mPreloadLockScreenOneAd.getPolymer();
			isPreloadOneAd = true;
		} else {
			if (TextUtils.isEmpty(mPolymerLockScreenOneAd.getPolymer()
					.getTitle())) {
				// 用预加载广告来替代
				mPolymerOneAd = mPreloadLockScreenOneAd.getPolymer();
				isPreloadOneAd = true;
			} else {
				mPolymerOneAd = mPolymerLockScreenOneAd.getPolymer();
				isPreloadOneAd = false;
			}
		}

		// A null ad gives false. A failure while binding, such as a null title making trim throw,
		// also gives false. An OutOfMemoryError keeps true, so whatever was already bound is still
		// shown.
		if (mPolymerOneAd != null) {
			isAdCard = true;
			try {
				mAdOneTitle = mPolymerOneAd.getTitle().trim();
				// This check ignores the strategy, unlike the check in the other two setters,
				// which also requires strategy 1.
				if (mAdTwoTitle.equals(mAdOneTitle)) {
					isSameAd = true;
				}

				mAdTitleOneTV.setText(mAdOneTitle);
				mAdContentOneTV.setText(mPolymerOneAd.getDescription());
				mAdGoOneTV.setText(mPolymerOneAd.getAdCallToAction());
				mPolymerOneAd.displayCoverImage(mAdImageOneIV);
			} catch (Exception e) {
				isAdCard = false;
			} catch (OutOfMemoryError e) {
			}
		}
		return isAdCard;
	}

	/**
	 * 广告第二轮 模板
	 */
	private boolean setAdCardTwo() {
		// Binds ad two into the second template the same way card one is bound, but fetches a
		// fresh ad only under strategy 1 or 2. Otherwise mPolymerTwoAd keeps whatever
		// setAdCardThree or an earlier call left, and a null there makes the method return false.
		boolean isAdCard = false;
		if (mAdViewTwoRL == null) {
			mAdViewTwoRL = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(
							ResourceUtil
									.getLayoutId(mContext, "ad_native_layout"),
							null);

			mAdImageTwoIV = (ImageView) mAdViewTwoRL.findViewById(ResourceUtil
					.getId(mContext, "img_ad"));
			mAdTitleTwoTV = (TextView) mAdViewTwoRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_title"));
			mAdContentTwoTV = (TextView) mAdViewTwoRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_content"));
			mAdGoTwoTV = (TextView) mAdViewTwoRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_go"));
		}
		mBlockAdIV = (ImageView) mAdViewTwoRL.findViewById(R.id.block_ad_iv);
		mBlockAds = (MaterialRippleLayout) mAdViewTwoRL.findViewById(R.id.ad_block_ads);

		if (mLockscreenAdShowStrategy == 1 || mLockscreenAdShowStrategy == 2) {
			mPreloadLockScreenTwoAd = LockApplication.mPreloadLockScreenTwoAd;
			mPolymerLockScreenTwoAd = LockApplication.mPolymerLockScreenTwoAd;

			if (mPolymerLockScreenTwoAd.getPolymer() == null) {
				// 用预加载广告来替代
				mPolymerTwoAd = mPreloadLockScreenTwoAd.getPolymer();
				isPreloadTwoAd = true;
			} else {
				if (TextUtils.isEmpty(mPolymerLockScreenTwoAd.getPolymer()
						.getTitle())) {
					// 用预加载广告来替代
					mPolymerTwoAd = mPreloadLockScreenTwoAd.getPolymer();
					isPreloadTwoAd = true;
				} else {
					mPolymerTwoAd = mPolymerLockScreenTwoAd.getPolymer();
					isPreloadTwoAd = false;
				}
			}
		}

		if (mPolymerTwoAd != null) {
			isAdCard = true;
			try {
				mAdTwoTitle = mPolymerTwoAd.getTitle().trim();
				if (mAdOneTitle.equals(mAdTwoTitle)
						&& mLockscreenAdShowStrategy == 1) {
					isSameAd = true;
				}
				mAdTitleTwoTV.setText(mAdTwoTitle);
				mAdContentTwoTV.setText(mPolymerTwoAd.getDescription());
				mAdGoTwoTV.setText(mPolymerTwoAd.getAdCallToAction());
				mPolymerTwoAd.displayCoverImage(mAdImageTwoIV);
			} catch (Exception e) {
				isAdCard = false;
			} catch (OutOfMemoryError e) {
			}
		}
		return isAdCard;
	}

	/**
	 * 广告第三轮 模板
	 */
	private boolean setAdCardThree() {
		// Fetches ad two only under strategy 0 and binds it into the third template. Unlike the
		// other cards, it shows the untrimmed title and never reassigns mBlockAds.
		boolean isAdThree = false;

		if (mAdViewThreeRL == null) {
			mAdViewThreeRL = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(
							ResourceUtil
									.getLayoutId(mContext, "ad_native_layout"),
							null);

			mAdImageThreeIV = (ImageView) mAdViewThreeRL
					.findViewById(ResourceUtil.getId(mContext, "img_ad"));
			mAdTitleThreeTV = (TextView) mAdViewThreeRL
					.findViewById(ResourceUtil.getId(mContext, "txt_ad_title"));
			mAdContentThreeTV = (TextView) mAdViewThreeRL
					.findViewById(ResourceUtil
							.getId(mContext, "txt_ad_content"));
			mAdGoThreeTV = (TextView) mAdViewThreeRL.findViewById(ResourceUtil
					.getId(mContext, "txt_ad_go"));
		}
		mBlockAdIV = (ImageView) mAdViewThreeRL.findViewById(R.id.block_ad_iv);

		if (mLockscreenAdShowStrategy == 0) {
			mPreloadLockScreenTwoAd = LockApplication.mPreloadLockScreenTwoAd;
			mPolymerLockScreenTwoAd = LockApplication.mPolymerLockScreenTwoAd;

			if (mPolymerLockScreenTwoAd.getPolymer() == null) {
				// 用预加载广告来替代
				mPolymerTwoAd = mPreloadLockScreenTwoAd.getPolymer();
				isPreloadTwoAd = true;
			} else {
				if (TextUtils.isEmpty(mPolymerLockScreenTwoAd.getPolymer()
						.getTitle())) {
					// 用预加载广告来替代
					mPolymerTwoAd = mPreloadLockScreenTwoAd.getPolymer();
					isPreloadTwoAd = true;
				} else {
					mPolymerTwoAd = mPolymerLockScreenTwoAd.getPolymer();
					isPreloadTwoAd = false;
				}
			}
		}

		if (mPolymerTwoAd != null) {
			isAdThree = true;
			try {
				mAdTwoTitle = mPolymerTwoAd.getTitle().trim();
				if (mAdOneTitle.equals(mAdTwoTitle)
						&& mLockscreenAdShowStrategy == 1) {
					isSameAd = true;
				}
				mAdTitleThreeTV.setText(mPolymerTwoAd.getTitle());
				mAdContentThreeTV.setText(mPolymerTwoAd.getDescription());
				mAdGoThreeTV.setText(mPolymerTwoAd.getAdCallToAction());
				mPolymerTwoAd.displayCoverImage(mAdImageThreeIV);
			} catch (Exception e) {
				isAdThree = false;
			} catch (OutOfMemoryError e) {
			}

		}
		return isAdThree;
	}

	/**
	 * Stores this page's overlay and makes the current block icon toggle it. The touch listener
	 * returns true, so the icon consumes every event, and the looked-up overlay stays in
	 * mBlockAdsView for the listeners below.
	 */
	private void blockAds(final int position, final ViewGroup container) {
		mBlockAdMaps.put(position, mBlockAds);
		mBlockAdIV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (position == 2) {
					mBlockAdsView = mBlockAdMaps.get(position);
				} else if (position == 3) {
					mBlockAdsView = mBlockAdMaps.get(position);
				}

				if (mBlockAdsView != null) {
					// Only a press toggles, and not within 200 ms of the previous touch. The
					// timestamp is still updated, so a steady burst keeps being ignored.
					if (event.getAction() != MotionEvent.ACTION_DOWN
							|| SystemClock.elapsedRealtime() - mLastClickTime < 200) {
					} else {
						if (!isClickBlockAds) {
							// The first toggle unregisters the interstitial's native view and
							// calls setPolymer before the overlay appears.
							LockApplication.mPolymerInterstitialAd
									.unregisterNativeView();
							LockApplication.mPolymerInterstitialAd
									.setPolymer();
							mBlockAdsView.setVisibility(View.VISIBLE);
							isClickBlockAds = true;
						} else {
							mBlockAdsView.setVisibility(View.GONE);
							isClickBlockAds = false;
						}
					}
					// Example: a press at 1000 ms toggles the overlay and stores 1000; its release
					// at 1080 stores 1080; a new press at 1250 comes only 170 ms later and is
					// ignored.
					mLastClickTime = SystemClock.elapsedRealtime();
					// Reattached on every touch. A click on the shown overlay hides the whole
					// pager, stores the current wall-clock time under TIME_BLOCK_ADS_DAY, and
					// through a Handler on the current thread's looper opens the interstitial 2000
					// ms later.
					mBlockAdsView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							container.setVisibility(View.GONE);
							mBasedSp.putLongPref("TIME_BLOCK_ADS_DAY",
									System.currentTimeMillis());
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									showAdDialog();
								}
							}, 2000);
						}
					});
				}

				// Any touch on the pager, or on its parent below, hides the overlay. Returning
				// false leaves the event to the view's normal handling, such as swiping.
				container.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (mBlockAdsView != null) {
							mBlockAdsView.setVisibility(View.GONE);
						}
						return false;
					}
				});

				ViewParent vp = container.getParent();
				if (vp != null) {
					ViewGroup parent = (ViewGroup) vp;
					parent.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (mBlockAdsView != null) {
								mBlockAdsView.setVisibility(View.GONE);
							}
							return false;
						}
					});
				}
				return true;
			}
		});

	}

}
