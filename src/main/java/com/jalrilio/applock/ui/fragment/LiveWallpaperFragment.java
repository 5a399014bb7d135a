/*
 * Shows a paged, three-column grid of wallpapers fetched as JSON through Volley, and keeps the
 * list across pauses in static fields on LockApplication. loadData queues a tagged request. Its
 * listener runs parseJson, which advances mCurrentPage on a non-empty page, and then appends the
 * parsed items to the adapter. Binding each cell calls back into onBindView, which asks for the
 * next page once the bound position nears the end of the list. mHasRequestedMore and mLoading gate
 * these requests, and onPause and onResume copy the list and the page counter to and from the
 * shared cache.
 */
package com.jalrilio.applock.ui.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.holdapter.RecyclerWallAdapter;
import com.jalrilio.applock.model.WallPaper;
import com.jalrilio.applock.ui.activity.WallpaperActivity;
import com.jalrilio.applock.ui.activity.WallpaperDetailActivity;
import com.jalrilio.applock.util.Utils;
import com.jalrilio.applock.util.ZToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveWallpaperFragment extends Fragment implements
		RecyclerWallAdapter.OnItemClickListener,
		RecyclerWallAdapter.OnGetViewListener {
	// this log TAG for this class
	private final static String TAG = "LiveWallpaperFragment";

	/**
	 * count of the wallpaper to load per page
	 */
	private static final int WALLPAPER_PER_PAGE = 24;

	/**
	 * The request tag, for cancle the request simply
	 */
	private static final String REQUEST_GET_TAG = "request_get_tag";

	private WallpaperActivity mActivity;

	private Button mTryagainBtn;

	/**
	 * The number of current page, initial value is 1
	 */
	private int mCurrentPage = 1;


	/**
	 * Whether the page data has been fully loaded, true means full loaded
	 */
	private boolean mHasRequestedMore = false;

	/**
	 * Whether a request is currently in flight
	 */
	private boolean mLoading = false;

	private View mNetworkErrorView;
	private View mCenterLoadView;

	private RecyclerView mRecyclerView;

	private RequestQueue mRequestQueue;

	private RecyclerWallAdapter mAdapter;

	public static LiveWallpaperFragment newInstance() {
        LiveWallpaperFragment fragment = new LiveWallpaperFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment must be attached to a WallpaperActivity, or this cast throws
		// ClassCastException.
		mActivity = (WallpaperActivity) getActivity();
		mRequestQueue = LockApplication.getAppContext().getRequestQueue();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_wallpaper_live, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerview_list_wallpaper);
		mTryagainBtn = (Button) view.findViewById(R.id.btn);
		mNetworkErrorView = view.findViewById(R.id.network_error);
		mCenterLoadView = view.findViewById(R.id.center_loading);

		mAdapter = new RecyclerWallAdapter(mActivity);
		mAdapter.setOnGetViewListener(this);
		mAdapter.setOnItemClickListener(this);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.setLayoutManager(new GridLayoutManager(mActivity, 3));
		// With a space of 16, each cell gets 8 on its left and 8 on its right, so neighbouring
		// cells in the three columns sit 16 apart.
		SpacesItemDecoration decoration = new SpacesItemDecoration(16);
		mRecyclerView.addItemDecoration(decoration);

		mTryagainBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry first shows either the spinner or the error view, depending on
				// connectivity, and then requests page 1 whatever the result.
				setUpNetworkConnect();
				loadData(1);
			}
		});
	}

	// load data from cache
	@Override
	public void onResume() {
		super.onResume();
		// Only an empty adapter is refilled. If the LockApplication cache holds items, they are
		// restored together with the saved page number; otherwise the connectivity check sets up
		// the spinner or the error view.
		if (mAdapter.dataIsEmpty()) {
			if (LockApplication.sWallpaper != null
					&& LockApplication.sWallpaper.size() > 0) {
				mCurrentPage = LockApplication.sWallpaperCurrentPage;
				if (mAdapter.getWallpapers() != null
						&& mAdapter.getWallpapers().size() > 0) {
					mAdapter.getWallpapers().clear();
				}
				mAdapter.fillData(LockApplication.sWallpaper);
				mAdapter.notifyDataSetChanged();
			} else {
				setUpNetworkConnect();
			}
		}
		// If the adapter is still empty (no cache) and nothing is in flight, the first page is
		// fetched. The mLoading check stops a resume during a pending request from queuing a
		// duplicate.
		if (mAdapter.dataIsEmpty() && !mLoading) {
			loadData(1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Snapshots the current list and page into LockApplication so that a recreated fragment
		// can show them without a network round trip. Nothing is saved if sWallpaper is null.
		if (LockApplication.sWallpaper != null) {
			LockApplication.sWallpaper.clear();
			LockApplication.sWallpaperCurrentPage = mCurrentPage;
			LockApplication.sWallpaper.addAll(mAdapter.getWallpapers());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mRequestQueue != null) {
			mRequestQueue.cancelAll(REQUEST_GET_TAG);
		}
	}

	/**
	 * Only toggles the two overlay views; it does not start a request.
	 */
	private void setUpNetworkConnect() {
		if (Utils.isNetConnected(mActivity)) {
			mCenterLoadView.setVisibility(View.VISIBLE);
			mNetworkErrorView.setVisibility(View.GONE);
		} else {
			mCenterLoadView.setVisibility(View.GONE);
			mNetworkErrorView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * This function does the actual loading of data.
	 *
	 * @param page
	 *          current page
	 */
	public void loadData(int page) {
		// Both flags are set before queuing, so cells bound while the request is in flight do not
		// start another one.
		mHasRequestedMore = true;
		mLoading = true;
		JsonObjectRequest jsonRequest = new JsonObjectRequest(
				getUrl(page),
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Volley delivers callbacks on the main thread. onLoadFinish runs first in
						// both paths, so mLoading clears and the spinner hides even when parsing
						// reports an error.
						onLoadFinish();
						// fillData receives only the newly parsed page. It gets an empty list when
						// the page had no results or parsing failed.
						mAdapter.fillData(parseJson(response));
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						onLoadFinish();
						onLoadError();
					}
				});
		jsonRequest.setTag(REQUEST_GET_TAG);
		mRequestQueue.add(jsonRequest);
	}

	/**
	 * Gets json url, loads 20 images perpage
	 *
	 * @param page
	 *          current page
	 * @return The json url string
	 */
	private String getUrl(int page) {
		// Example: page 3 appends page=3&size=20&campaign= followed by the device's country ISO
		// code, then version_code=114.
		StringBuffer url = new StringBuffer();
		url.append("http://www.api-host.example/v1/diylocker/wallpaper/images?");
		url.append("page=" + page);
		url.append("&");
		url.append("size=" + (WALLPAPER_PER_PAGE - 4));
		url.append("&campaign="
                + Utils.getCountryISOCode(mActivity));
		url.append("&version_code=114");
		return url.toString();
	}

	/**
	 * Parse the responsed jsonObject string, and get the image url, then create the {@link com.jalrilio.applock.model.WallPaper} object
	 *
	 * @param jsonObject
	 *          the responsed jsonObject
	 */
	private ArrayList<WallPaper> parseJson(JSONObject jsonObject) {
		ArrayList<WallPaper> wallPapers = new ArrayList<WallPaper>();
		try {
			// getJSONArray throws when "results" is missing. The catch then reports the error and
			// returns what was parsed so far.
			JSONArray response = jsonObject.getJSONArray("results");
			if (response == null) {
				onLoadError();
			} else if (response.length() <= 0) {
				// An empty results array means there are no more pages. The flag stays set so
				// scrolling stops requesting, and the user sees a toast.
				mHasRequestedMore = true;
				ZToast.showShort(mActivity,
						R.string.wallpaper_load_nomore);
			} else {
				// mCurrentPage advances only here, and clearing the flag re-enables load-more.
				mCurrentPage++;
				mHasRequestedMore = false;
				for (int i = 0; i < response.length(); i++) {
					WallPaper data = new WallPaper();
					JSONObject object = response.getJSONObject(i);
					// A null image_url becomes an empty string instead of dropping the item, so
					// the number of parsed items equals the array length.
					data.imageUrl = object.isNull("image_url") ? ""
							: object.getString("image_url");
					wallPapers.add(data);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			onLoadError();
		}
		return wallPapers;
	}

	private void onLoadFinish() {
		mLoading = false;
		mCenterLoadView.setVisibility(View.GONE);
	}

	private void onLoadError() {
		// After an error, automatic load-more stays off. With nothing shown, the full error view
		// with its retry button appears; otherwise a toast leaves the existing grid visible.
		mHasRequestedMore = true;
		if (mAdapter.getWallpapers().size() <= 0) {
			mNetworkErrorView.setVisibility(View.VISIBLE);
		} else {
			ZToast.showShort(mActivity,
					R.string.wallpaper_load_error);
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		Intent intent = new Intent(mActivity,
				WallpaperDetailActivity.class);
		// The adapter position of the tapped cell is passed as the "position" extra.
		intent.putExtra("position", position);
		mActivity.startActivity(intent);
	}

	@Override
	public void onBindView(int position) {
		// The adapter calls this for each bound cell, which is how scrolling drives paging.
		getMoreImagesIfNeeded(position, mAdapter.getItemCount());
	}

	/**
	 * Call when the onBindView() triggered, judge to load more images or not
	 *
	 * @param position
	 *          current item's position in the grid
	 * @param totalItemCount
	 *          TOTAL CONUT of the images of it's adapter
	 */
	private void getMoreImagesIfNeeded(int position, int totalItemCount) {
		// Example: with 20 items loaded, 20 - 12 = 8, so binding position 8 or later requests
		// mCurrentPage, provided no request is pending or blocked and the adapter is non-empty.
		boolean loadMore = (position >= totalItemCount - WALLPAPER_PER_PAGE / 2);
		if (loadMore && !mHasRequestedMore && mAdapter != null
				&& mAdapter.getItemCount() > 0) {
			loadData(mCurrentPage);
		}
	}

	public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
		private int space;

		public SpacesItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// Half the space on each side puts adjacent cells 16 apart. Only positions 0 to 2, the
			// first row of the three-column grid, get a top margin. Later rows rely on the bottom
			// margin of the row above, so every gap stays one space.
			outRect.left = space / 2;
			outRect.right = space / 2;
			outRect.bottom = space;
			if (parent.getChildAdapterPosition(view) == 0
					|| parent.getChildAdapterPosition(view) == 1
					|| parent.getChildAdapterPosition(view) == 2)
				outRect.top = space;
		}
	}
}
