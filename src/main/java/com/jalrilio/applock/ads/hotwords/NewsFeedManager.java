/*
 * Ties the app-wide Volley queue to one hot-word listener. refreHotWord registers a single
 * queue-wide finish listener on its first call and then starts a load. Each finished request whose
 * URL contains "hotwords" triggers a check of the shared hot-word holder. recycle detaches both
 * listeners, so a later refreHotWord registers on the queue anew and needs setLoadHotWordListener
 * again to be heard.
 */
package com.jalrilio.applock.ads.hotwords;

import android.content.Context;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.ads.lockscreen.HotWordEntry;
import com.jalrilio.applock.ads.lockscreen.HotWordInfo;

/**
 * Refreshes the hot words for the float curtain. HotWordEntry loads them into
 * LockApplication.sBaseHotWord; each time such a request has finished (on the main thread), the
 * listener hears HotWordEntry.LOAD_SUCCESS (200) if words are held, else LOAD_FAILURE_JSON_NULL.
 */
public class NewsFeedManager {

    public interface OnHotWordLoadListener {
        void onHotWordLoadFinished(int code);
    }

    private OnHotWordLoadListener mLoadHotWordListener;

    /**
     * Kept so that recycle can remove this exact instance; null means nothing is registered on the
     * queue. It hears every request of the shared queue, hence the URL filter inside.
     */
    private RequestQueue.RequestFinishedListener<Object> mFinishedListener;

    public static NewsFeedManager newInstance() {
        return new NewsFeedManager();
    }

    public void setLoadHotWordListener(OnHotWordLoadListener listener) {
        mLoadHotWordListener = listener;
    }

    public void refreHotWord(Context context) {
        // Registering only once stops repeated refreshes from stacking listeners, which would
        // notify the caller several times per request.
        if (mFinishedListener == null) {
            mFinishedListener = new RequestQueue.RequestFinishedListener<Object>() {
                @Override
                public void onRequestFinished(Request<Object> request) {
                    // HotWordEntry's requests go to the hot-word host.
                    if (request.getUrl().contains("hotwords")) {
                        notifyLoadFinished();
                    }
                }
            };
            LockApplication.getAppContext().getRequestQueue().addRequestFinishedListener(mFinishedListener);
        }
        new HotWordEntry(context).loadOnlineHotwords();
    }

    private void notifyLoadFinished() {
        // The code is taken from the shared holder, not from the finished request, so a null
        // holder and a null list both give the failure code.
        SparseArray<HotWordInfo> words = LockApplication.sBaseHotWord == null ? null
                : LockApplication.sBaseHotWord.getHotWordList();
        if (mLoadHotWordListener != null) {
            mLoadHotWordListener.onHotWordLoadFinished(words != null && words.size() > 0
                    ? HotWordEntry.LOAD_SUCCESS : HotWordEntry.LOAD_FAILURE_JSON_NULL);
        }
    }

    public void recycle() {
        // After this, a finish that is still pending reaches no listener.
        mLoadHotWordListener = null;
        if (mFinishedListener != null) {
            LockApplication.getAppContext().getRequestQueue().removeRequestFinishedListener(mFinishedListener);
            mFinishedListener = null;
        }
    }
}
