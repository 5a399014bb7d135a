/*
 * Fills each banner page with a centre-cropped image loaded by Glide and overlays a translucent
 * bottom bar holding the shown item's title and a row of round dots. Whenever an item is shown,
 * onItemSelected rebuilds the dots if their count no longer matches the source, colours the shown
 * dot white and the rest gray, resets every dot's scale, and then plays the optional select
 * animation on the shown dot.
 */
package com.jalrilio.applock.ui.banner;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.R;

/**
 * Banner of theme pictures (BannerItem.imgUrl) with the item's title and a dot per item in a bar
 * along the bottom; the dot of the shown item is played the select animation.
 */
public class SimpleImageBanner extends BaseBanner<BannerItem, SimpleImageBanner> {

    private final TextView mTitle;
    private final LinearLayout mDots;
    private Class<? extends ZoomInEnter> mSelectAnimClass;

    public SimpleImageBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // 8 dp in pixels; the bar gets this on its sides and half of it at the top and bottom.
        int pad = (int) (8 * density);
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad / 2, pad, pad / 2);
        bar.setBackgroundColor(getResources().getColor(R.color.app_lock_semitransparent_color));
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
        // Width 0 with weight 1 lets the title take the space to the left of the dots.
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mDots = new LinearLayout(context);
        bar.addView(mDots);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(bar, lp);
    }

    public SimpleImageBanner setSelectAnimClass(Class<? extends ZoomInEnter> selectAnimClass) {
        mSelectAnimClass = selectAnimClass;
        return this;
    }

    @Override
    public View onCreateItemView(int position) {
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The default theme background stands in while loading, on a load error and when imgUrl is
        // null.
        Glide.with(getContext()).load(mDatas.get(position).imgUrl).placeholder(R.drawable.theme_default_bg)
                .error(R.drawable.theme_default_bg).fallback(R.drawable.theme_default_bg).into(image);
        return image;
    }

    @Override
    protected void onItemSelected(int position) {
        mTitle.setText(mDatas.get(position).title);
        // Dots are rebuilt only when the count differs, for example after a source of a new size;
        // otherwise the existing ones are reused.
        if (mDots.getChildCount() != mDatas.size()) {
            mDots.removeAllViews();
            int size = (int) (6 * getResources().getDisplayMetrics().density);
            for (int i = 0; i < mDatas.size(); i++) {
                View dot = new View(getContext());
                GradientDrawable shape = new GradientDrawable();
                shape.setShape(GradientDrawable.OVAL);
                dot.setBackgroundDrawable(shape);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                // The left margin equals the dot size, so the dots sit one dot-width apart.
                lp.leftMargin = size;
                mDots.addView(dot, lp);
            }
        }
        for (int i = 0; i < mDots.getChildCount(); i++) {
            View dot = mDots.getChildAt(i);
            ((GradientDrawable) dot.getBackground()).setColor(i == position ? Color.WHITE : Color.GRAY);
            // Scales go back to 1 so a dot enlarged by an earlier select animation shrinks again.
            dot.setScaleX(1f);
            dot.setScaleY(1f);
        }
        // The bounds check guards the lookup of the shown dot.
        if (mSelectAnimClass != null && position < mDots.getChildCount()) {
            try {
                // A new animation object is made by reflection for every selection; failures are
                // printed and ignored.
                mSelectAnimClass.newInstance().playOn(mDots.getChildAt(position));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
