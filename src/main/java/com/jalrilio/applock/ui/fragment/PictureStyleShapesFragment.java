/*
 * Shows a grid of shape icons taken from AppConfig.LOCK_STYLE_SHAPE_ITEM, each tinted with one
 * preview color, and tells the hosting PictureStyleBaseActivity which position was tapped.
 * onCreate caches the activity, an inflater and the tint color; onCreateView installs the adapter,
 * whose getView relies on those cached values.
 */
package com.jalrilio.applock.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.R;
import com.jalrilio.applock.ui.activity.PictureStyleBaseActivity;

public class PictureStyleShapesFragment extends Fragment {
    private PictureStyleBaseActivity mPictureStyleActivity;
    private LayoutInflater mInflater;
    private GridView mShapeGridView;
    private int mShapePreviewColor;

    public static PictureStyleShapesFragment newInstance() {
        PictureStyleShapesFragment newFragment = new PictureStyleShapesFragment();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The layout must contain a GridView with the id number_shape, or the cast and setAdapter
        // fail.
        View view = inflater.inflate(R.layout.fragment_gridview_public, container, false);
        mShapeGridView = (GridView) view.findViewById(R.id.number_shape);
        mShapeGridView.setAdapter(new DIYShapeAdapter());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPictureStyleActivity = (PictureStyleBaseActivity) getActivity();
        // Uses the application context, so the inflated cells do not take the activity theme.
        mInflater = LayoutInflater.from(mPictureStyleActivity.getApplicationContext());
        mShapePreviewColor = mPictureStyleActivity.getResources().getColor(R.color.picture_style_shape_preview_color);
    }

    public class DIYShapeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One grid cell per entry in the shared shape array, and getItem returns that entry's
            // drawable resource id.
            return AppConfig.LOCK_STYLE_SHAPE_ITEM.length;
        }

        @Override
        public Integer getItem(int position) {
            return AppConfig.LOCK_STYLE_SHAPE_ITEM[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            try {
                ViewHolder holder;
                try {

                    // Reuses the holder stored in the view tag so recycled cells skip inflation
                    // and lookups.
                    if (convertView == null) {
                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.item_grid_picture_style_shap, parent, false);

                        holder.colorIV = (ImageView) convertView.findViewById(R.id.item_iv);
                        holder.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                        convertView.setTag(holder);
                    } else {
                        holder = (ViewHolder) convertView.getTag();
                    }
                    holder.colorIV.setImageResource(AppConfig.LOCK_STYLE_SHAPE_ITEM[position]);
                    holder.colorIV.setColorFilter(mShapePreviewColor);
                    // A new listener is set on every bind so a recycled cell reports its current
                    // position, not the one it had before.
                    holder.layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mPictureStyleActivity.changePictureShape(position);
                        }
                    });
                } catch (Exception e) {

                }
            } catch (OutOfMemoryError e) {
                // Out of memory errors from inflating or decoding an icon are logged instead of
                // propagated; the empty string keeps a null message from being logged.
                Log.e("OutOfMemoryError", e.getMessage() + "");
            }

            return convertView;

        }

        private class ViewHolder {
            ImageView colorIV;
            LinearLayout layout;
        }
    }
}
