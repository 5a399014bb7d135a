/*
 * Shows a draggable floating icon in a window of its own, added through the WindowManager, and
 * keeps its position in shared preferences across restarts. A touch drag moves the window, and on
 * release it snaps to the left or right screen edge and saves x and y. A tap notifies the
 * OnShowListener, hides the icon 500 ms later through the handler, and starts a 12-hour timer that
 * posts a show request to the same handler. A broadcast receiver shows or hides the icon on two
 * app-defined actions and on connectivity changes. The constructor registers the receiver and
 * attaches the window, so destroy() is what undoes both and stops the timer.
 */
package com.jalrilio.applock.ui.widget.floatview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.StaticInnerHandlerWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Frame layout that attaches itself to the window manager while it is being built, starts hidden,
 * and listens to touches on its inflated content.
 */
public class FloatView extends FrameLayout implements View.OnTouchListener {
    
    private static final String TAG = "FloatView";
    
    /**
     * Side flags for updateImageResource: true picks the right-hand drawables.
     */
    private static final boolean FLOAT_ICON_LEFT     = false;
    private static final boolean FLOAT_ICON_RIGHT    = true;
    
    /**
     * State flags for updateImageResource: true picks the pressed drawable.
     */
    private static final boolean FLOAT_ICON_NORMAL   = false;
    private static final boolean FLOAT_ICON_PRESSED  = true;
    private Context mContext;
    private WindowManager mWindowManager;
    //Last position when movement, which is in the range 0 and  Screen.Width or 0 and Screen.Height
    private WindowManager.LayoutParams mWmParams;
    
    /**
     * Root of the inflated layout; it carries both the touch listener and the click listener.
     */
    private View mRootFloatView;
    /**
     * Turns show and hide requests into delayed messages, and handleMessage acts only when the
     * current visibility differs from the one requested.
     */
    private static class FloatViewHandler extends StaticInnerHandlerWrapper<FloatView> {
        private static final int UPDATE_DELAYED_TIME = 500;
        private final int HANDLER_TYPE_HIDE_FLOAT_ICON = 1;
        private final int HANDLER_TYPE_SHOW_FLOAT_ICON = 2;
        private FloatView mFloatView;
        
        public FloatViewHandler(FloatView outerInstance) {
            super(outerInstance);
            mFloatView = outerInstance;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
            case HANDLER_TYPE_HIDE_FLOAT_ICON:
                if(mFloatView != null && mFloatView.getVisibility() == View.VISIBLE) {
                    mFloatView.hide();
                }
                break;
            case HANDLER_TYPE_SHOW_FLOAT_ICON:
                if(mFloatView != null && mFloatView.getVisibility() != View.VISIBLE) {
                    mFloatView.show();
                }
                break;
            default:
                break;
            }
        }
        
        /**
         * Each call queues a new message without removing earlier ones, so a pending hide and a
         * later show both run, each 500 ms after its own call.
         */
        public void updateFloatViewVisible(boolean show) {
            sendMessageDelayed(obtainMessage(show ? 
                    HANDLER_TYPE_SHOW_FLOAT_ICON : HANDLER_TYPE_HIDE_FLOAT_ICON), 
                    UPDATE_DELAYED_TIME);
        }
    }
    
    
    //Latest float to record the view of the position, to facilitate the restoration of location the next time
    private BasedSharedPref mBasedSharedPref;
    
    private FrameLayout mFloatIconLayout;
    private ImageView   mFloatIconImg;
    
    /**
     * Built during field initialisation, before init runs. destroy() sets it to null, which is why
     * the click listener and the timer task check it first.
     */
    private FloatViewHandler mFloatViewHandler = new FloatViewHandler(this);
    /**
     * Created at the end of init. The reshow task runs on this timer's thread and only posts to
     * the handler, so the view itself is changed inside handleMessage.
     */
    private Timer mTimer;
    /**
     * True from scheduling until the reshow task runs; only used in the receiver's log line.
     */
    private boolean mIsRunTimerTask;
    //Whether to the right side of the screen
    private boolean mIsRight;
    /**
     * The pending reshow task; each tap replaces it.
     */
    private TimerTask mTimerTask;
    
    /**
     * Screen size in pixels, refreshed in onConfigurationChanged; half the width is the snapping
     * threshold.
     */
    private int mScreenHeight;
    private int mScreenWidth;
    
    /**
     * Finger offset inside the view at ACTION_DOWN, taken from getX/getY, so that subtracting it
     * from raw screen coordinates keeps the same point of the icon under the finger.
     */
    private float mTouchStartX;
    private float mTouchStartY;
    
    /**
     * Set once a move passes 3 px; onTouch returns it.
     */
    private boolean mIsDragging;
    
    /**
     * Used by the receiver to test whether mobile or Wi-Fi is connected.
     */
    private ConnectivityManager mConnectivityManager;
    
    private OnShowListener mOnShowListener;
    public FloatView(Context context) {
        super(context);
        init(context);
    }
    
    /**
     * Registers the receiver first, then reads the screen size and builds the window parameters.
     * It restores the saved position, adds the content to this frame, attaches the window, and
     * hides the icon.
     */
    private void init(Context context) {
        mContext = context;
        registerUsedReceiver();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        
        mBasedSharedPref = BasedSharedPref.getInstance(mContext);
        
        mConnectivityManager = 
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        final DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        mWmParams = new  WindowManager.LayoutParams();
        //TYPE_TOAST from KitKat on, TYPE_PHONE before
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWmParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            mWmParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        
        //Set the pixel format
        mWmParams.format = PixelFormat.RGBA_8888;
        
        // Not focusable, so key input keeps going to the windows below.
        mWmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        // x and y are relative to the top-left corner
        mWmParams.gravity = Gravity.LEFT | Gravity.TOP;
        mScreenHeight = mWindowManager.getDefaultDisplay().getHeight();
        
        // Defaults are the left edge and half the screen height, for example y = 960 on a 1920 px
        // screen. The keys differ in case, "x" against "Y", and must match the ones written in
        // onTouch.
        int floatViewParamsX = mBasedSharedPref.getIntPref("float_view_params_x", 0);
        int floatViewParamsY = mBasedSharedPref.getIntPref("float_view_params_Y", 
                mScreenHeight / 2);

        mWmParams.x = floatViewParamsX;
        mWmParams.y = floatViewParamsY;
        // Release always snaps x to 0 or to the screen width, so any saved x above 0 means the
        // icon sat on the right.
        mIsRight = floatViewParamsX > 0;
        mWmParams.width  = LayoutParams.WRAP_CONTENT;
        mWmParams.height = LayoutParams.WRAP_CONTENT;
        // Content goes into this frame before the window is attached, so the first layout already
        // holds the icon.
        addView(createView(mContext));
        mWindowManager.addView(this, mWmParams);
        
        mTimer = new Timer();
        // The window stays attached but GONE until show() is called.
        hide();
    }
    
    private View createView(Context context) {
        LogWrapper.d(TAG, "createView");
        
        LayoutInflater facotry = LayoutInflater.from(context);
        mRootFloatView = facotry.inflate(ResourceUtil.getLayoutId(context, 
                "widget_float_view"), null);
        
        mFloatIconLayout = (FrameLayout) mRootFloatView.findViewById
                (ResourceUtil.getId(context, "layout_float_icon"));
        mFloatIconImg = (ImageView) mRootFloatView.findViewById(
                ResourceUtil.getId(context, "float_view_icon_img"));
        
        // Initial side follows the restored x, by the same rule as mIsRight.
        updateImageResource(mWmParams.x > 0, FLOAT_ICON_NORMAL);
        
        mRootFloatView.setOnTouchListener(this);
        // A tap notifies the listener, queues a hide for 500 ms later, and restarts the 12-hour
        // reshow countdown.
        mRootFloatView.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                
                if(mOnShowListener != null) {
                    mOnShowListener.onShow();
                }
                if(mFloatViewHandler != null) {
                    mFloatViewHandler.updateFloatViewVisible(false);
                }
                timerForShow();
            }
        });
        // Measures the root at its natural size, with no constraints on either axis.
        mRootFloatView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return mRootFloatView;
    }
    
    public boolean isOnShow() {
        return getVisibility() == View.VISIBLE;
    }
    
    /**
     * Restores full opacity and pushes the parameters. hide() changes only visibility and leaves
     * the window attached.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
            mWmParams.alpha = 1.0f;
            mWindowManager.updateViewLayout(this, mWmParams);
        }
    }
    
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            setVisibility(View.GONE);
        }
    }
    
    /**
     * Order matters here: the window and the receiver go first, then the task is cancelled before
     * its timer. Clearing the handler makes any reshow task that still fires a no-op.
     */
    public void destroy() {
        hide();
        removeFloatView();
        unregisterUsedReceiver();
        removeTimerTask();
        removeTimer();
        mFloatViewHandler = null;
    }
    
    /**
     * Exceptions from removal, such as a view that is not attached, are printed and ignored.
     */
    private void removeFloatView() {
        try {
            mWindowManager.removeView(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * remove the timer task after re-setting.
     */
    private void removeTimerTask() {
        if(mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }
    
    /**
     * 
     * destroy the object of Timer after the methods called removeTimerTask().
     */
    private void removeTimer() {
        if(mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
    
    /**
     * Cancels the previous task so only the latest tap's countdown counts. A cancelled TimerTask
     * cannot be scheduled again, so a new one is built each time.
     */
    private void timerForShow() {
        if(mTimerTask != null) {
            try {
                mTimerTask.cancel();
                mTimerTask = null;
            } catch (Exception e) {
                LogWrapper.d(TAG, e.getStackTrace());
            }
        }
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                mIsRunTimerTask = false;
                if(mFloatViewHandler != null) {
                    mFloatViewHandler.updateFloatViewVisible(true);
                }
            }
        };
        // Delay is 12 × 60 × 60 × 1000 = 43,200,000 ms, which is 12 hours.
        mTimer.schedule(mTimerTask, 12 * 60 * 60 * 1000);
        mIsRunTimerTask = true;
    }
    
    /**
     * Picks one of four drawables by name through ResourceUtil. It does nothing until createView
     * has found the image view.
     */
    private void updateImageResource(boolean isRight, boolean state) {
        if(mFloatIconImg != null) {
            mFloatIconImg.setImageResource(ResourceUtil.getDrawableId(mContext, isRight ? 
                    (state ? "ic_hot_word_right_pressed" : "ic_hot_word_right_normal") :
                         (state ? "ic_hot_word_left_pressed" : "ic_hot_word_left_normal")));
        }
    }
    
    public void setOnShowListener(OnShowListener listener) {
        mOnShowListener = listener;
    }
    
    public interface OnShowListener {
        public void onShow();
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        
        // Every event, including UP, first shows the pressed icon, with the side judged from the
        // current x. On a 1080 px screen, x = 600 is past 540, so the right-hand image is used.
        updateImageResource(mWmParams.x > mScreenWidth / 2, FLOAT_ICON_PRESSED);
        
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: //Press button
                mTouchStartX =  event.getX();
                mTouchStartY =  event.getY();
                mIsDragging = false;
            
                mWmParams.alpha = 1.0f;
                mWindowManager.updateViewLayout(this, mWmParams);
            break;
            case MotionEvent.ACTION_MOVE: //Move
                float mMoveStartX = event.getX();
                float mMoveStartY = event.getY();
                
                // If the moving distance of greater than 3, that is considered dragging occurred.
                if(Math.abs(mTouchStartX - mMoveStartX) > 3
                        || Math.abs(mTouchStartY - mMoveStartY) > 3) {
                    mIsDragging = true;
                    
                    // The window only moves when the finger is more than 3 px from the start
                    // offset on either axis.
                    mWmParams.x = (int) (x - mTouchStartX);
                    mWmParams.y = (int) (y - mTouchStartY);
                    
                    mWindowManager.updateViewLayout(this, mWmParams);
                }
            break;
            case MotionEvent.ACTION_UP:    //Release
            case MotionEvent.ACTION_CANCEL:
                // Snap on release. On a 1080 px screen, x = 700 becomes 1080 on the right, and x =
                // 300 becomes 0 on the left.
                if(mWmParams.x >= mScreenWidth / 2) {
                    mWmParams.x = mScreenWidth;
                    mIsRight    = true;
                } else if(mWmParams.x < mScreenWidth / 2) {
                    mIsRight    = false;
                    mWmParams.x = 0;
                }
                
                updateImageResource(mIsRight, FLOAT_ICON_NORMAL);
                
                mWindowManager.updateViewLayout(this, mWmParams);
                // Saved under the same keys that init reads, so the next start restores this spot.
                mBasedSharedPref.putIntPref("float_view_params_x", mWmParams.x);
                mBasedSharedPref.putIntPref("float_view_params_Y", mWmParams.y);
                // Offsets are reset so the next gesture starts from a fresh ACTION_DOWN.
                mTouchStartY = 0;
                mTouchStartX = 0;
            break;
            default:
               break;
        }
        // Returning false lets the click listener still receive taps; a drag is consumed.
        return mIsDragging;
    }
    
    /**
     * Re-reads the screen size for the new orientation. A right-docked icon is pinned to the new
     * width, while a left one keeps its x. y is always kept, even if it is beyond the new height.
     * Both orientations are handled the same way, and any other value leaves the parameters
     * unchanged before the layout update.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        final DisplayMetrics dm = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        mScreenWidth  = dm.widthPixels;
        mScreenHeight = dm.heightPixels;

        int oldLeft = mWmParams.x;
        int oldTop  = mWmParams.y;
        
        switch(newConfig.orientation) {
        case Configuration.ORIENTATION_LANDSCAPE:       //The landscape
            if (mIsRight) {
                mWmParams.x = mScreenWidth;
                mWmParams.y = oldTop;
            } else {
                mWmParams.x = oldLeft;
                mWmParams.y = oldTop;
            }
            break;
        case Configuration.ORIENTATION_PORTRAIT:       //Portrait
            if (mIsRight) {
                mWmParams.x = mScreenWidth;
                mWmParams.y = oldTop;
            } else {
                mWmParams.x = oldLeft;
                mWmParams.y = oldTop;
            }
            break;
        default:
            break;
        }
        mWindowManager.updateViewLayout(this, mWmParams);
    }
    
    /**
     * Two app-defined actions plus the system connectivity change. The registration lasts until
     * destroy() unregisters it.
     */
    private void registerUsedReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_show_float_icon");
        intentFilter.addAction("action_close_float_icon");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        mContext.registerReceiver(mShowFloatIconReceiver, intentFilter);
    }
    
    /**
     * Exceptions, such as a receiver that was never registered, are printed and ignored.
     */
    private void unregisterUsedReceiver() {
        try {
            if(mShowFloatIconReceiver != null) {
                mContext.unregisterReceiver(mShowFloatIconReceiver);  
            }   
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the float-window preference and both network states on every broadcast, then maps the
     * action to a number from 0 to 2.
     */
    private BroadcastReceiver mShowFloatIconReceiver = new BroadcastReceiver() {
        
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            int actionType = -1;
            
            LogWrapper.d(TAG, "action = " + action + ", mIsRunTimerTask = " + mIsRunTimerTask);
            
            AppLockerPreference appLockerPreference = new AppLockerPreference
                    (LockApplication.getAppContext());
            boolean isShowFloatWindow = appLockerPreference.showFloatWindow();
            
            LogWrapper.d(TAG, "isShowFloatWindow = " + isShowFloatWindow);
            
            NetworkInfo mobNetInfo = null;
            NetworkInfo wifiNetInfo = null;
            
            if(mConnectivityManager != null) {
                mobNetInfo  = mConnectivityManager.getNetworkInfo(
                                ConnectivityManager.TYPE_MOBILE);
                wifiNetInfo = mConnectivityManager.getNetworkInfo(
                                ConnectivityManager.TYPE_WIFI);
            }
            // An unknown action keeps -1, and the second switch then does nothing.
            switch(action) {
            case "action_show_float_icon":
                actionType = 0;
                break;
            case "action_close_float_icon":
                actionType = 1;
                break;
            case "android.net.conn.CONNECTIVITY_CHANGE":
                actionType = 2;
                break;
            default:
                break;
            }
            switch(actionType) {
            // The show action needs mobile or Wi-Fi to be connected but does not check the
            // preference.
            case 0:
                if((mobNetInfo != null && mobNetInfo.isConnected()) ||
                   (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    show();
                }
                break;
            case 1:
                // The close action cancels any pending reshow before hiding, so the timer cannot
                // bring the icon back.
                removeTimerTask();
                hide();
                break;
            case 2:
                // On a connectivity change the icon shows only if a network is connected and the
                // preference allows it, and it hides when neither network is connected.
                if((mobNetInfo != null && mobNetInfo.isConnected()) ||
                   (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                    if (isShowFloatWindow) {
                        show();
                    }
                } else {
                    hide();
                }
            default:
                break;
            }
        }
    };
}
