/*
 * Shows one category of lock-pattern styles as a grid of images inside
 * LockPatternCategoryActivity. newInstance stores the category index in the arguments, and
 * onCreate reads it into mPosition along with the host activity, an inflater and the screen size.
 * The adapter uses mPosition to pick the matching AppConfig arrays for the item count and the
 * images. Tapping an image passes that style's normal and pressed resource ids to the host's
 * updatePattern.
 */
package com.jalrilio.applock.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.jalrilio.applock.AppConfig;
import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.ui.GlobalSize;
import com.jalrilio.applock.ui.activity.lockstyle.LockPatternCategoryActivity;

public class CategoryPatternFragment extends Fragment {

    private LockPatternCategoryActivity mCategoryActivity;
    private GridView mPatternGridView;

    private LayoutInflater mInflater;
    private GlobalSize mGlobalSize;

    /**
     * Category index from the arguments, 0 when none were set. Only 0 to 3 select an array; any
     * other value makes getCount return 0 and the grid empty.
     */
    private int mPosition;

    public static CategoryPatternFragment newInstance(int position) {
        CategoryPatternFragment newFragment = new CategoryPatternFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("category_position", position);
        newFragment.setArguments(bundle);

        return newFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be LockPatternCategoryActivity; under any other activity
        // it throws ClassCastException here.
        mCategoryActivity = (LockPatternCategoryActivity) getActivity();

        mInflater = LayoutInflater.from(mCategoryActivity.getApplicationContext());
        mGlobalSize = GlobalSize.getInstance();

        Bundle intent = getArguments();
        if (null != intent) {
            mPosition = intent.getInt("category_position", 0);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gridview_public, container, false);

        mPatternGridView = (GridView) view.findViewById(R.id.number_shape);
        mPatternGridView.setAdapter(new PatternGridAdapter());
        return view;
    }

    /**
     * Items are plain indexes: getItem and getItemId both return the position, and every array
     * lookup is chosen by mPosition.
     */
    public class PatternGridAdapter extends BaseAdapter {


        @Override
        public int getCount() {
            // ret stays 0 for an unknown category, so the grid shows no cells.
            int ret = 0;
            switch (mPosition) {
                case 0:
                    ret = AppConfig.PATTERN_ANIMALS_NORMAL.length;
                    break;
                case 1:
                    ret = AppConfig.PATTERN_FLUORESCENT_NORMAL.length;
                    break;
                case 2:
                    ret = AppConfig.PATTERN_CARTOONS_NORMAL.length;
                    break;
                case 3:
                    ret = AppConfig.PATTERN_CHRIS_NORMAL.length;
                    break;

            }

            return ret;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when one is given; the tag set below is refreshed on every bind,
            // so a reused view reports its new position.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_lock_pattern_style,
                        null);
            }

            ImageView imageView = (ImageView) convertView
                    .findViewById(R.id.lock_pattern_style);
            // The click handler reads the position from this tag at click time, so it always sees
            // the cell's current index.
            imageView.setTag(position);

            int resId = 0;
            switch (mPosition) {
                case 0:
                    resId = AppConfig.PATTERN_ANIMALS_NORMAL[position];
                    break;
                case 1:
                    resId = AppConfig.PATTERN_FLUORESCENT_NORMAL[position];
                    break;
                case 2:
                    resId = AppConfig.PATTERN_CARTOONS_NORMAL[position];
                    break;
                case 3:
                    resId = AppConfig.PATTERN_CHRIS_NORMAL[position];
                    break;
            }

            // A zero id, from an unknown category or a zero entry, clears the image instead of
            // loading one.
            if (resId != 0) {
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        int normalId = 0;
                        int pressedId = 0;
                        // The NORMAL and PRESSED arrays of a category are read at the same index,
                        // so each pair must have the same length and order.
                        int pos = (Integer) imageView.getTag();
                        switch (mPosition) {
                            case 0:
                                normalId = AppConfig.PATTERN_ANIMALS_NORMAL[pos];
                                pressedId = AppConfig.PATTERN_ANIMALS_PRESSED[pos];
                                break;
                            case 1:
                                normalId = AppConfig.PATTERN_FLUORESCENT_NORMAL[pos];
                                pressedId = AppConfig.PATTERN_FLUORESCENT_PRESSED[pos];
                                break;
                            case 2:
                                normalId = AppConfig.PATTERN_CARTOONS_NORMAL[pos];
                                pressedId = AppConfig.PATTERN_CARTOONS_PRESSED[pos];
                                break;
                            case 3:
                                normalId = AppConfig.PATTERN_CHRIS_NORMAL[pos];
                                pressedId = AppConfig.PATTERN_CHRIS_PRESSED[pos];
                                break;
                        }

                        mCategoryActivity.updatePattern(normalId, pressedId);
                    }
                });
                // The bitmap is loaded at one eighth of the screen width, but at least 100. For
                // example, a width of 1080 gives 135, while 720 gives 90, so 100 is used. The
                // resource id is passed as a string.
                BitmapCacheManager.getInstance(mCategoryActivity).loadBitmap(String.valueOf(resId),
                        imageView,
                        (mGlobalSize.sScreenWidth / 8) > 100 ? (mGlobalSize.sScreenWidth / 8) : 100,
                        (mGlobalSize.sScreenWidth / 8) > 100 ? (mGlobalSize.sScreenWidth / 8) : 100);
            } else {
                imageView.setImageDrawable(null);
            }


            return convertView;
        }

    }

}
