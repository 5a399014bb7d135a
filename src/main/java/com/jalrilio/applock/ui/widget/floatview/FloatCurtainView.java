/*
 * Full-screen overlay window that shows a hot-word search panel over other apps, with a tappable
 * mask behind it. The constructor adds the view to the WindowManager and leaves it GONE. show()
 * makes it visible, animates the panel in, registers a receiver and refreshes hot words from
 * NewsFeedManager, whose load callback fills HotWordsAdapter. hide() runs a shrink animation and
 * then queues a delayed message on MyHandler, while screen-off and Back or Menu queue that message
 * directly; the handler then sets the view GONE. show() checks mHideAnimSet and that queued
 * message to cancel a hide in progress.
 */
package com.jalrilio.applock.ui.widget.floatview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ads.hotwords.NewsFeedManager;
import com.jalrilio.applock.ads.lockscreen.HotWordsAdapter;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.StaticInnerHandlerWrapper;

/**
 * Receives hot-word load results from NewsFeedManager and news-open events from HotWordsAdapter; a
 * successful load reveals the panel and an opened news item hides the overlay.
 */
public class FloatCurtainView extends FrameLayout implements NewsFeedManager.OnHotWordLoadListener,
        HotWordsAdapter.OnOpenNewsListener {
    private static final String TAG = "FloatCurtainView";

    private Context mContext;

    private LayoutInflater mInflater;

    private BasedSharedPref mBasedSp;

    private NewsFeedManager mNewsFeedManager;

    private WindowManager.LayoutParams mWmParams;

    private WindowManager mWindowManager;

    private LinearLayout mFloatCurtainLayout;

    private View mRootFloatCurtainView;

    private RelativeLayout mMaskLayout;

    private boolean mHasHotWord;

    private int mScreenWidth;

    private int mScreenHeight;

    private boolean mIsFloatCurtain = true;

    private HotWordsAdapter mHotWordAdapter;

    private String mSearchUrl;

    /**
     * Non-null only while a hide animation runs: hideAnim sets it, and either that animation's end
     * listener or show() clears it.
     */
    private AnimatorSet mHideAnimSet;

    /**
     * Posted on the panel after a successful hot-word load and removed on detach, so a pending
     * reveal does not run after the view leaves the window.
     */
    private final Runnable mShowLayoutRunnable = new Runnable() {
        public void run() {
            mFloatCurtainLayout.setVisibility(VISIBLE);
        }
    };

    public FloatCurtainView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Order matters here: the search URL must be read before the view is built, because the
     * hot-word adapter receives it at construction.
     */
    @SuppressWarnings("ResourceType")
    private void init(Context context) {
        mContext = context;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        // Setup the window that we are going to use
        mWmParams = new WindowManager.LayoutParams();
        // From Android M on, the phone window type is used only when overlay permission is
        // granted, otherwise the toast type; KitKat up to M always uses toast, and older releases
        // use phone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(mContext)) {
                mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
            } else {
                mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        mWmParams.format = PixelFormat.RGBA_8888;
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        // A top-left origin with zero offsets plus MATCH_PARENT in both directions makes the
        // overlay cover the whole display.
        mWmParams.x = 0;
        mWmParams.y = 0;
        // Setup the window's dimen
        mWmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mWmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // init data
        mInflater = LayoutInflater.from(mContext);
        mBasedSp = BasedSharedPref.getInstance(mContext);
        mSearchUrl = mBasedSp.getStringPref("search_url",
        "http://www.searchthis.com/web?mgct=sb&o=B10021&q=%s");
        // init view
        addView(createFloatCurtainView(mContext));
        // The view is added to the window only here; show and hide then only change visibility,
        // and destroy() removes it.
        mWindowManager.addView(this, mWmParams);
        // mHotWordAdapter is assigned inside createFloatCurtainView, so this call has to follow
        // the addView above.
        mHotWordAdapter.setOnShowListener(this);
        setVisibility(GONE);
    }
    private View createFloatCurtainView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated without a parent, so the layout's root view gets no parent layout params from
        // the inflater.
        mRootFloatCurtainView = inflater.inflate(ResourceUtil.getLayoutId(context, "widget_float_curtain"), null);
        mFloatCurtainLayout = (LinearLayout) mRootFloatCurtainView
                .findViewById(ResourceUtil.getId(context, "float_curtain_layout"));
        // init hotword
        initHotWordView();
        mMaskLayout = (RelativeLayout) mRootFloatCurtainView.findViewById(ResourceUtil.getId(context,
                "float_curtain_mask"));
        // Tapping the mask outside the panel closes the keyboard, hides the mask at once and
        // starts the animated hide.
        mMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeInputMethod();
                mMaskLayout.setVisibility(View.GONE);
                hide();
            }
        });

        // UNSPECIFIED in both directions measures the root at its natural content size.
        mRootFloatCurtainView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mRootFloatCurtainView;
    }

    private void initHotWordView() {
        LogWrapper.d(TAG, "initHotWordView");
        mNewsFeedManager = NewsFeedManager.newInstance();
        mNewsFeedManager.setLoadHotWordListener(this);
        // Starts an asynchronous load; the result comes back through onHotWordLoadFinished.
        mNewsFeedManager.refreHotWord(mContext);
        View hotWordView = getItemView(R.layout.hot_word_search_item);
        int itemViewCound = 0;
        if (hotWordView != null) {
            mHotWordAdapter = new HotWordsAdapter(mContext, hotWordView, mSearchUrl, mIsFloatCurtain);
            // Index 0 puts the search item first in the panel layout.
            mHotWordAdapter.setType(2);
            addItemToLayout(hotWordView, itemViewCound);
        }
    }

    private View getItemView(int itemResId) {
        return mInflater.inflate(itemResId, null);
    }

    private void addItemToLayout(View itemView, int index) {
        LogWrapper.d(TAG, "addItemToLayout");
        // Replaces the child at the given index rather than inserting beside it: with index 0 and
        // one existing child, that child is removed and the new item takes its place.
        if (mFloatCurtainLayout.getChildAt(index) != null) {
            mFloatCurtainLayout.removeViewAt(index);
        }
        if (null != itemView) {
            mFloatCurtainLayout.addView(itemView, index);
        }
    }

    public void refreHotWord() {
        if (mNewsFeedManager != null) {
            mNewsFeedManager.refreHotWord(mContext);
        }
    }

    @Override
    public void onHotWordLoadFinished(int code) {
        LogWrapper.d(TAG, "onHotWordLoadFinished");
        // Any code other than 200 leaves the adapter and panel visibility unchanged.
        if (code == 200) {
            mHasHotWord = true;
            mHotWordAdapter.notifyDatasetChanged(LockApplication.sBaseHotWord);
            // Posting moves the visibility change onto the panel's message queue instead of
            // running it on the thread that delivered the callback.
            mFloatCurtainLayout.post(mShowLayoutRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mFloatCurtainLayout.removeCallbacks(mShowLayoutRunnable);
        if (mNewsFeedManager != null) {
            mNewsFeedManager.recycle();
        }
    }

    private void showAnim(final View targetView) {
        // Scales and fades the target from nothing to full size over 450 ms, and the overshoot
        // interpolator pushes the scale briefly past 1 before it settles.
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 0, 1);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 0, 1);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Visibility is restored at the start because a previous hide leaves the panel
                // INVISIBLE.
                targetView.setVisibility(VISIBLE);
            }
        });
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setInterpolator(new OvershootInterpolator());
        animSetXY.setDuration(450);

        animSetXY.playTogether(animX, animY, animAlpha);
        animSetXY.start();
    }

    /**
     * Shrinks and fades the target over 200 ms. The alpha animator's end listener then hides it
     * and queues the handler message that sets the whole overlay GONE 100 ms later.
     */
    private void hideAnim(final View targetView) {
        // Create the animation object
        ObjectAnimator animX = ObjectAnimator.ofFloat(targetView, "scaleX", 1f, 0f);
        ObjectAnimator animY = ObjectAnimator.ofFloat(targetView, "scaleY", 1f, 0f);
        ObjectAnimator animAlpha = ObjectAnimator.ofFloat(targetView, "alpha", 1f, 0f);
        animAlpha.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // show() clears mHideAnimSet when it takes over, so this hide no longer applies.
                if (mHideAnimSet == null) {
                    return;
                }
                mHideAnimSet = null;
                if (targetView != null)
                    targetView.setVisibility(INVISIBLE);
                // The handler is null after destroy(), so it is recreated before use.
                if (mHandler == null) {
                    mHandler = new MyHandler(FloatCurtainView.this);
                }
                mHandler.updateVisible(false);
            }
        });
        // Set the animation properties
        AnimatorSet animSetXY = new AnimatorSet();
        animSetXY.setDuration(200);
        animSetXY.playTogether(animX, animY, animAlpha);

        // Recorded before start so that show() can see and cancel a hide that is still running.
        mHideAnimSet = animSetXY;
        animSetXY.start();
    }

    private void registerUsedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // Both actions are handled in mHomeKeyEventReceiver.
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        mContext.registerReceiver(mHomeKeyEventReceiver, intentFilter);
    }

    private void unregisterUsedReceiver() {
        // hide() and hideOnAnim() each unregister, so the second call can target a receiver that
        // is no longer registered; Android then throws IllegalArgumentException, which is caught
        // and printed here.
        try {
            if (mHomeKeyEventReceiver != null) {
                mContext.unregisterReceiver(mHomeKeyEventReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The receiver is registered even when the view is already visible. Everything else runs only
     * on a transition to visible, including one that cancels a pending hide.
     */
    public void show() {
        registerUsedReceiver();
        // Computed before the cancel below. A view that is mid-hide still reports VISIBLE, so
        // without this flag the check further down would skip the show animation and leave the
        // panel shrunk or hidden.
        boolean hidePending = mHideAnimSet != null
                || (mHandler != null && mHandler.hasMessages(MyHandler.UPDATE_FLOAT_CURTAIN_VISIBLE));
        if (mHideAnimSet != null) {
            AnimatorSet hideAnimSet = mHideAnimSet;
            mHideAnimSet = null;
            // The field is cleared before cancel() because cancelling fires onAnimationEnd, and
            // the listener returns early only when it sees null.
            hideAnimSet.cancel();
        }
        if (mHandler != null) {
            mHandler.removeMessages(MyHandler.UPDATE_FLOAT_CURTAIN_VISIBLE);
        }
        if (getVisibility() != VISIBLE || hidePending) {
            setVisibility(VISIBLE);
            if (mMaskLayout != null)
                mMaskLayout.setVisibility(VISIBLE);
            showAnim(mFloatCurtainLayout);
            /**
             * Track the show event.
             */
            AdjustEvent event = new AdjustEvent("ADJUST_EVENT_TOKEN");
            Adjust.trackEvent(event);
            refreHotWord();
            // Restores full window alpha and pushes the params to the WindowManager.
            mWmParams.alpha = 1.0f;
            mWindowManager.updateViewLayout(this, mWmParams);
        }
    }

    /**
     * The receiver is unregistered as soon as the animation starts, not when it finishes.
     */
    private void hide() {
        hideAnim(mFloatCurtainLayout);
        unregisterUsedReceiver();
    }

    /**
     * Called only from MyHandler after its 100 ms delay; it skips any animation and removes the
     * whole overlay from view.
     */
    private void hideOnAnim() {
        setVisibility(GONE);
        unregisterUsedReceiver();
    }

    public void destroy() {
        setVisibility(GONE);
        unregisterUsedReceiver();
        removeFloatView();
        // Later hide paths create a new handler when they find this null.
        mHandler = null;
    }

    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Field initializers run before the constructor body, so this handler already exists when init
     * runs.
     */
    private MyHandler mHandler = new MyHandler(this);

    private static class MyHandler extends StaticInnerHandlerWrapper<FloatCurtainView> {

        /**
         * Every delayed hide waits 100 ms; show() removes pending messages by their code of 1.
         */
        private final static int CONNECT_DELAYED_TIME = 100;
        private final static int UPDATE_FLOAT_CURTAIN_VISIBLE = 1;
        private boolean isVisible;
        private FloatCurtainView mFloatCurtainView;

        public MyHandler(FloatCurtainView outerInstance) {
            super(outerInstance);
            mFloatCurtainView = outerInstance;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case UPDATE_FLOAT_CURTAIN_VISIBLE:
                // Duplicate messages are harmless: after the first one sets the view GONE, the
                // others fail this check.
                if (null != mFloatCurtainView && mFloatCurtainView.getVisibility() == VISIBLE) {
                    mFloatCurtainView.hideOnAnim();
                }
                break;
            }
        }

        public void updateVisible(boolean visible) {
            this.isVisible = visible;
            // Each call queues another message, so several calls in a row can leave several
            // messages pending.
            sendMessageDelayed(obtainMessage(UPDATE_FLOAT_CURTAIN_VISIBLE), CONNECT_DELAYED_TIME);
        }
    }

    /**
     * Screen-off queues the delayed GONE without animation, and a close-system-dialogs broadcast
     * whose reason is "homekey" runs the animated hide; other reasons are ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                if (getVisibility() == VISIBLE) {
                    if (mHandler == null) {
                        mHandler = new MyHandler(FloatCurtainView.this);
                    }
                    mHandler.updateVisible(false);
                }
                break;
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    hide();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Hides the soft keyboard only while an input method is active, then broadcasts a news action
     * with extra value 1 whether or not the keyboard was open.
     */
    private void closeInputMethod() {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && mFloatCurtainLayout != null) {
            imm.hideSoftInputFromWindow(mFloatCurtainLayout.getWindowToken(), 0);
        }
        Intent intent = new Intent("APPLOCK_ACTION_NEWS");
        intent.putExtra("EXTRA_ACTION_NEWS", 1);
        mContext.sendBroadcast(intent);
    }

    /**
     * Back or Menu while visible queues the delayed GONE without animation. A single press
     * delivers both down and up events, so two messages may be queued, and the event is still
     * passed on to super.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:
        case KeyEvent.KEYCODE_MENU:
            if (getVisibility() == View.VISIBLE) {
                if (mHandler == null) {
                    mHandler = new MyHandler(FloatCurtainView.this);
                }
                mHandler.updateVisible(false);
            }
            break;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onOpenNews() {
        hide();
    }
}
