/*
 * Shows a grid of lock-screen themes. Cell 0 is the customized theme, drawn from the preview
 * screen file, and each later cell maps to mPackageNames at position minus one. That list comes
 * from ThemeDbManager after any launcher package whose name contains "com.applock.theme" has been
 * added to it. Tapping a cell writes theme choices into SharedDbManager, and the toolbar item
 * toggles an edit mode that shows a delete icon on each theme cell. A delete tap opens the system
 * uninstall screen and leaves mPackageName and isClickDelete set, and onRestart reads them to drop
 * the record and shift the stored selected position.
 */
package com.jalrilio.applock.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.LockAppDbManager;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.db.ThemeDbManager;
import com.jalrilio.applock.sharedpref.AppLockerPreference;
import com.jalrilio.applock.util.AsyncOnLocalLoader;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.LogWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalThemeActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    public static final String TAG = "LocalThemeActivity";
    private GridView mGridView;
    private Toolbar mToolbar;
    private ArrayList<String> mPackageNames = new ArrayList<String>();
    /**
     * Delete icons keyed by grid position. getView fills this for every cell except 0, and each
     * reload clears it; because cells are recycled, one icon can sit under more than one key.
     */
    private Map<Integer, ImageView> mDeleteImageMap = new HashMap<Integer, ImageView>();
    private MenuItem mActionBarItem;
    /**
     * Number of theme records; the grid shows one cell more than this, for the customized entry,
     * so it must stay in step with mPackageNames.
     */
    private int mThemeCount;
    private CustomGridAdapter mAdapter;
    private ThemeDbManager mThemeDbManager;
    private LockAppDbManager mAppDbManager;
    private SharedDbManager mSharedDbManager;
    private AppLockerPreference mAppLockerPreference;
    /**
     * Toggled by the toolbar item; getView reads it to decide whether delete icons are visible.
     */
    private boolean isEditMode = false;
    /**
     * Set by the delete listener and cleared in onRestart once the package is confirmed gone.
     */
    private boolean isClickDelete = false;
    /**
     * Package chosen for uninstall; deleteTheme compares stored positions against it.
     */
    private String mPackageName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later, the translucent bar flags are cleared and the layout extends
        // behind the system bars, so the window draws the status bar background itself in the menu
        // container color.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_menu_container));
        }

        setContentView(R.layout.activity_theme_local);

        //set up toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));

        //get all theme
        mThemeDbManager = ThemeDbManager.getInstace();
        mThemeDbManager.init(LockApplication.getAppContext());
        // Must run before the count and list are read so that newly installed theme packages are
        // already recorded and show up in the first grid.
        filterAllThemes();
        mThemeCount = mThemeDbManager.getThemeCount();
        mPackageNames = mThemeDbManager.selectAllTheme();
        LogWrapper.d("LocalThemeActivity","mThemeCount = " + mThemeCount + ", mPackageNames.size()" + mPackageNames.size());

        //get shared preferences
        mSharedDbManager = SharedDbManager.getInstace();
        mSharedDbManager.init(LockApplication.getAppContext());

        mAppDbManager = LockAppDbManager.getInstace();

        mAppLockerPreference = new AppLockerPreference(LockApplication.getAppContext());

        //set theme on gridview
        mAdapter = new CustomGridAdapter(this);
        mGridView = (GridView) findViewById(R.id.local_grid_view);
        mGridView.setAdapter(mAdapter);
        mGridView.setSmoothScrollbarEnabled(true);
        mGridView.setOnItemClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only after a delete tap has handed control to the uninstall screen. The record is
        // removed only once the package is really gone; otherwise it is checked again next time.
        if ( isClickDelete && !TextUtils.isEmpty(mPackageName)
                && !ComUtils.isAppInstalled(LocalThemeActivity.this, mPackageName)){
            // AppChangedReceiver may have removed the record and moved the position already.
            if (mThemeDbManager.selectTheme(mPackageName)) {
                deleteTheme();
            }
            isClickDelete = false;
        }
        // Runs after the delete check so themes installed while away are recorded; onResume
        // follows onRestart and reloads the list that the grid shows.
        filterAllThemes();
    }

    /**
     * Scans every launcher activity and records each theme package not yet stored. Any failure is
     * printed and swallowed, leaving the grid with whatever was already recorded.
     */
    private void filterAllThemes(){
        try{
            PackageManager pm =  this.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN);
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> appList =pm.queryIntentActivities(i,0);
            for (ResolveInfo resolveInfo : appList) {
                // Substring match, so any package name containing this text counts as a theme.
                if(resolveInfo.activityInfo.packageName.contains("com.applock.theme"))
                {
                    // selectTheme serves as an existence check, so a package with several launcher
                    // activities is still added only once.
                    if(!mThemeDbManager.selectTheme(resolveInfo.activityInfo.packageName))
                    {
                        mThemeDbManager.addTheme(resolveInfo.activityInfo.packageName);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged(){
        // isEmpty is true only when getCount is zero, which cannot happen while mThemeCount is
        // zero or more, so in practice this skips the reload only before the adapter exists.
        if ( mAdapter != null && !mAdapter.isEmpty()) {
            // Stored icons are tied to the old positions; getView refills the map as cells are
            // rebound.
            clearImageMap();
            mPackageNames.clear();
            mThemeDbManager = ThemeDbManager.getInstace();
            mThemeDbManager.init(LockApplication.getAppContext());
            // Count and list are re-read together so getCount and getView agree about how many
            // theme cells exist.
            mThemeCount = mThemeDbManager.getThemeCount();
            mPackageNames = mThemeDbManager.selectAllTheme();
            LogWrapper.d("LocalThemeActivity","mThemeCount = " + mThemeCount + ", mPackageNames.size()" + mPackageNames.size());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void clearImageMap(){
        if ( mDeleteImageMap != null && !mDeleteImageMap.isEmpty()){
            mDeleteImageMap.clear();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_wallpaper, menu);
        // Kept so editMenu can swap this item's icon when edit mode changes.
        mActionBarItem = menu.findItem(R.id.action_local_wallpaper);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        switch (id){
            //titlebar back button down
            case android.R.id.home:
                finish();
                break;
            //edit icon down
            case R.id.action_local_wallpaper:
                // Flips the mode first, because editImage and editMenu both read the new value.
                isEditMode = !isEditMode;
                editImage(isEditMode);
                editMenu();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    public void editImage(boolean isEdit){
        for (Map.Entry<Integer, ImageView> entry : mDeleteImageMap.entrySet()) {
            if ( entry.getValue() != null ){
                // The tag holds the grid position set in getView; cell 0 has tag 0, so its icon is
                // never shown.
                if (isEdit && ((int)entry.getValue().getTag()) >= 1 ) {
                    entry.getValue().setVisibility(View.VISIBLE);
                }else{
                    entry.getValue().setVisibility(View.INVISIBLE);
                }
            }
        }
        // The reload rebinds every visible cell, and getView then sets each delete icon's
        // visibility from isEditMode again.
        notifyDataSetChanged();
    }

    private void editMenu() {
        if (isEditMode) {
            mActionBarItem.setIcon(R.drawable.background_ok);
        } else {
            mActionBarItem.setIcon(R.drawable.background_edit);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{
            LockApplication.mPolymerStyleAd.unregisterNativeView();
            LockApplication.mPolymerStyleAd.setPolymer();

            // Turns off both theme style and wallpaper. On the next bind getView sees the style is
            // off, moves the selection marker to cell 0 and writes 0 back as the stored position.
            if (position == 0){
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE",String.valueOf(false));
                mSharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER",String.valueOf(false));//关闭壁纸
            }else{
                // Cell 3 maps to index 2. Only the preview keys are written here, not
                // THEME_LOCAL_STYLE_POSITION, which getView reads for the marker; the theme app is
                // launched only while it is still installed.
                String packageName = mPackageNames.get(position - 1);
                mSharedDbManager.updateSharedPreferences("THEME_PREVIEW_UNLOCK_STYLE",String.valueOf(ComUtils.checkThemeStyle(packageName)));
                mSharedDbManager.updateSharedPreferences("THEME_PREVIEW_LOCAL_STYLE_POSITION",String.valueOf(position));//记录预览的item position
                if (ComUtils.isAppInstalled(LocalThemeActivity.this, packageName)) {
                    ComUtils.launcherTheme(LocalThemeActivity.this, packageName);
                }
            }

            // Rebinding makes each cell re-read the preferences written above, so the selection
            // marker follows them.
            BaseAdapter adapter = (BaseAdapter) parent.getAdapter();
            if (adapter != null){
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class CustomGridAdapter extends BaseAdapter {
        private Context mContext;
        private int mThemePosition;
        private boolean isApplyThemeStyle;

        public CustomGridAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            // One extra cell at position 0 for the customized theme.
            return mThemeCount + 1;
        }

        @Override
        public Object getItem(int position) {
            // Nothing is looked up by item; cells are resolved from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            //get position
            isApplyThemeStyle = Boolean.valueOf(mSharedDbManager.selectSharedPreferences("IS_APPLY_THEME_STYLE"));
            if(isApplyThemeStyle){
                // The stored value must parse as an integer; for example, "2" places the marker on
                // cell 2, which is mPackageNames index 1.
                mThemePosition = Integer.valueOf(mSharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));
            }else{
                // With no theme style applied, the marker goes to cell 0 and the stored position
                // is reset to match.
                mThemePosition = 0;
                mSharedDbManager.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION",String.valueOf(mThemePosition));//重置position
            }
            LogWrapper.d("LocalThemeActivity", "isApplyThemeStyle = " + isApplyThemeStyle + ", mThemePosition = " + mThemePosition);

            ViewHolder holder;
            // New cells inflate the layout and cache their child views in a ViewHolder on the
            // view's tag; recycled cells reuse that holder.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_theme_local,parent, false);
                if (convertView != null) {
                    holder.bgImage = (ImageView) convertView.findViewById(R.id.background_image);
                    holder.themeTV = (TextView) convertView.findViewById(R.id.txt_theme_name);
                    holder.selectImage = (ImageView) convertView.findViewById(R.id.select_image);
                    holder.deleteImage = (ImageView) convertView.findViewById(R.id.delete_image);
                    convertView.setTag(holder);
                }
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //show select background image
            if (mThemePosition == position){
                holder.selectImage.setVisibility(View.VISIBLE);
            }else{
                holder.selectImage.setVisibility(View.INVISIBLE);
            }

            //显示不同的背景
            if (position == 0) {
                // Bound on every call because the cell may be recycled, with Glide caches off so
                // the latest preview file is read.
                holder.packageName = null;
                holder.themeTV.setText(R.string.theme_name_customized_text);
                Glide.with(mContext).load(ComUtils.getPreviewScreenPath(mContext))
                        .diskCacheStrategy(DiskCacheStrategy.NONE ).skipMemoryCache( true )
                        .into( holder.bgImage );

            } else {
                LogWrapper.d(TAG, "position = " + position);

                // Shifted by one because cell 0 has no package; position 1 reads index 0.
                final String packageName = mPackageNames.get(position - 1);
                LogWrapper.d(TAG, "packageName = " + packageName);
                Context tmpContext = null;
                try {
                    // On NameNotFoundException, tmpContext stays null and is still passed on to
                    // look up the display name.
                    tmpContext = mContext.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                holder.themeTV.setText(ComUtils.getProgramNameByPackageName(tmpContext, packageName));

                // Cancels any Glide request left on this view from when it showed cell 0, so that
                // load cannot land on top of the theme image.
                Glide.clear(holder.bgImage);
                // Records which package this cell now shows; the callback below compares against
                // it.
                holder.packageName = packageName;
                final String capturedPackage = packageName;
                final ViewHolder capturedHolder = holder;
                // Whatever the loader returns is shown at once. The callback sets an image only
                // while the holder still shows the same package, so a recycled cell is not
                // overwritten with another theme's bitmap.
                Bitmap localWp = LockApplication.getAppContext().getLoader().loadBitmap(0, packageName, mContext, new AsyncOnLocalLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Bitmap bitmap, String packageName) {
                        if(capturedHolder.bgImage != null && TextUtils.equals(capturedPackage, capturedHolder.packageName)){
                            capturedHolder.bgImage.setImageBitmap(bitmap);
                        }
                    }
                });

                // A null result shows the default background until the callback supplies the
                // bitmap.
                if(localWp == null){
                    holder.bgImage.setImageResource(R.drawable.local_default_bg);
                }else{
                    holder.bgImage.setImageBitmap(localWp);
                }
            }

            //record every item tag
            holder.deleteImage.setTag(position);
            //record delete image of non-default items
            if ( position != 0 ){
                mDeleteImageMap.put(position, holder.deleteImage);
            }

            //show delete image or not
            if (position != 0) {
                // Only theme cells get a visible delete icon, and only in edit mode.
                if (isEditMode) {
                    holder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteImage.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.deleteImage.setVisibility(View.INVISIBLE);
            }

            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid is about to change, so icons stored under old positions are
                    // dropped.
                    clearImageMap();
                    // When the preference is off, both package installer entries are removed from
                    // the locked-app records before the uninstall screen is launched.
                    if (!mAppLockerPreference.isInsertPackageInstallerEnabled()) {
                        mAppDbManager.deleteApp(LockApplication.getAppContext(),"com.android.packageinstaller");
                        mAppDbManager.deleteApp(LockApplication.getAppContext(),"com.google.android.packageinstaller");
                    }
                    // Kept in a field because onRestart needs the package after this listener
                    // returns.
                    mPackageName = mPackageNames.get(position - 1);
                    // A "package:" URI with ACTION_DELETE asks the system to uninstall that
                    // package. No result comes back here, so onRestart checks afterwards whether
                    // the package is really gone.
                    Uri packageURI = Uri.parse("package:" + mPackageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    uninstallIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    //删除主题的记录在onRestart中处理
                    startActivity(uninstallIntent);
                    // Set after the launch; it is read only when this activity restarts, so the
                    // order does not matter.
                    isClickDelete = true;
                }
            });

            return convertView;
        }
    }

    /**
     * Caches a cell's child views; packageName is null for cell 0 and otherwise names the theme
     * the cell is bound to.
     */
    public class ViewHolder{
        public ImageView bgImage;
        public TextView themeTV;
        public ImageView selectImage;
        public ImageView deleteImage;
        public String packageName;
    }

    /**
     * Drops the record for mPackageName and fixes the stored selected position. With themes [a, b,
     * c] and position 3 (c) selected, deleting a moves the position to 2, which still points at c
     * once a is gone. Deleting c resets it to 0 and turns off the style and wallpaper.
     */
    public void deleteTheme(){
        SharedDbManager sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());

        try{
            // Must parse as an integer; a parse or index failure falls into the catch block, which
            // still deletes the record.
            int themePosition = Integer.valueOf(sharedDbManager.selectSharedPreferences("THEME_LOCAL_STYLE_POSITION"));

            if( themePosition != 0 ){
                String packageName = mPackageNames.get(themePosition - 1);
                // The deleted theme is the one in use, so the selection returns to the customized
                // cell and both style flags are turned off.
                if ( packageName.equals(mPackageName) ){
                    sharedDbManager.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION",String.valueOf(0));
                    sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_STYLE",String.valueOf(false));
                    sharedDbManager.updateSharedPreferences("IS_APPLY_THEME_WALLPAPER",String.valueOf(false));//关闭壁纸
                }

                // A deleted theme lying before the selected one shifts the selection down by one;
                // one lying after it leaves the position unchanged.
                for (int i = 0; i < mThemeCount; i++) {
                    if(mPackageNames.get(i).equals(mPackageName)){
                        if(i < (themePosition - 1)){
                            sharedDbManager.updateSharedPreferences("THEME_LOCAL_STYLE_POSITION",String.valueOf(themePosition - 1));
                        }
                    }
                }
            }
            // Removed only after the positions are fixed, because the checks above index
            // mPackageNames while it still holds the deleted package; onResume then reloads the
            // list.
            mThemeDbManager.deleteTheme(mPackageName);
        }catch(Exception e){
            mThemeDbManager.deleteTheme(mPackageName);
        }
    }
}
