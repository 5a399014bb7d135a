/*
 * Shows the apps offered for protection in a RecyclerView: one header row, then one row per app
 * with its icon, name and a checkbox. Tapping the checkbox, or anywhere else on the row, writes
 * the new checked state back into the BaseLineItem and then calls the optional
 * OnProtectItemClickListener. Callers read the selections through getProtectList.
 */
package com.jalrilio.applock.holdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.model.BaseLineItem;

import java.util.ArrayList;

/** item数据适配器 */
public class ProtectAppAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final LayoutInflater mLayoutInflater;
	private ArrayList<BaseLineItem> protectApps = new ArrayList<BaseLineItem>();
	private OnProtectItemClickListener mItemClickListener;

	/** item布局类型 */
	private enum ITEM_TYPE {
		ITEM_TYPE_HEADER, ITEM_TYPE_CONTENT
	}

	public interface OnProtectItemClickListener {
		void clickItemNum();
	};

	public void setmItemClickListener(
			OnProtectItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

	// 在适配器里添加头部View
	public ProtectAppAdapter(Context context,
			ArrayList<BaseLineItem> list) {
		mLayoutInflater = LayoutInflater.from(context);
		protectApps = list;
		// Inserts a blank placeholder at index 0 of the caller's own list, so the header takes
		// position 0 and apps start at position 1. getProtectList returns that same list,
		// placeholder included.
		protectApps.add(0, new BaseLineItem());
	}

	@Override
	public int getItemCount() {
		return protectApps.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Position 0 maps to the header ordinal (0), and every other position maps to the content
		// ordinal (1).
		return position == 0 ? ITEM_TYPE.ITEM_TYPE_HEADER.ordinal()
				: ITEM_TYPE.ITEM_TYPE_CONTENT.ordinal();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		BaseLineItem item = protectApps.get(position);
		View itemView = viewHolder.itemView;
		// The header has nothing to bind, but every row, the header included, gets its item as its
		// tag.
		if (viewHolder instanceof HeaderViewHolder) {

		} else if (viewHolder instanceof ContentViewHolder) {
			((ContentViewHolder) viewHolder).bindContent(position, itemView);
		}
		itemView.setTag(item);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
			int viewType) {
		return viewType == ITEM_TYPE.ITEM_TYPE_HEADER.ordinal() ? new HeaderViewHolder(
				mLayoutInflater.inflate(R.layout.item_layout_protect_header,
						viewGroup, false)) : new ContentViewHolder(
				mLayoutInflater.inflate(R.layout.item_layout_protect_content,
						viewGroup, false));
	}

	/** header布局 */
	private static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	/** content布局 */
	private class ContentViewHolder extends RecyclerView.ViewHolder {
		private ImageView imageView;
		private TextView textView;
		private CheckBox checkBox;

		public ContentViewHolder(View itemView) {
			super(itemView);
			imageView = (ImageView) itemView
					.findViewById(R.id.iv_protect_icon);
			textView = (TextView) itemView.findViewById(R.id.tv_protect_title);
			checkBox = (CheckBox) itemView.findViewById(R.id.cb_protect_check);
		}

		/**
		 * The listeners capture this final position. They are replaced on every bind, so they
		 * always match the item the holder is currently showing.
		 */
		void bindContent(final int position, View itemView) {
			imageView.setImageDrawable(protectApps.get(position).getmDrawable());
			textView.setText(protectApps.get(position).getmText());
			checkBox.setChecked(protectApps.get(position).isSelected());
			checkBox.setTag(protectApps.get(position));
			checkBox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A CheckBox flips its own state before onClick runs, so isChecked already
					// gives the new value.
					CheckBox cb = (CheckBox) v;
					BaseLineItem contact = (BaseLineItem) cb.getTag();
					contact.setSelected(cb.isChecked());
					// The tagged item and the list entry are normally the same object. The size
					// check avoids an exception if the list has shrunk since binding.
					if (position < protectApps.size()) {
						protectApps.get(position).setSelected(cb.isChecked());
					}
					if (mItemClickListener != null) {
						mItemClickListener.clickItemNum();
					}
				}
			});

			// A click on the row outside the box does not toggle it, so the state is flipped here
			// by hand (checked becomes unchecked and the reverse) and then stored the same way as
			// a box click.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseLineItem contact = (BaseLineItem) checkBox.getTag();
					if (checkBox.isChecked()) {
						checkBox.setChecked(false);
					} else {
						checkBox.setChecked(true);
					}
					contact.setSelected(checkBox.isChecked());
					if (position < protectApps.size()) {
						protectApps.get(position).setSelected(
								checkBox.isChecked());
					}
					// The optional listener is notified only after the item's new selection has
					// been stored.
					if (mItemClickListener != null) {
						mItemClickListener.clickItemNum();
					}
				}
			});

		}
	}

	public ArrayList<BaseLineItem> getProtectList() {
		return protectApps;
	}

}
