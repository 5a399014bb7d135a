/*
 * Fetches one page of theme entries over HTTP with Volley and reports the outcome to one
 * registered listener. loadLiveTheme builds the paged URL, queues a GET on the application-wide
 * request queue and parses the JSON reply into Theme objects. Exactly one of success, no more
 * themes or failure is reported per response. recycle clears the listener and cancels queued
 * requests, so later replies are dropped silently.
 */
package com.jalrilio.applock.ui.theme;

import android.content.Context;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.util.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Theme Info Data Manager
 */
public class ThemeDataManager {

    /**
     * Sent as the size parameter of every page request.
     */
    public static final int THEME_PAGE_SIZE = 10;

    public static final String APP_THEME_URL = "http://api.theme-market.example/v0/applocker/market/themes?";

    private Context mContext;

    private RequestQueue mRequestQueue;

    /**
     * Used both for log lines and as the Volley tag that recycle cancels by; since it is static,
     * every instance's requests share it.
     */
    private static final String TAG = ThemeDataManager.class.getCanonicalName();

    public ThemeDataManager(Context context) {
        mContext = context.getApplicationContext();
        // Requests go to the queue held by LockApplication, not one owned by this object.
        mRequestQueue = LockApplication.getAppContext().getRequestQueue();
    }

    private onLoadThemeListener mLoadThemeListener;

    public void setLoadThemeListener(onLoadThemeListener l) {
        mLoadThemeListener = l;
    }

    public interface onLoadThemeListener {
        void onLoadFailed();

        void onLoadSuccess(SparseArray<Theme> data);

        void onNomoreTheme();
    }

    /**
     * Returns at once; the result arrives later through the listener.
     */
    public void loadLiveTheme(int page) {
        LogWrapper.d(TAG, "loadLiveTheme, page = " + page);

        StringRequest customRequest = new StringRequest(Request.Method.GET, getThemeUrl(page), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogWrapper.d(TAG, "loadLiveTheme: response = " + response);
                JSONObject jsonObject;
                JSONArray array;
                try {
                    jsonObject = new JSONObject(response);

                    array = jsonObject.optJSONArray("items_data");
                    LogWrapper.d(TAG, "array.length() = " + (array == null ? "null" : array.length()));

                    // A reply without items_data or with an empty array is treated as the end of
                    // the list, not an error.
                    if(array == null || (array != null && array.length() <= 0)) {
                        notifyLoadNoMoreTheme();
                        return;
                    }

                    SparseArray<Theme> localThemes = new SparseArray<Theme>();
                    Theme theme;
                    JSONObject itemObject;
                    // Keys run 0..n-1 within this page whatever the page number, so the caller has
                    // to add its own offset when merging pages.
                    for (int i = 0; i < array.length(); i++) {
                        theme = new Theme();
                        itemObject = array.getJSONObject(i);
                        // optString yields an empty string for a missing key, so a theme may have
                        // empty fields; a non-object array entry throws and fails the whole page.
                        theme.title = itemObject.optString("title");
                        theme.packageName = itemObject.optString("package");
                        theme.imageUrl = itemObject.optString("img");
                        theme.downloadUrl = itemObject.optString("url");
                        localThemes.put(i, theme);
                    }
                    notifyLoadSuccess(localThemes);
                } catch (Exception e) {
                    notifyLoadFailed();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifyLoadFailed();
            }
        });

        customRequest.setTag(TAG);
        mRequestQueue.add(customRequest);
    }

    /**
     * get theme url info
     */
    private String getThemeUrl(int page) {
        // Page 2 gives the base address followed by page=2&size=10&version_code=1; the base
        // already ends with the query mark.
        StringBuffer urlBuffer = new StringBuffer();
        urlBuffer.append(APP_THEME_URL);
        urlBuffer.append("page=");
        urlBuffer.append(page);
        urlBuffer.append("&size=");
        urlBuffer.append(THEME_PAGE_SIZE);
        urlBuffer.append("&version_code=");
        urlBuffer.append(1);

        LogWrapper.d(TAG, "urlBuffer.toString() = " + urlBuffer.toString());

        return urlBuffer.toString();
    }

    /**
     * All three notify methods do nothing when no listener is set, which is what makes recycle
     * stop the callbacks.
     */
    private void notifyLoadSuccess(SparseArray<Theme> data) {
        if (mLoadThemeListener != null) {
            mLoadThemeListener.onLoadSuccess(data);
        }
    }

    private void notifyLoadNoMoreTheme() {
        if (mLoadThemeListener != null) {
            mLoadThemeListener.onNomoreTheme();
        }
    }

    private void notifyLoadFailed() {
        if (mLoadThemeListener != null) {
            mLoadThemeListener.onLoadFailed();
        }
    }

    /**
     * Clearing the listener first means any reply that is already being delivered is dropped as
     * well.
     */
    public void recycle() {
        setLoadThemeListener(null);
        if(mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }
}
