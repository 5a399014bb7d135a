/*
 * Singleton that fetches a banner list as JSON with Volley and keeps it in memory. loadBannerTheme
 * queues a GET on the application's request queue; a response with a non-empty elements array
 * replaces the list returned by getList with parsed BannerItem objects and tells the registered
 * listener of success. A parse error or network error reports failure instead. getNoNetworkList
 * builds a separate list of placeholder items.
 */
package com.jalrilio.applock.ui.banner;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.util.LogWrapper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BannerDataManager {

    private static final String TAG = "BannerDataManager";
    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance.
     */
    private static volatile BannerDataManager sInstance = null;

    private ArrayList<BannerItem> mBannerArray = new ArrayList<BannerItem>();
    private ArrayList<BannerItem> mBannerNoNetworkArray = new ArrayList<BannerItem>();
    private static final String BANNER_THEME_URL = "https://api.themes.example/v0/applock/market/banner?campaign=us";
    private static final String BASE_THEME_URL = "https://api.themes.example";

    /**
     * Only one listener is kept; a new call replaces it, and null is allowed because both notify
     * methods check it.
     */
    private onLoadBannerThemeListener mLoadBannerThemeListener;

    public static BannerDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BannerDataManager.class) {
                if (sInstance == null) {
                    sInstance = new BannerDataManager();
                }
            }
        }
        return sInstance;
    }

    public void setLoadThemeListener(onLoadBannerThemeListener lis) {
        this.mLoadBannerThemeListener = lis;
    }

    /**
     * Returns the live list rather than a copy; its contents change when a later load succeeds.
     */
    public ArrayList<BannerItem> getList() {
        return mBannerArray;
    }

    public ArrayList<BannerItem> getNoNetworkList() {
        // Rebuilt on each call; the same item object fills all three slots, so a change to one
        // entry shows in all three.
        mBannerNoNetworkArray.clear();
        BannerItem bannerItem = new BannerItem();
        bannerItem.title = "No Network";
        mBannerNoNetworkArray.add(bannerItem);
        mBannerNoNetworkArray.add(bannerItem);
        mBannerNoNetworkArray.add(bannerItem);
        return mBannerNoNetworkArray;
    }

    public void loadBannerTheme() {

        StringRequest stringRequest = new StringRequest(Request.Method.GET, BANNER_THEME_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogWrapper.d(TAG, "ranking response = " + s);

                        JSONObject jsonobject = null;
                        try {
                            jsonobject = new JSONObject(s);
                            JSONArray array = jsonobject.optJSONArray("elements");
                            LogWrapper.d(TAG, "array.length() = " + (array != null ? array.length() : 0));
                            // A missing or empty array leaves the old list in place and fires no
                            // callback at all.
                            if (array != null && array.length() > 0) {
                                // Cleared before parsing, so if element 2 throws, the list keeps
                                // elements 0 and 1 and failure is reported.
                                mBannerArray.clear();
                                for (int i = 0; i < array.length(); i++) {
                                    BannerItem postBean = new BannerItem();
                                    JSONObject jsonobject1 = array.getJSONObject(i);
                                    postBean.title = jsonobject1.optString("title");
                                    postBean.packageName = jsonobject1.optString("packageName");
                                    postBean.imgUrl = jsonobject1.optString("banner_link");
                                    postBean.appUrl = jsonobject1.optString("app_link");
                                    mBannerArray.add(postBean);
                                }
                                notifyLoadSuccess();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyLoadFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        notifyLoadFailed();
                    }
                }
        );
        // Tagging with the application context lets the queue cancel these requests together with
        // cancelAll on that tag.
        stringRequest.setTag(LockApplication.getAppContext());
        LockApplication.getAppContext().getRequestQueue().add(stringRequest);
    }

    private void notifyLoadSuccess() {
        if (mLoadBannerThemeListener != null) {
            mLoadBannerThemeListener.onLoadSuccess();
        }
    }

    private void notifyLoadFailed() {
        if (mLoadBannerThemeListener != null) {
            mLoadBannerThemeListener.onLoadFailed();
        }
    }

    /**
     * Both callbacks come from the response handlers in loadBannerTheme.
     */
    public interface onLoadBannerThemeListener {
        public void onLoadSuccess();

        public void onLoadFailed();
    }
}
