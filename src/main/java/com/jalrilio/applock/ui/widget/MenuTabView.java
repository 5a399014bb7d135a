/*
 * Shows one menu tab as an icon beside a label, inflated from menu_tab_view into this horizontal
 * LinearLayout. The first icon and label can come from XML attributes. Callers later change them
 * and use the switchSettingView overloads to show the tab at full opacity or dimmed to about 70%.
 */
package com.jalrilio.applock.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;

public class MenuTabView extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;
    private Context mContext;

    public MenuTabView(Context context) {
        this(context, null);
    }

    public MenuTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        // The inflation and attribute lookup below use the application context, so styling
        // resolves against its theme rather than the hosting activity's.
        mContext = context.getApplicationContext();
        inflate(mContext, R.layout.menu_tab_view, this);
        mImageView = (ImageView) findViewById(R.id.quick_setting_icon);
        mTextView = (TextView) findViewById(R.id.quick_setting_lable);

        TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.MenuTabView, defStyle, 0);
        // styleable index 1: label text, index 0: icon
        int resId = a.getResourceId(1, 0);
        // A missing attribute yields the default 0, so this check leaves the text or image from
        // menu_tab_view in place.
        if (resId > 0) {
            mTextView.setText(resId);
        }
        resId = a.getResourceId(0, 0);
        if (resId > 0) {
            mImageView.setImageResource(resId);
        }
        // Returns the TypedArray to its pool; it must not be read after this.
        a.recycle();
    }

    /**
     * resId must name a string resource; an unknown id makes getString throw
     * Resources.NotFoundException.
     */
    public void setLable(int resId) {
        mTextView.setText(getResources().getString(resId));
    }

    public void setLable(CharSequence lable) {
        mTextView.setText(lable);
    }

    /**
     * Package-private, like setEventListener, so only classes in this package can swap the icon or
     * attach listeners.
     */
    void setImageResource(int resId) {
        mImageView.setImageResource(resId);
    }

    void setEventListener(View.OnClickListener listener, View.OnLongClickListener longListener) {
        setOnClickListener(listener);
        setOnLongClickListener(longListener);
    }

    /**
     * 178 is the 0–255 image alpha matching the 0.7 float used before Jelly Bean: 0.7 × 255 =
     * 178.5, truncated. setImageAlpha needs API 16, so older devices set the whole ImageView's
     * alpha instead. The label's alpha follows the icon in every branch.
     */
    public void switchSettingView(boolean enabled, int draRes) {
        mImageView.setImageResource(draRes);
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageView.setImageAlpha(255);
            } else {
                mImageView.setAlpha(1.0f);
            }
            mTextView.setAlpha(1.0f);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageView.setImageAlpha(178);
            } else {
                mImageView.setAlpha(0.7f);
            }
            mTextView.setAlpha(0.7f);
        }
    }

    /**
     * Same opacity rules as the two-argument form, but the current icon is kept.
     */
    public void switchSettingView(boolean enabled) {
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageView.setImageAlpha(255);
            } else {
                mImageView.setAlpha(1.0f);
            }
            mTextView.setAlpha(1.0f);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageView.setImageAlpha(178);
            } else {
                mImageView.setAlpha(0.7f);
            }
            mTextView.setAlpha(0.7f);
        }
    }

    /**
     * Always dims; only the overloads taking enabled bring full opacity back.
     */
    public void switchSettingView() {
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.JELLY_BEAN){
            mImageView.setImageAlpha(178);
        }else{
            mImageView.setAlpha(0.7f);
        }
        mTextView.setAlpha(0.7f);
    }

    /**
     * Sets the icon and opacity first, then replaces the label with the given text.
     */
    public void switchSettingView(boolean enabled, int draRes, String text) {
        mImageView.setImageResource(draRes);
        if (enabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageView.setImageAlpha(255);
            } else {
                mImageView.setAlpha(1.0f);
            }
            mTextView.setAlpha(1.0f);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                mImageView.setImageAlpha(178);
            } else {
                mImageView.setAlpha(0.7f);
            }
            mTextView.setAlpha(0.7f);
        }
        updateSettingViewText(text);
    }

    public void updateSettingViewText(String text) {
        mTextView.setText(text);
    }

}
