/*
 * Builds a bar of up to two buttons, positive and cancel, each wrapped in a CardView inflated from
 * zt_bottom_btns. Labels read from XML attributes are applied once inflation finishes. The setters
 * let code supply labels and click listeners later, and any call that sets a listener also makes
 * that button's card visible.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.jalrilio.applock.R;

public class BottomButton extends LinearLayout {

	private String mPositiveBtnTxt;
	private String mCancelBtnTxt;
	private Button mPositiveBtn;
	private Button mCancelBtn;
	private CardView mPositiveLayout;
	private CardView mCancelLayout;
	
	public View.OnClickListener mPositiveBtnListener;
	public View.OnClickListener mCancelBtnListener;
	
	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the ZTPref styleable is the positive label and index 1 is the cancel label;
		// either is null when its attribute is absent.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ZTPref);
		mPositiveBtnTxt = a.getString(0);
		mCancelBtnTxt = a.getString(1);
		a.recycle();
		inflate(getContext(), R.layout.zt_bottom_btns, this);
	}

	@Override
	protected void onFinishInflate() {
		mPositiveBtn = (Button) findViewById(R.id.positive_button);
		mCancelBtn = (Button) findViewById(R.id.cancel_button);
		
		mPositiveLayout = (CardView) findViewById(R.id.layout_positive);
		mCancelLayout = (CardView) findViewById(R.id.layout_cancel);
		
		// A card is made visible here only when XML gave it a non-empty label; otherwise its
		// visibility stays as the layout set it.
		if (!TextUtils.isEmpty(mPositiveBtnTxt)) {
			mPositiveLayout.setVisibility(View.VISIBLE);
			mPositiveBtn.setText(mPositiveBtnTxt);
		}
		
		if (!TextUtils.isEmpty(mCancelBtnTxt)) {
			mCancelLayout.setVisibility(View.VISIBLE);
			mCancelBtn.setText(mCancelBtnTxt);
		}
		
		setGravity(Gravity.CENTER);
	}
	
	/**
	 * Returns the CardView wrapper rather than the inner Button, so hiding or showing it affects
	 * the whole card.
	 */
	public View getPositiviBtn() {
		return mPositiveLayout;
	}
	
	public View getCancelBtn() {
		return mCancelLayout;
	}
	
	public void setPositiveBtn(String txt, View.OnClickListener l){
		mPositiveBtn.setText(txt);
		setPositiveBtnClickListener(l);
	}
	
	public void setNegativeBtn(String txt, View.OnClickListener l) {
		mCancelBtn.setText(txt);
		setCancelBtnClickListener(l);
	}
	
	public void setPositiveBtnClickListener(View.OnClickListener l) {
		mPositiveLayout.setVisibility(View.VISIBLE);
		mPositiveBtn.setOnClickListener(l);
	}
	
	public void setCancelBtnClickListener(View.OnClickListener l) {
		mCancelLayout.setVisibility(View.VISIBLE);
		mCancelBtn.setOnClickListener(l);
	}
}
