/*
 * Fetches lists of wallpaper metadata over HTTP through a Volley request queue and reports the
 * outcome to a single registered listener. Two entry points exist: one fetches a numbered page,
 * the other fetches a shuffled set. Both parse the same JSON shape into a SparseArray of WallPaper
 * objects and end in exactly one of three listener callbacks: success, no more wallpapers, or
 * failure. Every request is tagged with TAG so recycle() can cancel the pending ones after
 * detaching the listener.
 */
package com.jalrilio.applock.manager;

import android.content.Context;
import android.util.SparseArray;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.cache.BitmapLruCache;
import com.jalrilio.applock.model.WallPaper;
import com.jalrilio.applock.network.request.CustomStringRequest;
import com.jalrilio.applock.util.DeviceUtils;
import com.jalrilio.applock.util.LogWrapper;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperManager {

	private static final String TAG = WallpaperManager.class
			.getCanonicalName();

	/**
	 * Callback contract for both load methods; each finished request triggers exactly one of these
	 * three methods.
	 */
	public interface OnLoadWallpaperListener {
		public void onLoadWallpapersSuccess(SparseArray<WallPaper> wallpapers);

		public void onNoMoreWallpapers();

		public void onLoadWallpapersFailed(Exception e);
	}

	/**
	 * Null means results are still fetched and parsed, but then dropped by the notify helpers.
	 */
	private OnLoadWallpaperListener mLoadWallpaperListener;

	private Context mContext;
	private RequestQueue mRequestQueue;
	private BitmapLruCache mBitmapCache;

	public WallpaperManager(Context context) {
		// The application context is kept so this manager does not hold a reference to the
		// caller's Context; it is only used to build URLs.
		this.mContext = context.getApplicationContext();
		mRequestQueue = LockApplication.getAppContext().getRequestQueue();

		mBitmapCache = BitmapLruCache.getInstance();
	}

	public void setLoadWallpaperListener(OnLoadWallpaperListener listener) {
		mLoadWallpaperListener = listener;
	}

	/**
	 * The page number is passed straight into the query string; paging, and deciding when to stop,
	 * is left to the caller reacting to onNoMoreWallpapers.
	 */
	public void loadWallpaper(int page) {
		CustomStringRequest customRequest = new CustomStringRequest(
				Request.Method.GET,
				getUrl(page),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray results = json.optJSONArray("results");
							// A missing "results" key, a non-array value or an empty array all
							// count as the end of the list, not as an error.
							if (results != null && results.length() > 0) {
								SparseArray<WallPaper> wallPapers = new SparseArray<WallPaper>();
								// Keys are the positions 0..n-1 in the response, so the listener
								// can iterate with keyAt or valueAt in server order.
								for (int i = 0; i < results.length(); i++) {
									WallPaper wallPaper = new WallPaper();
									JSONObject object = results.getJSONObject(i);
									// The opt* getters never throw on absent keys: a missing
									// string becomes "" and a missing download count becomes 0.
									wallPaper.title = object.optString("title");
									wallPaper.download = object.optInt("download");
									wallPaper.label = object.optString("label");
									wallPaper.imageUrl = object
											.optString("image_url");
									wallPaper.downloadRecordUrl = object
											.optString("download_record_url");
									wallPaper.clickdRecordUrl = object
											.optString("click_record_url");
									wallPapers.put(i, wallPaper);
								}
								notifyLoadSuccess(wallPapers);
							} else {
								notifyLoadNoMoreWallpaper();
							}
						} catch (Exception e) {
							notifyLoadFailed(e);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyLoadFailed(error);
					}
				});
		customRequest.setTag(TAG);
		mRequestQueue.add(customRequest);
	}

	/**
	 * Same parsing and callback flow as loadWallpaper, but the request has no page parameter, so
	 * repeated calls cannot be told apart by the listener.
	 */
	public void loadShuffleWallpaper() {
		LogWrapper.e(TAG, "load shuffle wallpaper: " + getShuffleUrl());
		StringRequest stringRequest = new StringRequest(Request.Method.GET,
				getShuffleUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							JSONArray results = json.optJSONArray("results");
							if (results != null && results.length() > 0) {
								SparseArray<WallPaper> wallPapers = new SparseArray<WallPaper>();
								for (int i = 0; i < results.length(); i++) {
									WallPaper wallPaper = new WallPaper();
									JSONObject object = results.getJSONObject(i);
									wallPaper.title = object.optString("title");
									wallPaper.download = object.optInt("download");
									wallPaper.label = object.optString("label");
									wallPaper.imageUrl = object
											.optString("image_url");
									wallPaper.downloadRecordUrl = object
											.optString("download_record_url");
									wallPaper.clickdRecordUrl = object
											.optString("click_record_url");
									wallPapers.put(i, wallPaper);
								}
								notifyLoadSuccess(wallPapers);
							} else {
								notifyLoadNoMoreWallpaper();
							}
						} catch (Exception e) {
							notifyLoadFailed(e);
						}
					}
				},

				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						notifyLoadFailed(error);
					}
				});
		stringRequest.setTag(TAG);
		mRequestQueue.add(stringRequest);
	}

	/**
	 * Empties the queue's whole response cache, not only the wallpaper entries, so later requests
	 * go to the network.
	 */
	public void requestClearCache() {
		mRequestQueue.getCache().clear();
	}

	/**
	 * Builds the query as page, size=20, device_id, campaign and version_code in that order; for
	 * example page 3 yields "page=3&size=20&device_id=<uuid>&campaign=<iso>&version_code=114"
	 * after the fixed path.
	 */
	private String getUrl(int page) {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://www.wallpaper-host.example/v1/diylocker/wallpaper/images?");
		urlBuffer.append("page=" + page);
		urlBuffer.append("&");
		urlBuffer.append("size=20");
		urlBuffer.append("&");
		urlBuffer.append("device_id=");
		urlBuffer.append(DeviceUtils.getDeviceUUID(mContext));
		urlBuffer.append("&");
		urlBuffer.append("campaign=");
		urlBuffer.append(DeviceUtils.getCountryISOCode(mContext));
		urlBuffer.append("&");
		urlBuffer.append("version_code=114");
		return urlBuffer.toString();
	}

	private String getShuffleUrl() {
		StringBuffer urlBuffer = new StringBuffer();
		urlBuffer.append("http://www.wallpaper-host.example/v1/diylocker/shuffle/wallpaper/images?");
		urlBuffer.append("size=10");
		urlBuffer.append("&");
		urlBuffer.append("device_id=");
		urlBuffer.append(DeviceUtils.getDeviceUUID(mContext));
		urlBuffer.append("&");
		urlBuffer.append("campaign=");
		urlBuffer.append(DeviceUtils.getCountryISOCode(mContext));
		urlBuffer.append("&");
		urlBuffer.append("version_code=114");
		return urlBuffer.toString();
	}

	private void notifyLoadSuccess(SparseArray<WallPaper> wallPapers) {
		if (mLoadWallpaperListener != null) {
			mLoadWallpaperListener.onLoadWallpapersSuccess(wallPapers);
		}
	}

	private void notifyLoadNoMoreWallpaper() {
		if (mLoadWallpaperListener != null) {
			mLoadWallpaperListener.onNoMoreWallpapers();
		}
	}

	private void notifyLoadFailed(Exception e) {
		if (mLoadWallpaperListener != null) {
			mLoadWallpaperListener.onLoadWallpapersFailed(e);
		}
	}

	/**
	 * The listener is cleared first so that no callback arrives during or after cancellation;
	 * because TAG is static, cancelAll also cancels requests on this queue that other instances
	 * have added.
	 */
	public void recycle() {
		setLoadWallpaperListener(null);
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(TAG);
		}
	}

}
