/*
 * Holds one row of a sectioned, fast-scrollable list: header, top view, empty view or app entry,
 * marked by three boolean flags. Text, drawable, package name and selection state are fields
 * inherited from BaseLineItem. The section position and the index label are exposed through
 * FastScrollHelperView.Index. Several fields have two accessor pairs, with and without the "m"
 * prefix, that read and write the same field.
 */
package com.jalrilio.applock.model;

import android.graphics.drawable.Drawable;

import com.jalrilio.applock.ui.widget.index.FastScrollHelperView;

public class LineItem extends BaseLineItem implements FastScrollHelperView.Index {

	private static final long serialVersionUID = 2L;
	/**
	 * The three kind flags are independent booleans, and no code here stops more than one of them
	 * from being true.
	 */
	public boolean isHeader;
	public boolean isTopView;
	public boolean isEmptyView;
	public int mSectionManager;
	public int mSectionFirstPosition;
	public String mIndexLable;

	public LineItem() {
	}

	/**
	 * The position of each argument matters because several neighbours share a type: text,
	 * drawable and the three flags come first, then the two section ints and the package name,
	 * then selection and the index label.
	 */
	public LineItem(String text, Drawable drawable, boolean isHeader,
			boolean isTopView, boolean isEmptyView, int sectionManager,
			int sectionFirstPosition, String packageName, boolean isSelected,
			String indexLable) {
		this.isHeader = isHeader;
		this.isTopView = isTopView;
		this.isEmptyView = isEmptyView;
		this.mText = text;
		this.mDrawable = drawable;
		this.mSectionManager = sectionManager;
		this.mSectionFirstPosition = sectionFirstPosition;
		this.mPackageName = packageName;
		this.isSelected = isSelected;
		this.mIndexLable = indexLable;
	}

	public int getSectionManager() {
		return mSectionManager;
	}

	public void setSectionManager(int sectionManager) {
		this.mSectionManager = sectionManager;
	}

	public boolean isHeader() {
		return isHeader;
	}

	public void setHeader(boolean isHeader) {
		this.isHeader = isHeader;
	}

	public String getText() {
		return mText;
	}

	public void setText(String text) {
		this.mText = text;
	}

	public Drawable getDrawable() {
		return mDrawable;
	}

	public void setDrawable(Drawable drawable) {
		this.mDrawable = drawable;
	}

	public String getPackageName() {
		return mPackageName;
	}

	public void setPackageName(String packageName) {
		this.mPackageName = packageName;
	}

	@Override
	public boolean isSelected() {
		return isSelected;
	}

	@Override
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setSectionFirstPosition(int sectionFirstPosition) {
		this.mSectionFirstPosition = sectionFirstPosition;
	}

	public void setIndexLable(String indexLable) {
		this.mIndexLable = indexLable;
	}

	/**
	 * Gives the fast-scroll helper the label shown for this row; it stays null unless the
	 * constructor or a setter provided one.
	 */
	@Override
	public String getIndexLabel() {
		return mIndexLable;
	}

	/**
	 * Reported to the fast-scroll helper through the Index interface; getmSectionFirstPosition
	 * returns the same field.
	 */
	@Override
	public int getSectionFirstPosition() {
		return mSectionFirstPosition;
	}

	public boolean isTopView() {
		return isTopView;
	}

	public void setTopView(boolean isTopView) {
		this.isTopView = isTopView;
	}

	public boolean isEmptyView() {
		return isEmptyView;
	}

	public void setEmptyView(boolean isEmptyView) {
		this.isEmptyView = isEmptyView;
	}

	public int getmSectionManager() {
		return mSectionManager;
	}

	public void setmSectionManager(int mSectionManager) {
		this.mSectionManager = mSectionManager;
	}

	public int getmSectionFirstPosition() {
		return mSectionFirstPosition;
	}

	public void setmSectionFirstPosition(int mSectionFirstPosition) {
		this.mSectionFirstPosition = mSectionFirstPosition;
	}

	public String getmIndexLable() {
		return mIndexLable;
	}

	public void setmIndexLable(String mIndexLable) {
		this.mIndexLable = mIndexLable;
	}

}
