/*
 * Feeds a sectioned RecyclerView of apps that is laid out by the superslim grid and linear section
 * managers. Each LineItem's flags pick one of three views: a top rating banner, a section header
 * or an app row. onBindViewHolder fills the matching holder and then rebuilds GridSLM layout
 * params from the item's section manager value and section first position. Whether locked apps
 * exist is read once in the constructor, and while it is true positions 1 and 2 get special layout
 * and binding. Clicks on app rows come back to this adapter, which passes the LineItem tagged
 * during binding to the registered listener.
 */
package com.jalrilio.applock.holdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.manager.AllAppInfoManager;
import com.jalrilio.applock.model.LineItem;
import com.jalrilio.applock.service.AppLockService;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.widget.superslim.GridSLM;
import com.jalrilio.applock.ui.widget.superslim.LinearSLM;
import com.jalrilio.applock.util.ComUtils;

import java.util.ArrayList;

public class AllAppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

	/**
	 * View type codes that getItemViewType returns and onCreateViewHolder switches on.
	 */
	private static final int VIEW_TYPE_CONTENT = 0;
	private static final int VIEW_TYPE_HEADER = 1;
	private static final int VIEW_TYPE_TOP = 2;
	/**
	 * Compared with LineItem.mSectionManager: a value equal to this (0) selects GridSLM with four
	 * columns, and any other value selects LinearSLM.
	 */
	private static final int LINEAR = 0;
	/**
	 * Each adapter instance keeps its own listener.
	 */
	private OnRecyclerViewItemClickListener mOnItemClickListener = null;
	private final Context mContext;
	private ArrayList<LineItem> mListItems = new ArrayList<LineItem>();
	/**
	 * Copied into every header's layout params on bind; change it through setHeaderDisplay so that
	 * the headers are rebound.
	 */
	private int mHeaderDisplay;
	private boolean mMarginsFixed;
	private AllAppInfoManager mAllAppInfoManager;
	/**
	 * Read once at construction. While true, the header at position 1 and the row at position 2
	 * are bound and laid out differently.
	 */
	private boolean hasLockedApp;
	private BasedSharedPref mBasedSp;
	private LockAppDbManager mAppDbManager;
	private int mLockedAppCount;
	/**
	 * RATR_MARK is stored as the rate count when the banner is dismissed. RATR_SHOW_TIME is the
	 * only stored count at which the banner is shown.
	 */
	private final int RATR_MARK = 0;
	private final int RATR_SHOW_TIME = 3;
	private AppLockerPreference mAppLockerPreference;

	public static interface OnRecyclerViewItemClickListener {
		void onItemClick(View view, LineItem lineItem);
	}

	public static interface OnGridViewItemClickListener {
		void onGridItemClick();
	}

	/**
	 * The shared app-info and database managers are initialised with the context before they are
	 * queried. The caller's list is used directly rather than copied, so later changes to it need
	 * a notify call.
	 */
	public AllAppsAdapter(Context ctx, int headerDisplay,
			ArrayList<LineItem> LineItems) {
		mContext = ctx;
		mHeaderDisplay = headerDisplay;

		mListItems = LineItems;

		mAllAppInfoManager = AllAppInfoManager.getInstance();
		mAllAppInfoManager.initData(mContext);
		hasLockedApp = mAllAppInfoManager.hasLockedApp();
		mBasedSp = BasedSharedPref.getInstance(mContext);
		mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());
		
		mAppDbManager = LockAppDbManager.getInstace();
		mAppDbManager.init(mContext);
		mLockedAppCount = mAppDbManager.getLockedAppCount();

	}

	public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public boolean isItemHeader(int position) {
		return mListItems.get(position).isHeader;
	}

	public String itemToString(int position) {
		return mListItems.get(position).mText;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		RecyclerView.ViewHolder vh;
		// Headers and app rows share AllAppsViewHolder but inflate different layouts, chosen by
		// the boolean flag. The banner gets its own holder.
		if (viewType == VIEW_TYPE_TOP) {
			vh = onCreateItemViewHolder(parent, viewType);
		} else if (viewType == VIEW_TYPE_HEADER) {
			vh = onCreateSectionHeaderViewHolder(parent, viewType, true);
		} else {
			vh = onCreateSectionHeaderViewHolder(parent, viewType, false);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final View itemView = holder.itemView;

		LineItem LineItem = mListItems.get(position);
		// These casts match the holder made in onCreateViewHolder because getItemViewType checks
		// the same flags in the same order, top view before header.
		if (LineItem.isTopView) {
			((TopViewHolder) holder).bindTopViewItem();
		} else {
			if (LineItem.isHeader) {
				((AllAppsViewHolder) holder).bindHeaderItem(
						LineItem.mIndexLable, position, mLockedAppCount);
			} else {
				((AllAppsViewHolder) holder).bindAppItem(LineItem, position);
			}
		}

		// onClick hands this tag to the listener, so it is set on every bind; without it a
		// recycled view would report its previous item.
		itemView.setTag(LineItem);

		// The params are rebuilt from the current ones on every bind, so a rebind from
		// notifyHeaderChanges reapplies the header display and margin settings.
		final GridSLM.LayoutParams lp = new GridSLM.LayoutParams(
				itemView.getLayoutParams());

		if (LineItem.isHeader) {
			lp.headerDisplay = mHeaderDisplay;

			// && binds tighter than ||, so the header is full width if it is inline, or if margins
			// are fixed and it is not an overlay. For example, a non-inline overlay header with
			// fixed margins gets WRAP_CONTENT.
			if (lp.isHeaderInline() || mMarginsFixed && !lp.isHeaderOverlay()) {
				lp.width = GridSLM.LayoutParams.MATCH_PARENT;
			} else {
				lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
			}

			// Fixed margins switch off the automatic start and end header margins; otherwise the
			// section manager computes them.
			if (mMarginsFixed) {
				lp.headerEndMarginIsAuto = false;
				lp.headerStartMarginIsAuto = false;
			} else {
				lp.headerEndMarginIsAuto = true;
				lp.headerStartMarginIsAuto = true;
			}
		}
		if (LineItem.isTopView) {
			lp.setSlm(LinearSLM.ID);
			lp.setMargins(0, 0, 0, 0);
			lp.width = GridSLM.LayoutParams.MATCH_PARENT;
		} else {
			// With locked apps, position 1 is laid out as a full-width linear row instead of a
			// grid cell.
			if (hasLockedApp && position == 1) {
				lp.setSlm(LinearSLM.ID);
				lp.width = GridSLM.LayoutParams.MATCH_PARENT;
			} else {
				lp.setSlm(LineItem.mSectionManager == LINEAR ? GridSLM.ID
						: LinearSLM.ID);
				// Grid cells use four columns with 10 px top and bottom margins.
				lp.setNumColumns(4);
				lp.setMargins(0, 10, 0, 10);
			}
		}

		// Ties the item to its section's first position so that the layout manager groups it under
		// the right header.
		lp.setFirstPosition(LineItem.mSectionFirstPosition);
		itemView.setLayoutParams(lp);
	}

	@Override
	public int getItemViewType(int position) {
		boolean isHead = false;
		boolean isTopView = mListItems.get(position).isTopView;
		isHead = mListItems.get(position).isHeader;
		// A top view counts as the banner even if its header flag is also set.
		return isTopView ? VIEW_TYPE_TOP : isHead ? VIEW_TYPE_HEADER
				: VIEW_TYPE_CONTENT;
	}

	@Override
	public int getItemCount() {
		return mListItems.size();
	}

	/**
	 * Applies the same header params as onBindViewHolder, but has no top-view or locked-app cases:
	 * every item goes into a four-column grid or a linear section.
	 */
	protected void onBindSectionHeaderViewHolder(AllAppsViewHolder holder,
			int position) {
		View itemView = holder.itemView;

		LineItem LineItem = mListItems.get(position);
		itemView.setTag(LineItem);

		GridSLM.LayoutParams lp = new GridSLM.LayoutParams(
				itemView.getLayoutParams());

		if (LineItem.isHeader) {
			lp.headerDisplay = mHeaderDisplay;

			if (lp.isHeaderInline() || mMarginsFixed && !lp.isHeaderOverlay()) {
				lp.width = GridSLM.LayoutParams.MATCH_PARENT;
			} else {
				lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
			}

			if (mMarginsFixed) {
				lp.headerEndMarginIsAuto = false;
				lp.headerStartMarginIsAuto = false;
			} else {
				lp.headerEndMarginIsAuto = true;
				lp.headerStartMarginIsAuto = true;
			}
		}

		lp.setSlm(LineItem.mSectionManager == 0 ? GridSLM.ID : LinearSLM.ID);
		lp.setNumColumns(4);
		lp.setMargins(0, 10, 0, 10);
		lp.setFirstPosition(LineItem.mSectionFirstPosition);
		itemView.setLayoutParams(lp);
	}

	protected TopViewHolder onCreateItemViewHolder(ViewGroup viewGroup,
			int itemType) {
		View v = getLayoutInflater().inflate(R.layout.applist_header,
				viewGroup, false);
		TopViewHolder vh = new TopViewHolder(v, mContext);
		return vh;
	}

	/**
	 * Override this method if you want to provide a different or extended
	 * layout for the grid item. For most use cases simply calling
	 * {@link #getLayoutInflater()} and then inflating your view from XML is
	 * appropriate.
	 * 
	 * @param parent
	 *            The view group that will contain the inflated layout; use this
	 *            as the parent in a call to
	 *            {@link android.view.LayoutInflater#inflate(int, ViewGroup, boolean)}
	 *            .
	 * @param viewType
	 *            The itemType which was provided in
	 *            {@link #getItemViewType(int)}.
	 * @return The inflated View wrapped by a new {@link AllAppsViewHolder}.
	 */
	protected AllAppsViewHolder onCreateSectionHeaderViewHolder(
			ViewGroup parent, int viewType, boolean flag) {
		View v;
		AllAppsViewHolder vh;
		if (flag) {
			v = getLayoutInflater().inflate(R.layout.layout_header_item,
					parent, false);
		} else {
			v = getLayoutInflater().inflate(R.layout.layout_text_line_item,
					parent, false);
		}

		// Only app rows get this adapter as their click listener, so headers and the banner never
		// reach onClick.
		if (viewType == VIEW_TYPE_CONTENT) {
			v.setOnClickListener(this);
		}

		vh = new AllAppsViewHolder(v, mContext);

		return vh;
	}

	protected LayoutInflater getLayoutInflater() {
		return LayoutInflater.from(mContext);
	}

	/**
	 * Both setters rebind every header so that the new value reaches its layout params.
	 */
	public void setHeaderDisplay(int headerDisplay) {
		mHeaderDisplay = headerDisplay;
		notifyHeaderChanges();
	}

	public void setMarginsFixed(boolean marginsFixed) {
		mMarginsFixed = marginsFixed;
		notifyHeaderChanges();
	}

	/**
	 * Notifies any registered observers that all headers' layouts have
	 * changed.
	 */
	private void notifyHeaderChanges() {
		// Each header position is notified on its own, so app rows are not rebound.
		for (int i = 0; i < mListItems.size(); i++) {
			LineItem LineItem = mListItems.get(i);
			if (LineItem.isHeader) {
				notifyItemChanged(i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks that arrive before a listener is set are dropped.
		if (mOnItemClickListener != null) {
			mOnItemClickListener
					.onItemClick(v, (LineItem) v.getTag());
		}
	}

	class AllAppsViewHolder extends RecyclerView.ViewHolder {

		private TextView mTextView;
		private ImageView mImageButton;
		private ImageView mImageView;
		private LineItem mItem;
		private boolean mServiceRunning;
		private RelativeLayout mAppIconRL;
		private Context mContext;
		private RelativeLayout mLayout;

		public AllAppsViewHolder(View view) {
			super(view);
		}

		public AllAppsViewHolder(View view, Context context) {
			super(view);
			mContext = context;
			mLayout = (RelativeLayout) view.findViewById(R.id.item_layout_root);
			mTextView = (TextView) view.findViewById(R.id.text);
			mAppIconRL = (RelativeLayout) view
					.findViewById(R.id.app_layout_rl);
			mImageView = (ImageView) view
					.findViewById(R.id.iv_allapps_icon);
			mImageButton = (ImageView) view
					.findViewById(R.id.lock_unlock_app);
			// Sampled once when the holder is created. A recycled holder keeps this value, so the
			// lock icon follows service changes only in holders created afterwards.
			mServiceRunning = AppLockService.isRunning(mContext);

		}

		@SuppressLint("ResourceAsColor")
		public void bindHeaderItem(String name, int position,
				int lockedAppCount) {
			mTextView.setText(name);
			// With locked apps, the header at position 1 shows app_list_txt centred at 12 sp.
			// Every other header shows its own name, start-aligned at 16 sp.
			if (hasLockedApp && position == 1) {
				mTextView
						.setText(mContext.getResources().getText(
								R.string.app_list_txt));
				mTextView
						.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER_VERTICAL);
				mTextView.setTextSize(12);
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.app_list_title_color));
			} else {
				mTextView.setGravity(Gravity.START);
				mTextView.setTextSize(16);
				mTextView.setTextColor(mContext.getResources().getColor(
						R.color.app_list_title_color));
			}
		}

		public void bindAppItem(LineItem item, int position) {
			mItem = item;
			// With locked apps, the row at position 2 is blanked and disabled rather than removed,
			// so it keeps its slot in the list.
			if (hasLockedApp && position == 2) {
				mLayout.setEnabled(false);
				mAppIconRL.setVisibility(View.GONE);
				mImageView.setVisibility(View.GONE);
				mImageButton.setVisibility(View.GONE);
				mTextView.setVisibility(View.GONE);
			} else {
				// Everything is made visible again because a recycled holder may have been the
				// blanked position-2 row.
				mLayout.setEnabled(true);
				mAppIconRL.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				mImageButton.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.VISIBLE);
				mTextView.setText(mItem.mText);
				mImageView.setImageDrawable(mItem.mDrawable);
				// The icon depends on the service state sampled when the holder was created.
				if (mServiceRunning) {
					mImageButton.setImageResource(R.drawable.app_lock);
				} else {
					mImageButton
							.setImageResource(R.drawable.app_lock_enable);
				}

				// INVISIBLE rather than GONE keeps the icon's space in the row when the item is
				// not selected.
				if (mItem.isSelected()) {
					mImageButton.setVisibility(View.VISIBLE);
				} else {
					mImageButton.setVisibility(View.INVISIBLE);
				}
				mImageButton.setTag(mItem);
			}

		}

		@Override
		public String toString() {
			// we return the current text of our main content TextView when
			// toString is called.
			return mTextView.getText().toString();
		}
	}

	/**
	 * Holds the rating banner. Its visibility is decided once in the constructor, and its two
	 * buttons hide it and record the user's choice.
	 */
	class TopViewHolder extends RecyclerView.ViewHolder {

		private TextView mTextViewNotRate;
		private Button mButtonRate;
		private Context mContext;
		private RelativeLayout mLayoutRoot;

		public TopViewHolder(View itemView, Context context) {
			super(itemView);
			mContext = context;
			mTextViewNotRate = (TextView) itemView
					.findViewById(R.id.tv_rate_not);
			mButtonRate = (Button) itemView.findViewById(R.id.tv_rate_botton);
			mLayoutRoot = (RelativeLayout) itemView
					.findViewById(R.id.layout_topview);
			// The banner starts hidden unless the app has not been rated and the stored count equals
			// RATR_SHOW_TIME (3).
			int times = mAppLockerPreference.getRateTimes();
			boolean mark = false;
			if (mBasedSp.getBooleanPref("is_app_rate", false) || RATR_SHOW_TIME != times)
				mark = true;
			if (mark) {
				mLayoutRoot.setVisibility(View.GONE);
			}
		}

		public void bindTopViewItem() {
			// Both listeners are attached again on every bind.
			mTextViewNotRate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Storing RATR_MARK (0) makes the count differ from RATR_SHOW_TIME (3), so
					// banner holders created afterwards start hidden.
					mAppLockerPreference.saveRateTimes(RATR_MARK);
					mLayoutRoot.setVisibility(View.GONE);
					notifyDataSetChanged();
				}
			});

			mButtonRate.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mLayoutRoot.setVisibility(View.GONE);
					// Once is_app_rate is true, later banner holders start hidden whatever the
					// count. The store opens after the list refresh has been requested.
					mBasedSp.putBooleanPref("is_app_rate", true);
					notifyDataSetChanged();
					ComUtils.openAppStore(mContext);
				}
			});
		}

	}
}
