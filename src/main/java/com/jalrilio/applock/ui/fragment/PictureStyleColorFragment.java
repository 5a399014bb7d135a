/*
 * Shows a grid of colour swatches, one per drawable id in AppConfig.TEXT_TEMPLATE_COLORID, and
 * tells the host activity which one was tapped. The host must be a PictureStyleBaseActivity:
 * onCreate casts to it and builds the inflater from its application context. onCreate runs before
 * onCreateView, so the adapter has its inflater by the time the grid binds rows. Each tap passes
 * the swatch's position, not its drawable id, to changeBorderColor.
 */
package com.jalrilio.applock.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class PictureStyleColorFragment extends Fragment {

    private PictureStyleBaseActivity mPictureStyleActivity;
    private LayoutInflater mInflater;
    private GridView mColorGrid;

    public static PictureStyleColorFragment newInstance() {
        PictureStyleColorFragment newFragment = new PictureStyleColorFragment();
        return newFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview_public,
                container, false);
        mColorGrid = (GridView) view.findViewById(R.id.number_shape);
        mColorGrid.setAdapter(new ColorListAdapter());
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException if the fragment is attached to any other activity
        // type.
        mPictureStyleActivity = (PictureStyleBaseActivity) getActivity();
        mInflater = LayoutInflater.from(mPictureStyleActivity
                .getApplicationContext());
    }

    public class ColorListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The grid size and order follow the array, so a tapped position indexes the same
            // entry the host reads.
            return AppConfig.TEXT_TEMPLATE_COLORID.length;
        }

        @Override
        public Integer getItem(int position) {
            // Returns a drawable resource id, which getView shows with setImageResource.
            return AppConfig.TEXT_TEMPLATE_COLORID[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(
                        R.layout.item_grid_picture_style_shap, parent, false);
                holder.colorIV = (ImageView) convertView
                        .findViewById(R.id.item_iv);
                holder.layout = (LinearLayout) convertView
                        .findViewById(R.id.item_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag and the click listener are reset on every bind, so a recycled row reports
            // its new position and not the one it was first created for.
            holder.colorIV.setTag(position);
            holder.colorIV.setImageResource(getItem(position));
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the position, so the host must map it against TEXT_TEMPLATE_COLORID
                    // itself.
                    mPictureStyleActivity.changeBorderColor(position);
                }
            });
            return convertView;
        }

        /**
         * Cached in the row's tag so recycled rows skip findViewById.
         */
        private class ViewHolder {
            ImageView colorIV;
            LinearLayout layout;
        }
    }
}
