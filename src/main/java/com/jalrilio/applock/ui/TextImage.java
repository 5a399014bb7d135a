/*
 * A clickable FrameLayout that inflates an icon and a title, fills them from styled attributes in
 * the constructor, and lets callers replace either one later through the setIcon and setTitle
 * overloads. The text size read from attributes is capped at 12. The title, size and colour are
 * applied only when a title attribute is present.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalrilio.applock.R;

public class TextImage extends FrameLayout {
    protected RecyclingImageView mIconImage;
    protected TextView mTitleTv;
    private int mIcon;
    private String mTitle = "";
    private float mTextSize;
    private int mTitleColor;
    private LayoutInflater mInflater;

    public TextImage(Context context) {
        this(context, null);
    }

    public TextImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextImage, 0, 0);
        // mIcon is still 0 at this point, so without the attribute the icon id stays 0.
        mIcon = a.getResourceId(0, mIcon);
        // The value defaults to 5 and is capped at 12, then passed to TextView.setTextSize, which
        // reads it in scaled pixels.
        mTextSize = a.getDimension(1, 5);
        if (mTextSize > 12)
            mTextSize = 12;
        // getString returns null when the attribute is absent, and setValue then skips the text,
        // size and colour.
        mTitle = a.getString(2);

        mTitleColor = a.getInteger(3, Color.WHITE);

        this.setClickable(true);

        a.recycle();

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, inflate returns this layout itself, so the lookups below
        // search this view's new children.
        View rootView = mInflater.inflate(R.layout.widget_text_image, this, true);

        mIconImage = (RecyclingImageView) rootView.findViewById(R.id.iv_icon);
        mTitleTv = (TextView) rootView.findViewById(R.id.tv_title);
        setValue(context);

    }


    /**
     * Applies the parsed attributes to the inflated views. An OutOfMemoryError while loading the
     * icon is retried once, and any other exception or a second error leaves the icon as it was.
     */
    private void setValue(Context context) {
        if (mTitle != null) {
            mTitleTv.setText(mTitle);
            mTitleTv.setTextSize(mTextSize);
            mTitleTv.setTextColor(mTitleColor);
        }
        try {
            mIconImage.setImageResource(mIcon);
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
            try {
                mIconImage.setImageResource(mIcon);
            } catch (OutOfMemoryError e2) {

            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setIcon(int icon) {
        this.mIcon = icon;
        mIconImage.setImageResource(mIcon);

    }

    /**
     * Unlike the id overload, this does not update mIcon.
     */
    public void setIcon(Drawable drawable) {
        mIconImage.setImageDrawable(drawable);
    }

    public void setTitle(int resid) {
        mTitleTv.setText(resid);
    }

    public void setTitle(CharSequence text) {
        mTitleTv.setText(text);
    }
}
