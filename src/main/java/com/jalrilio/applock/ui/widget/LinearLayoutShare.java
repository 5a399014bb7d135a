/*
 * Builds a grid of share targets inside a layout inflated from XML and routes taps on it to the
 * matching share action. When inflation finishes, two parallel lists of drawable and string ids
 * are filled, and a BaseAdapter renders them into the share_grid GridView. Optional entries are
 * added only for installed packages. A tap records two preference flags and copies a share message
 * to the clipboard. It then either hands the chosen package to a host-set OnClickShareListener or
 * starts the share itself through ShareUtils, and may tell a NotifyDialogDismissListener to close
 * the enclosing dialog.
 */
package com.jalrilio.applock.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.widget.lock.LockStyleData;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;
import com.jalrilio.applock.util.ShareUtils;
import com.jalrilio.applock.util.ZToast;

import java.util.ArrayList;

public class LinearLayoutShare extends RelativeLayout implements android.widget.AdapterView.OnItemClickListener {
	private static final String TAG = "LinearLayoutShare";
	private ShareFriendAdapter mAdapter;
	private LayoutInflater mInflater;
	private GridView mGridView;
	/**
	 * Drawable ids of the tiles in grid order, also the key onItemClick switches on; must stay the
	 * same length as mShareTitleList because the adapter reads both at one position.
	 */
	private ArrayList<Integer> mShareImageList = new ArrayList<Integer>();
	private ArrayList<Integer> mShareTitleList = new ArrayList<Integer>();

	public LinearLayoutShare(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LinearLayoutShare(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mInflater = LayoutInflater.from(context);
		LockStyleData.getInstance(LockApplication.getAppContext());
		mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
		GlobalSize.getInstance();
	}

	public LinearLayoutShare(Context context) {
		this(context, null);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// initData must run first, since the adapter attached in initView reads the lists for its
		// count and rows; the layout must contain a GridView with id share_grid.
		initData();
		initView();
	}

	/**
	 * Each add to one list is paired with an add to the other, keeping index i of both on one
	 * tile. Example: with only com.whatsapp installed, the image list becomes share_facebook,
	 * share_whatsapp, share_more, giving three tiles.
	 */
	private void initData() {
		// Facebook and "more" are always offered; the others only when the app is installed
		mShareImageList.add(R.drawable.share_facebook);
		mShareTitleList.add(R.string.share_facebook);
		if (ComUtils.isAppInstalled(LockApplication.getAppContext(), "com.facebook.orca")) {
			mShareImageList.add(R.drawable.share_mssenger);
			mShareTitleList.add(R.string.share_mssenger);
		}
		if (ComUtils.isAppInstalled(LockApplication.getAppContext(), "com.whatsapp")) {
			mShareImageList.add(R.drawable.share_whatsapp);
			mShareTitleList.add(R.string.share_whatsapp);
		}
		if (ComUtils.isAppInstalled(LockApplication.getAppContext(), "jp.naver.line.android")) {
			mShareImageList.add(R.drawable.share_line);
			mShareTitleList.add(R.string.share_line);
		}
		if (ComUtils.isAppInstalled(LockApplication.getAppContext(), "com.instagram.android")) {
			mShareImageList.add(R.drawable.share_instagram);
			mShareTitleList.add(R.string.share_instagram);
		}
		if (ComUtils.isAppInstalled(LockApplication.getAppContext(), "com.tencent.mm")) {
			mShareImageList.add(R.drawable.share_weixin);
			mShareTitleList.add(R.string.share_weixin);
		}
		if (ComUtils.isAppInstalled(LockApplication.getAppContext(), "com.google.android.apps.plus")) {
			mShareImageList.add(R.drawable.share_googleplus);
			mShareTitleList.add(R.string.share_googleplus);
		}
		mShareImageList.add(R.drawable.share_more);
		mShareTitleList.add(R.string.share_more);
	}

	private void initView() {
		mGridView = (GridView) findViewById(R.id.share_grid);
		mAdapter = new ShareFriendAdapter();
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both flags and the clipboard copy are written before the switch, so every tap records
		// them, whichever share path follows.
		mBasedSp.putBooleanPref("IS_LOCK_APP", true);
		mBasedSp.putBooleanPref("is_show_share_card", false);
		String content = getContext().getString(R.string.share_message_content,
				"https://app.adjust.com/TRACKER_TOKEN");
		ComUtils.copy(content, getContext());
		// Switching on the drawable id instead of the position keeps each case correct while tile
		// positions shift with installed packages; with share_facebook, share_whatsapp,
		// share_more, position 2 resolves to share_more.
		switch (mShareImageList.get(position)) {
			case R.drawable.share_instagram:
				onShareClicked("com.instagram.android");
				ZToast.showLong(getContext(), getResources().getString(R.string.toast_share_clipboard));
				break;
			case R.drawable.share_facebook:
				LogWrapper.d(TAG, "onItemClick, share facebook");
				if (mOnClickShareListener != null) {
					mOnClickShareListener.onClickShareFaceBook();
				} else {
					// The cast requires this view to live in an Activity context, as do the other
					// ShareUtils calls below.
					ShareUtils.openFaceBook((Activity) getContext(), 1);
				}
				// Unlike the onShareClicked branches, this one requests the dismiss right away on
				// the UI thread, whether or not a listener handled the tap.
				notifyDismissDialog();
				ZToast.showLong(getContext(), getResources().getString(R.string.toast_share_clipboard));
				break;
			case R.drawable.share_mssenger:
				LogWrapper.d(TAG, "onItemClick, share mssenger");
				onShareClicked("com.facebook.orca");
				ZToast.showLong(getContext(), getResources().getString(R.string.toast_share_clipboard));
				break;
			case R.drawable.share_whatsapp:
				onShareClicked("com.whatsapp");
				ZToast.showLong(getContext(), getResources().getString(R.string.toast_share_clipboard));
				break;
			case R.drawable.share_weixin:
				onShareClicked("com.tencent.mm");
				ZToast.showLong(getContext(), getResources().getString(R.string.toast_share_clipboard));
				break;
			case R.drawable.share_line:
				onShareClicked("jp.naver.line.android");
				ZToast.showLong(getContext(), getResources().getString(R.string.toast_share_clipboard));
				break;
			case R.drawable.share_googleplus:
				// The googleplus and more tiles show no clipboard toast, request no dismiss and
				// never consult mOnClickShareListener.
				ShareUtils.openGooglePlus((Activity) getContext(), 1);
				break;
			case R.drawable.share_more:
				ShareUtils.openShareMore((Activity) getContext());
				break;
			default:
				break;
		}
	}

	/**
	 * A registered listener takes over completely: startShareActivity is then skipped, and no
	 * dismiss is requested from this path.
	 */
	private void onShareClicked(String packageName) {
		if (mOnClickShareListener != null) {
			mOnClickShareListener.onClickShare(packageName);
		} else {
			startShareActivity(packageName);
		}
	}

	private OnClickShareListener mOnClickShareListener;

	public void setOnClickShareListener(OnClickShareListener listener) {
		mOnClickShareListener = listener;
	}

	public class ShareFriendAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mShareImageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mShareImageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when the grid offers no recycled view; a recycled row
			// reuses the ViewHolder stored in its tag, so only the icon and text are rebound.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.item_share_layout, parent, false);
				holder = new ViewHolder();
				holder.mIcon = (RecyclingImageView) convertView
						.findViewById(R.id.share_icon);
				holder.mText = (TextView) convertView
						.findViewById(R.id.share_text);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mIcon.setBackgroundResource(mShareImageList.get(position));
			holder.mText.setText(mShareTitleList.get(position));
			return convertView;
		}

		private class ViewHolder {
			public RecyclingImageView mIcon;
			public TextView mText;
		}
	}

	private NotifyDialogDismissListener mNotifyDialogDismissListener;

	public void setNotifyDismissDialogListener(
			NotifyDialogDismissListener listener) {
		mNotifyDialogDismissListener = listener;
	}

	/**
	 * Called when the grid wants its enclosing dialog closed: after the share_facebook tile, and
	 * after a built-in package share has been launched.
	 */
	public interface NotifyDialogDismissListener {
		public void notifyDialogDismiss();
	}

	private BasedSharedPref mBasedSp;

	private void startShareActivity(final String packageName) {
		// The screenshot path lookup and the launch run on a new thread. com.tencent.mm goes to
		// openWeiXinFriends and any other package to the generic share. The dismiss callback then
		// fires on this worker thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sharePath = ComUtils.getScreenShotTempPath(LockApplication.getAppContext());
				if ("com.tencent.mm".equals(packageName)) {
					ShareUtils.openWeiXinFriends((Activity) getContext(), sharePath);
				} else {
					ShareUtils.startShareActivity((Activity) getContext(), packageName,
							sharePath);
				}
				notifyDismissDialog();
			}
		}).start();
	}

	private void notifyDismissDialog() {
		if (mNotifyDialogDismissListener != null) {
			mNotifyDialogDismissListener.notifyDialogDismiss();
		}
	}

	private Dialog mPDialog;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		dissMissPDialog();
	}

	/**
	 * Acts only on a dialog still showing, then clears the reference, so a second call does
	 * nothing.
	 */
	private void dissMissPDialog() {
		if (mPDialog != null && mPDialog.isShowing()) {
			mPDialog.dismiss();
			mPDialog = null;
		}
	}

	/**
	 * onClickShare receives the package name of a package-based tile; onClickShareFaceBook handles
	 * the share_facebook tile.
	 */
	public interface OnClickShareListener {
		public void onClickShare(String packageName);

		public void onClickShareFaceBook();
	}

}
