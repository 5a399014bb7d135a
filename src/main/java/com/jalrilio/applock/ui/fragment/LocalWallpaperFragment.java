/*
 * Shows the wallpaper picker grid and saves the chosen wallpaper as the lock screen background.
 * Tile 0 is a solid-colour tile that opens a ColorPicker, and the next DEFAULT_WALLPAPER_COUNT - 1
 * tiles are built-in images read from assets; later tiles are thumbnails with a full-size copy
 * under sBigWallpaperPath. Taps, deletions and download broadcasts all move mBGIndex, which
 * indexes mFilePaths, and set mIsNeedSave. saveWallpaperAndFinish then writes the picked image to
 * the locker path. The shared preference store and the shared-DB flag IS_SHOW_WALLPAPER record
 * whether a colour (false) or an image (true) was picked.
 */
package com.jalrilio.applock.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.activity.WallpaperActivity;
import com.jalrilio.applock.ui.widget.colorpicker.ColorPicker;
import com.jalrilio.applock.ui.widget.colorpicker.OnColorSelectedListener;
import com.jalrilio.applock.ui.widget.fab.FloatingActionsMenu;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.FileUtils;
import com.jalrilio.applock.util.WallpaperFileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Needs a WallpaperActivity host, since onActivityCreated casts getActivity() to it and the
 * picture results and finish() go through that activity.
 */
public class LocalWallpaperFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "LocalWallpaperFragment";
    private LayoutInflater mInflater;
    private GridView mGridView;
    private CustomeGridAdapter mAdapter;
    private WallpaperActivity mActivity;
    private FloatingActionsMenu mActionsMenu;
    private String mNewBgFile;

    public static final String WALLPAPER_DOWNLOAD_RECEIVE = "WALLPAPER_DOWNLOAD_RECEIVE";
    public static final String DOWNLOAD_FILENAME = "download_filename";
    public static final String REFRESH_ADAPTER = "refresh_adapter";
    /**
     * Values for the REFRESH_ADAPTER extra of a WALLPAPER_DOWNLOAD_RECEIVE broadcast;
     * DownloadReceive treats a missing extra as REFRESH_DATA.
     */
    public static final int REFRESH_DATA_AND_SETBACKGROUND = 2;
    public static final int REFRESH_DATA = 1;
    private DownloadReceive mDownloadReceive;

    private boolean isEditMode;
    private ColorPicker mColorPicker;
    private BasedSharedPref mBasedSp;

    /**
     * Positions below this count (the colour tile and the built-in image) get no delete button and
     * are read from assets rather than copied from sBigWallpaperPath when saved.
     */
    public static final int DEFAULT_WALLPAPER_COUNT = 2;

    public static final String STATE_IS_BG_CHANGE = "state_is_bg_change";
    public static final String STATE_BG_INDEX = "state_bg_index";

    /**
     * mIsNeedSave gates the work in saveWallpaperAndFinish; both flags are set on every selection,
     * deletion or refresh-with-background.
     */
    public boolean mIsChanged, mIsNeedSave;

    private int mBGIndex;

    /**
     * Maps a grid position to the tick and delete views last bound for it, so selection and edit
     * mode can update visible rows without rebinding; both maps are cleared whenever mFilePaths
     * changes, because recycled views then show other positions.
     */
    Map<Integer, ImageView> mSelectImage = new HashMap<Integer, ImageView>();

    Map<Integer, ImageView> mDeleteImage = new HashMap<Integer, ImageView>();

    private ArrayList<String> mFilePaths = new ArrayList<String>();

    /**
     * Directory prefix for full-size wallpapers, set in onActivityCreated and used by
     * getBigFileFromSmall.
     */
    private static String sBigWallpaperPath;

    private int mColor = Color.rgb(9, 102, 204);

    private int mWallpaperColor = Color.rgb(9, 102, 204);

    private ArrayList<Integer> mPresetColors = new ArrayList<Integer>();

    public static LocalWallpaperFragment newInstance() {
        LocalWallpaperFragment fragment = new LocalWallpaperFragment();
        return fragment;
    }

    private SharedDbManager mSharedDbManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wallpaper_local, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The shared-DB manager must be initialised here before the colour listener and the click
        // handlers write IS_SHOW_WALLPAPER.
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());
        mAdapter = new CustomeGridAdapter();
        mGridView = (GridView) view.findViewById(R.id.local_grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setSmoothScrollbarEnabled(true);
        mGridView.setOnItemClickListener(this);
        // Five preset swatches offered by the ColorPicker; the first matches the default
        // WALLPAPER_COLOR.
        mPresetColors.add(Color.rgb(9, 102, 204));
        mPresetColors.add(Color.rgb(255, 112, 67));
        mPresetColors.add(Color.rgb(38, 199, 219));
        mPresetColors.add(Color.rgb(17, 200, 0));
        mPresetColors.add(Color.rgb(120, 145, 157));
        mBasedSp = BasedSharedPref.getInstance(getActivity());
        OnColorSelectedListener BtnColorSelectedListener = new OnColorSelectedListener() {
            @Override
            public void onSelected(int color) {
                mBasedSp.putIntPref("WALLPAPER_COLOR", color);
                mSharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(false));
                mWallpaperColor = color;
                ImageView bgImage = (ImageView)mGridView.getChildAt(0).findViewById(R.id.background_image);
                bgImage.setBackgroundColor(color);
            }
        };
        mColor = mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(9, 102, 204));
        mColorPicker = new ColorPicker(getActivity(), mColor, BtnColorSelectedListener, mPresetColors);
        mActionsMenu = (FloatingActionsMenu) view.findViewById(R.id.float_menu_add);
        view.findViewById(R.id.select_camera).setOnClickListener(this);
        view.findViewById(R.id.select_photo).setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the adapter already exists but gets its inflater and file
        // list only here.
        super.onActivityCreated(savedInstanceState);
        mActivity = (WallpaperActivity) getActivity();
        mDownloadReceive = new DownloadReceive();
        // Registered here and unregistered in onDestroy; the two must stay paired on the same
        // activity.
        registReceive();
        mInflater = LayoutInflater.from(getActivity());
        mBasedSp = BasedSharedPref.getInstance(mActivity.getApplicationContext());
        WallpaperFileUtils.initFileList(mFilePaths, mActivity);
        mBGIndex = mBasedSp.getIntPref("CURRENT_BACKGROUND_INDEX",1);
        // Clamps a stored index that points past the reloaded list to its last entry, e.g. a saved
        // index 5 with 3 files becomes 2.
        mBGIndex = mBGIndex >= mFilePaths.size() ? mFilePaths.size() - 1 : mBGIndex;
        sBigWallpaperPath = WallpaperFileUtils.getDownloadBackgroundPath(mActivity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also drops the cached tick and delete views so the maps hold no views from the destroyed
        // layout.
        unRegistReceive();
        clearImageMap();
    }

    public class CustomeGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFilePaths.size();
        }

        @Override
        public Object getItem(int position) {
            return mFilePaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                // If mInflater fails (for example before onActivityCreated sets it), the row is
                // inflated with the application context instead.
                try{
                    convertView = mInflater.inflate(R.layout.item_wallpaper_local,parent, false);
                }catch(Exception ex){
                    convertView = LayoutInflater.from(LockApplication.getAppContext()).inflate(R.layout.item_wallpaper_local,parent, false);
                }
                if (convertView != null ){
                    holder.bgImage = (ImageView) convertView.findViewById(R.id.background_image);
                    holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_image);
                    holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                    holder.colorPickerTextView = (TextView) convertView.findViewById(R.id.color_picker_name_tv);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only tile 0 shows the colour picker caption.
            if(position == 0){
                holder.colorPickerTextView.setVisibility(View.VISIBLE);
            }else{
                holder.colorPickerTextView.setVisibility(View.GONE);
            }
            String file = (String) getItem(position);
            // Every tile is painted with the saved colour under the Glide image, so tile 0 shows
            // that colour while image tiles are covered by their picture.
            mWallpaperColor = mBasedSp.getIntPref("WALLPAPER_COLOR", Color.rgb(9, 102, 204));
            holder.bgImage.setBackgroundColor(mWallpaperColor);
            Glide.with(getActivity()).load(file).into(holder.bgImage);
            // The delete button carries its position as a tag, read back by the click handler and
            // by editImage.
            holder.deleteImage.setTag(position);

            final ViewHolder holder1 = holder;
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        int pos = (Integer) holder1.deleteImage.getTag();
                        // Keeps the same wallpaper selected: deleting the selected tile moves
                        // selection to built-in tile 1, and deleting one before it shifts the
                        // index down, e.g. selected 4, delete 2, index becomes 3.
                        if (pos == mBGIndex) {
                            mBGIndex = 1;
                        } else if (pos < mBGIndex) {
                            mBGIndex = mBGIndex-1;
                        }
                        // Removes both the thumbnail and its full-size copy before dropping the
                        // path, then rebinds the grid and persists the adjusted index.
                        File smallFile = new File(mFilePaths.get(pos));
                        smallFile.delete();
                        File bigFile = new File(getBigFileFromSmall(mFilePaths.get(position)));
                        bigFile.delete();
                        mFilePaths.remove(pos);
                        clearImageMap();
                        mAdapter.notifyDataSetChanged();
                        mIsNeedSave = true;
                        mIsChanged = true;
                        mBasedSp.putIntPref("CURRENT_BACKGROUND_INDEX", mBGIndex);
                    }catch(Exception | OutOfMemoryError ex){
                    }
                }
            });
            // Only tiles from DEFAULT_WALLPAPER_COUNT on are registered for edit mode, and their
            // delete button follows the current isEditMode.
            if (position >= DEFAULT_WALLPAPER_COUNT) {
                mDeleteImage.put(position, holder.deleteImage);
                if (isEditMode) {
                    holder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.deleteImage.setVisibility(View.INVISIBLE);
            }
            // The tick is shown on exactly the tile whose position equals mBGIndex.
            if (mBGIndex == position) {
                holder.selectImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectImage.setVisibility(View.INVISIBLE);
            }
            mSelectImage.put(position, holder.selectImage);
            return convertView;
        }

        public class ViewHolder {
            ImageView bgImage;
            ImageView deleteImage;
            ImageView selectImage;
            TextView colorPickerTextView;
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        // Both options mark an image as the wallpaper and close the floating menu; the picked or
        // captured picture is returned to the activity, not to this fragment.
        case R.id.select_camera:
            selectCamera();
            mActionsMenu.collapse();
            break;
        case R.id.select_photo:
            mSharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(true));
            ComUtils.selectImage(mActivity);
            mActionsMenu.collapse();
            break;
        default:
            break;
        }
    }

    private void registReceive() {
        IntentFilter filter = new IntentFilter(WALLPAPER_DOWNLOAD_RECEIVE);
        mActivity.registerReceiver(mDownloadReceive, filter);
    }

    private void unRegistReceive() {
        mActivity.unregisterReceiver(mDownloadReceive);
    }

    private class DownloadReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // REFRESH_DATA reloads the list but keeps the current file selected by matching its
            // path; REFRESH_DATA_AND_SETBACKGROUND selects the downloaded file, saves it and
            // finishes the activity.
            int extra = intent.getIntExtra(REFRESH_ADAPTER,REFRESH_DATA);
            switch (extra) {
            case REFRESH_DATA:
                // The path is read before refreshAdapter reloads mFilePaths, so a shift in
                // positions does not change which file stays selected.
                String currenFile = mFilePaths.get(mBGIndex);
                refreshAdapter(currenFile);
                break;
            case REFRESH_DATA_AND_SETBACKGROUND:
                mNewBgFile = intent.getStringExtra(DOWNLOAD_FILENAME);
                refreshAdapterAndSetBg(mNewBgFile, true);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Marks a save as pending so saveWallpaperAndFinish copies the new selection; exceptions from
     * the save are dropped.
     */
    public void refreshAdapterAndSetBg(String bgFile, boolean finish) {
        mIsNeedSave = true;
        mIsChanged = true;
        refreshAdapter(bgFile);
        try {
            saveWallpaperAndFinish(finish);
        } catch (Exception e) {
            
        }
    }

    public void refreshAdapter(String bgFile) {
        // Reloads the file list, moves mBGIndex to bgFile, rebinds every row and scrolls the
        // selected tile to the top over 1000 ms.
        WallpaperFileUtils.initFileList(mFilePaths, mActivity);
        refreshBgIndex(bgFile);
        clearImageMap();
        mAdapter.notifyDataSetChanged();
        mGridView.smoothScrollToPositionFromTop(mBGIndex, 0, 1000);
    }

    /**
     * Sets mBGIndex to the first path equal to bgFile; a null or unmatched bgFile leaves the index
     * unchanged.
     */
    private void refreshBgIndex(String bgFile) {
        if (bgFile != null) {
            int i = 0;
            for (String file : mFilePaths) {
                if (bgFile.equals(file)) {
                    mBGIndex = i;
                    break;
                }
                i++;
            }
        }
    }

    private void selectCamera() {
        try {
            mSharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(true));
            // The camera writes its full image to the temporary path passed as EXTRA_OUTPUT; when
            // that path is empty no camera is started.
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            String path = ComUtils.getTempPath();
            if (!TextUtils.isEmpty(path)) {
                Uri imageUri = Uri.fromFile(new File(path));
                openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                mActivity.startActivityForResult(openCameraIntent, ComUtils.RESULT_SELECT_CAMERA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only rows currently registered in mDeleteImage are updated here, while rows bound later read
     * isEditMode in getView; built-in tiles stay hidden in both cases.
     */
    public void editImage(boolean isEdit) {
        isEditMode = isEdit;
        for (Map.Entry<Integer, ImageView> entry : mDeleteImage.entrySet()) {
            if (entry.getValue() != null) {
                if (isEdit && ((Integer)entry.getValue().getTag()) >= DEFAULT_WALLPAPER_COUNT) {
                    entry.getValue().setVisibility(View.VISIBLE);
                } else {
                    entry.getValue().setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void clearImageMap() {
        if (mDeleteImage != null) {
            mDeleteImage.clear();
        }
        if (mSelectImage != null) {
            mSelectImage.clear();
        }
    }

    public void saveWallpaperAndFinish(boolean finish) throws Exception {
        // With nothing pending it only finishes (if asked), leaving the locker file and result
        // untouched.
        if (!mIsNeedSave) {
            if (finish) {
                mActivity.finish();
            }
            return;
        }
        // The old locker image is deleted before the new one is written, and the index is
        // persisted first.
        String bgFile = ComUtils.getLockerPath(LockApplication.getAppContext());
        ComUtils.deleteFile(bgFile);
        mIsNeedSave = false;
        BasedSharedPref.getInstance(mActivity.getApplicationContext())
                .putIntPref("CURRENT_BACKGROUND_INDEX", mBGIndex);
        Bitmap temp = null;
        boolean saved = false;
        try {
            // Downloaded or user tiles copy their full-size file; built-in tiles decode the asset
            // named by the rest of the path and save it as a bitmap.
            if (mBGIndex >= DEFAULT_WALLPAPER_COUNT) {
                FileUtils.copyFile(getBigFileFromSmall(mFilePaths.get(mBGIndex)),bgFile);
            } else {
                String filePath = mFilePaths.get(mBGIndex);
                // drop the fixed path prefix to get the asset name
                filePath = filePath.substring(22);
                InputStream stream = LockApplication.getAppContext().getAssets().open(filePath);
                try {
                    temp = BitmapFactory.decodeStream(stream);
                } finally {
                    stream.close();
                }
                ComUtils.saveNativeBitmap(bgFile, temp);
            }
            // Notifies other components after the new wallpaper is in place; saved becomes true
            // only if every step above succeeded.
            Intent intent = new Intent("com.nbt.solo.applocker.intent.action.ACTION_CLEAN_MEMORY");
            getActivity().sendBroadcast(intent);
            saved = true;
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        } finally {
            // The decoded asset bitmap is freed whether or not saving worked, and the host gets
            // RESULT_OK only when saved.
            if (temp != null && !temp.isRecycled()) {
                temp.recycle();
            }
            if (finish) {
                mActivity.setResult(saved ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
                mActivity.finish();
            }
        }
    }

    /**
     * Keeps only the file name and places it under sBigWallpaperPath, e.g. ".../thumbs/a.jpg"
     * becomes sBigWallpaperPath + "a.jpg".
     */
    private String getBigFileFromSmall(String smallFile) {
        return sBigWallpaperPath + smallFile.substring(smallFile.lastIndexOf(File.separator) + 1).trim();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position,final long id) {
        try{
            // The old index is kept so its tick can be hidden; both ticks are changed only when
            // the tapped row is in mSelectImage.
            int beforeBgIndex = mBGIndex;
            mBGIndex = position;
            mBasedSp.putIntPref("CURRENT_BACKGROUND_INDEX", mBGIndex);
            mIsNeedSave = true;
            mIsChanged = true;
            if (mSelectImage.get(position) != null) {
                if (mSelectImage.get(beforeBgIndex) != null) {
                    mSelectImage.get(beforeBgIndex).setVisibility(View.INVISIBLE);
                }
                mSelectImage.get(position).setVisibility(View.VISIBLE);
            }
            // Tile 0 saves the current colour, marks colour mode and opens the picker; any other
            // tile marks image mode and hides tile 0's tick when that tile is the grid's first
            // child.
            if(position == 0){
                ((ImageView)view.findViewById(R.id.select_image)).setVisibility(View.VISIBLE);
                mBasedSp.putIntPref("WALLPAPER_COLOR", mWallpaperColor);
                mSharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(false));
                mColorPicker.getDialog().show();
            }else{
                if (mGridView.getFirstVisiblePosition() == 0) {
                    ((ImageView)mGridView.getChildAt(0).findViewById(R.id.select_image)).setVisibility(View.INVISIBLE);
                }
                mSharedDbManager.updateSharedPreferences("IS_SHOW_WALLPAPER", String.valueOf(true));
            }
        }catch(Exception ex){
        }
    }

}
