/*
 * A title bar that inflates its own layout with a back area, a title and an optional right button,
 * and reports taps on either area to one OnTitleBarClickListener. Every constructor runs init,
 * which reads the title and right icon from styled attributes. initView then inflates and looks up
 * the views, and setupView applies the title and click handlers. setupView must run after initView
 * because it uses the views that initView finds. The right area is visible only when a right icon
 * attribute is given.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.widget.MaterialRippleLayout;

public class Titlebar extends RelativeLayout implements View.OnClickListener {
    private LinearLayout mBackLayout;
    private LinearLayout mRightLayout;
    private TextView mTitleTV;
    private ImageView mImageView;
    private Drawable mRightIcon;
    private String mTitle;
    private OnTitleBarClickListener mListener;
    private MaterialRippleLayout mRippleLayout;

    /**
     * Callbacks for the two tappable areas. Nothing is delivered until a listener is set.
     */
    public interface OnTitleBarClickListener {
        void onBackButtonClick();
        void onRightButtonClick();
    }

    public Titlebar(Context context) {
        super(context);
        init(null, 0);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {
        // defStyle is passed as both the default style attribute and the default style resource.
        final TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.Titlebar, defStyle, defStyle);
        // Without a title attribute, the app name string is used as the title.
        int id = a.getResourceId(0, R.string.app_name);
        mTitle = getResources().getString(id);
        mRightIcon = a.getDrawable(1);
        a.recycle();
        initView();
        setupView();
    }

    private void initView() {
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.titlebar, this, true);
        mRippleLayout = (MaterialRippleLayout) view.findViewById(R.id.back_rippleLayout);
        mBackLayout = (LinearLayout) view.findViewById(R.id.back_layout);
        mImageView = (ImageView) view.findViewById(R.id.back_icon);
        mTitleTV = (TextView) view.findViewById(R.id.title);
        mRightLayout = (LinearLayout) view.findViewById(R.id.right_btn_layout);
        // init reads mRightIcon before calling initView, so the right area's visibility is fixed
        // by the attribute at construction.
        if (null != mRightIcon) {
            mRightLayout.setVisibility(View.VISIBLE);
            mRightLayout.setOnClickListener(this);
            ImageView imageview = (ImageView) view.findViewById(R.id.right_icon);
            imageview.setImageDrawable(mRightIcon);
        } else {
            mRightLayout.setVisibility(View.GONE);
        }
    }

    public void setTitleIcon(int  iconID) {
        mImageView.setImageResource(iconID);

    }

    private void setupView() {
        setTitle(mTitle);
        mBackLayout.setOnClickListener(this);
        // The right area gets the listener again even when it is GONE, where it receives no taps.
        mRightLayout.setOnClickListener(this);
    }

    public void setTitle(final String title) {
        // A null or empty title is ignored and the previous text stays.
        if (mTitleTV != null && !TextUtils.isEmpty(title)) {
            mTitleTV.setText(title);
        }
    }

    public void setBackEnable(boolean enable) {
        // When disabled, removes the back click handler and hides its ripple by setting its alpha to 0.
        if (enable) {
            // Re-enabling restores the click handler but does not reset the ripple alpha that an
            // earlier disable set to 0.
            mBackLayout.setOnClickListener(this);
            return;
        }
        mBackLayout.setOnClickListener(null);
        mRippleLayout.setDefaultRippleAlpha(0);
    }

    @Override
    public void onClick(View v) {
        // Dispatch goes by view id, so only the back and right layouts produce callbacks, and
        // clicks are dropped while no listener is set.
        switch (v.getId()) {
            case R.id.back_layout:
                if (mListener != null) {
                    mListener.onBackButtonClick();
                }
                break;
            case R.id.right_btn_layout:
                if (mListener != null) {
                    mListener.onRightButtonClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Holds a single listener. A later call replaces the earlier one, and passing null silences
     * both areas.
     */
    public void setOnTitleBarClickListener(OnTitleBarClickListener listener) {
        mListener = listener;
    }
}
