/*
 * Shows live themes in a paged grid fed by ThemeDataManager. The first page is requested from
 * onResume while the adapter is empty; a successful page advances mCurrentPage and is set or
 * appended to ThemeRecyclerAdapter. Later pages are requested when the adapter's footer calls
 * onLoadMore, and load results update that footer's MoreViewHolder state (0 more, 1 finished, 2
 * error). A centre spinner and a network error view with a retry button cover the empty and failed
 * cases.
 */
package com.jalrilio.applock.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.Toast;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.ThemeActivity;
import com.jalrilio.applock.ui.anim.AnimationAdapter;
import com.jalrilio.applock.ui.anim.ScaleInAnimationAdapter;
import com.jalrilio.applock.ui.theme.ListRecyclerAdapter;
import com.jalrilio.applock.ui.theme.MoreViewHolder;
import com.jalrilio.applock.ui.theme.Theme;
import com.jalrilio.applock.ui.theme.ThemeDataManager;
import com.jalrilio.applock.ui.theme.ThemeRecyclerAdapter;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.Utils;

import java.util.List;

public class LiveThemeFragment extends Fragment implements ListRecyclerAdapter.OnInteractListener, ThemeDataManager.onLoadThemeListener {

    private static final String TAG = LiveThemeFragment.class.getSimpleName();

    private RecyclerView mRecyclerView;
    private ThemeRecyclerAdapter mAdapter;
    private ThemeDataManager mThemeDataManager;
    private ThemeActivity mActivity;
    private View mCenterLoadView, mNetworkErrorView;
    private Button mTryagainBtn;
    /**
     * Index of the next page to request. It rises only in onLoadSuccess, so a failed or retried
     * load asks for the same page again.
     */
    private int mCurrentPage = 0;
    /**
     * Null until the footer first calls onLoadMore, so footer state changes before then are
     * skipped.
     */
    private MoreViewHolder mMoreViewHolder;
    private GridLayoutManager mGridLayoutManager;
    private BasedSharedPref mBasedSp;

    public static LiveThemeFragment newInstance() {
        LiveThemeFragment fragment = new LiveThemeFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a ThemeActivity, or this cast throws ClassCastException.
        mActivity = (ThemeActivity) getActivity();
        mThemeDataManager = new ThemeDataManager(mActivity);
        mThemeDataManager.setLoadThemeListener(this);
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_live, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCenterLoadView = view.findViewById(R.id.center_loading);
        mNetworkErrorView = view.findViewById(R.id.network_error);
        mTryagainBtn = (Button) view.findViewById(R.id.btn);
        // Retry reloads the current page, then shows either the spinner or the error view
        // according to Utils.isNetConnected.
        mTryagainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLiveThemes(mCurrentPage);
                setUpNetworkConnect();
            }
        });
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_theme);
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.setHasFixedSize(true);
        // With a span count of 1, both the theme item (1) and the footer (span count, 1) fill a
        // row. The footer case keeps filling the row if the span count is raised.
        mGridLayoutManager = new GridLayoutManager(view.getContext(), 1);
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // 1 = theme item, 2 = "load more" footer spanning the full row
                switch (mAdapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                    case 2:
                        return mGridLayoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // Reset on each new view because the adapter below is new and empty.
        mCurrentPage = 0;
        mAdapter = new ThemeRecyclerAdapter(mActivity, this);
        // Wraps the adapter so each item scales in only on its first appearance, over 250 ms with
        // a 0.5 overshoot.
        AnimationAdapter animAdapter = new ScaleInAnimationAdapter(mAdapter);
        animAdapter.setFirstOnly(true);
        animAdapter.setDuration(250);
        animAdapter.setInterpolator(new OvershootInterpolator(0.5f));
        mRecyclerView.setAdapter(animAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while the adapter is empty, so returning to the fragment does not fetch the
        // first page again.
        if (mAdapter.dataIsEmpty()) {
            showLoading();
            loadLiveThemes(mCurrentPage);
        }
    }

    private void loadLiveThemes(int page) {
        if (mThemeDataManager != null) {
            mThemeDataManager.loadLiveTheme(page);
        }
    }

    /**
     * The first page, arriving while the adapter list is null, becomes the list and leaves the
     * footer alone. A later page sets the footer and appends; a page of 7 themes sets state 1 and
     * marks paging finished, while a page of 10 sets state 0. The spinner is hidden in both cases.
     */
    @Override
    public void onLoadSuccess(SparseArray<Theme> themes) {
        LogWrapper.d(TAG, "onLoadSuccess");
        mCurrentPage++;
        List<Theme> liveThemes = mAdapter.asList(themes);
        themes.clear();
        if (mAdapter.getList() == null) {
            mAdapter.setList(liveThemes);
        } else {
            // A page with fewer than 10 themes is the last one
            if (liveThemes.size() < 10) {
                setMoreViewHolderState(1);
                mAdapter.setPageLoadFinished(true);
            } else {
                setMoreViewHolderState(0);
            }
            mAdapter.addList(liveThemes);
        }
        notifyLoadFinish();
    }

    private void notifyLoadFinish() {
        if (mCenterLoadView.isShown()) {
            mCenterLoadView.setVisibility(View.GONE);
        }
    }

    /**
     * Used only by retry. The spinner is shown when the device reports a connection, and the error
     * view is shown otherwise.
     */
    private void setUpNetworkConnect(){
        if (Utils.isNetConnected(getActivity())) {
            mCenterLoadView.setVisibility(View.VISIBLE);
            mNetworkErrorView.setVisibility(View.GONE);
        }else{
            mCenterLoadView.setVisibility(View.GONE);
            mNetworkErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With no themes yet, the full-screen error view replaces the empty grid. With themes already
     * loaded, only a toast shows, so the list stays visible.
     */
    private void notifyLoadError() {
        LogWrapper.d(TAG, "notifyLoadError");
        if (mAdapter.dataIsEmpty()) {
            mNetworkErrorView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(mActivity, R.string.theme_load_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadFailed() {
        // Hides the spinner before choosing the error display, then sets the footer to its error
        // state.
        notifyLoadFinish();
        notifyLoadError();
        setMoreViewHolderState(2);
    }

    @Override
    public void onNomoreTheme() {
        notifyLoadFinish();
        // The footer state is not changed here.
        Toast.makeText(mActivity, R.string.theme_load_nomore, Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the footer holder so later load callbacks can update its state, then requests page
     * mCurrentPage.
     */
    @Override
    public void onLoadMore(MoreViewHolder holder) {
        mMoreViewHolder = holder;
        mThemeDataManager.loadLiveTheme(mCurrentPage);
    }

    /**
     * Same launch rule as the DIY banner: open the installed theme app, or else the store, with a
     * toast when the store cannot be opened.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position >= 0) {
            String packageName = mAdapter.getList().get(position).packageName;
            if (ComUtils.isAppInstalled(getActivity(), packageName)) {
                ComUtils.launcherTheme(getActivity(), packageName);
            } else if (!ComUtils.openAppStore(getActivity(), packageName)) {
                Toast.makeText(getActivity(), R.string.no_market, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showLoading() {
        if (!mCenterLoadView.isShown()) {
            mCenterLoadView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * States 0 and 1 are applied directly. State 2 is applied, and 2000 ms later the grid scrolls
     * back up by the footer height and is redrawn. Other values and a null holder do nothing.
     */
    private void setMoreViewHolderState(int state) {
        if (mMoreViewHolder != null) {
            switch (state) {
                case 0:
                case 1:
                    mMoreViewHolder.setState(state);
                    break;
                case 2:
                    mMoreViewHolder.setState(state);
                    final int delayMillis = 2000;
                    // Hide the error footer again after a short delay
                    mRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mRecyclerView.scrollBy(0, -mMoreViewHolder.getMoreViewHeight());
                            mAdapter.notifyDataSetChanged();
                        }
                    }, delayMillis);
                    break;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Releases ThemeDataManager's resources when the fragment is destroyed.
        super.onDestroy();
        if (mThemeDataManager != null) {
            mThemeDataManager.recycle();
        }
    }
}
