/*
 * Lists lock-screen effect previews, one row per entry in AppConfig.DIY_EFFECT_PREVIEW_PICTURE,
 * each with a preview image, a name from the parallel DIY_EFFECT_PREVIEW_STYLE array and a
 * selection mark. The selected effect is the integer stored under DIY_LOCK_SCREEN_EFFECT through
 * SharedDbManager. A row shows the mark when its position equals that integer.
 */
package com.jalrilio.applock.holdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.util.AnimUtils;
import com.jalrilio.applock.util.ResourceUtil;
import com.jalrilio.applock.util.ViewUtils;

public class LockEffectAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater inflater = null;
	private SharedDbManager mSharedDbManager;
	private BasedSharedPref mBasedSp;
	private int mLockScreenEffect;

	public LockEffectAdapter() {

	}

	public LockEffectAdapter(Context context) {
		mContext = context;
		inflater = LayoutInflater.from(mContext);
		mBasedSp = BasedSharedPref
				.getInstance(LockApplication.getAppContext());
		mSharedDbManager = SharedDbManager.getInstace();
		mSharedDbManager.init(LockApplication.getAppContext());
		// The stored value must parse as an integer, or Integer.valueOf throws
		// NumberFormatException here.
		mLockScreenEffect = Integer.valueOf(mSharedDbManager
				.selectSharedPreferences("DIY_LOCK_SCREEN_EFFECT"));
	}

	@Override
	public int getCount() {
		return AppConfig.DIY_EFFECT_PREVIEW_PICTURE.length;
	}

	@Override
	public Object getItem(int position) {
		// No item object is exposed, and getItemId just returns the position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new view gets a holder stored in its tag, and a recycled view reuses that holder
		// instead of looking up its children again.
		if (convertView == null) {
			convertView = inflater.inflate(
					ResourceUtil.getLayoutId(mContext, "item_lock_effect"),
					null);
			holder = new ViewHolder();
			holder.effectPreviewIv = (ImageView) convertView
					.findViewById(R.id.effect_preview_iv);
			holder.effectPreviewTv = (TextView) convertView
					.findViewById(R.id.effect_preview_tv);
			holder.effectSelectIv = (ImageView) convertView
					.findViewById(R.id.select_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		// Read again for every row, so a newly saved choice shows the next time the list redraws.
		// For example, a stored "2" animates the mark in on the third row and out on all the
		// others.
		mLockScreenEffect = Integer.valueOf(mSharedDbManager
				.selectSharedPreferences("DIY_LOCK_SCREEN_EFFECT"));
		
			if (mLockScreenEffect == position) {
				AnimUtils.showLock(holder.effectSelectIv);
			} else {
				AnimUtils.hideLock(holder.effectSelectIv);
			}
		
		  ViewUtils.setBackground(holder.effectPreviewIv,
		  mContext.getResources()
		  .getDrawable(AppConfig.DIY_EFFECT_PREVIEW_PICTURE[position]));
		 
		// The style array is indexed by the same position as the picture array, so it must be at
		// least as long.
		holder.effectPreviewTv.setText(mContext.getResources().getString(
				AppConfig.DIY_EFFECT_PREVIEW_STYLE[position]));
		return convertView;
	}

	static class ViewHolder {
		public ImageView effectPreviewIv;
		public TextView effectPreviewTv;
		public ImageView effectSelectIv;
	}

}
