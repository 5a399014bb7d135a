/*
 * An ImageView that switches between a normal and a pressed drawable when callers invoke setNormal
 * or setPressed. The XML constructor reads both resource ids from styled attributes and shows the
 * normal image at once. The code-only constructor keeps the circle defaults but sets no image
 * until one of the setters is called.
 */
package com.jalrilio.applock.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.widget.crop.HighlightView;

public class ShapeImageView extends ImageView {
    private int mNormal;
    private int mPressed;
    public HighlightView.DrawShape shape;

    public ShapeImageView(Context context) {
        super(context);
        mNormal = R.drawable.circle_normal;
        mPressed = R.drawable.circle_pressed;
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShapeImage);
        // Indexes 0 and 1 follow the ShapeImage styleable order, and a missing attribute falls
        // back to the matching circle drawable.
        mNormal = array.getResourceId(0, R.drawable.circle_normal);
        mPressed = array.getResourceId(1, R.drawable.circle_pressed);
        array.recycle();
        this.setImageResource(mNormal);
    }

    public void setPressed() {
        this.setImageResource(mPressed);
    }

    public void setNormal() {
        this.setImageResource(mNormal);
    }
}
