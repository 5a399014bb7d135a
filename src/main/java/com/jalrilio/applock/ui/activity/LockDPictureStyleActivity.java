/*
 * Lets the user edit the digit-picture lock style on a live preview and save it. onCreate loads
 * the stored values into public fields and builds three tabs: shape, colour and settings
 * fragments, in the same order as the tab icon array. It also paints the wallpaper or a colour
 * behind the preview and sets up the preview, shapeView. Each selection callback updates a field
 * and the preview together, and the apply button writes every field to preferences and starts
 * SaveStyleTask on a new thread behind a progress dialog. Picking a custom picture runs through
 * onActivityResult: request 16 leads to a crop activity under request 1, whose success loads the
 * new picture into the preview. Request 2 passes its result on and finishes.
 */
package com.jalrilio.applock.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.jalrilio.applock.ColorPalette;
import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.adapter.PictureStyleAdapter;
import com.jalrilio.applock.cache.ImageCache;
import com.jalrilio.applock.lockself.LockManager;
import com.jalrilio.applock.prefs.AppPrefs;
import com.jalrilio.applock.ui.LockStylePictureShapeView;
import com.jalrilio.applock.ui.RecyclingImageView;
import com.jalrilio.applock.ui.fragment.ColorFragment;
import com.jalrilio.applock.ui.fragment.SettingFragment;
import com.jalrilio.applock.ui.fragment.ShapeFragment;
import com.jalrilio.applock.ui.widget.dialog.DialogHelper;
import com.jalrilio.applock.utils.IconUtils;

import java.util.ArrayList;
import java.util.UUID;

public class LockDPictureStyleActivity extends BaseActivity implements
        View.OnClickListener {

    private Toolbar toolbar;
    /**
     * True when the intent's lockstyle_outcome extra was set. The self lock is then disabled in
     * onCreate and re-enabled in onPause.
     */
    private boolean fromLockOutcome;
    private int wallpaperColor;

    AppPrefs prefs;
    /**
     * Working copy of the style. Each is loaded from its preference in onCreate, changed by the
     * callbacks below and persisted by savePictureStyle.
     */
    public int fontColor;
    public boolean showDigit;
    public boolean showShadow;
    public boolean showBorder;
    public boolean showAnimation;
    public int styleShape;
    public int borderAlpha;
    public float pictureScale;


    DialogHelper styleChecker;
    int unlockStyle;
    private TextView hintText;
    private RecyclingImageView backgroundImage;


    private Button applyButton;

    LockStylePictureShapeView shapeView;

    private PictureStyleAdapter pagerAdapter;
    ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Set true by most edit callbacks and after a picture is cropped successfully.
     */
    boolean changed = false;

    /**
     * Fragment order here must match the order of the three tab icons given to
     * PictureStyleAdapter.
     */
    private ArrayList fragments = new ArrayList();
    Handler handler = new Handler();

    private Boolean showWallpaper = true;

    Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_circle_style);

        if (getIntent() != null) {
            fromLockOutcome = getIntent().getBooleanExtra("lockstyle_outcome", false);
            if (fromLockOutcome) {
                LockManager.getInstance().getSelfLock().disable();
            }
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = new AppPrefs(this);
        styleChecker = new DialogHelper(this);
        unlockStyle = prefs.getInt("UNLOCK_STYLE", 0);


        showDigit = prefs.getBoolean("PICTURE_SHOW_DIGIT", true);
        showShadow = prefs.getBoolean("PICTURE_SHOW_SHADOW", false);
        showBorder = prefs.getBoolean("PICTURE_SHOW_BORDER", true);
        showAnimation = prefs.getBoolean("PICTURE_SHOW_ANIMATION", false);

        // The border alpha defaults to 200 and the picture scale to 1.25 when nothing has been
        // saved yet.
        borderAlpha = prefs.getInt("PICTURE_BORDER_ALPH", 200);

        styleShape = prefs.getInt("PICTURE_STYLE_SHAPE",
                0);
        pictureScale = prefs.getFloat("PICTURE_PICTURE_SCALE", 1.25f);

        fontColor = prefs.getInt("PICTURE_FONT_COLOR",
                Color.WHITE);

        fragments.add(ShapeFragment.newInstance());
        fragments.add(ColorFragment.newInstance());
        fragments.add(SettingFragment.newInstance(showDigit, showShadow, showBorder,
                borderAlpha, 8, showAnimation, pictureScale));

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs_circlestyle);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new PictureStyleAdapter(getSupportFragmentManager(),
                fragments, new int[] {R.drawable.style_shape_selector,
                        R.drawable.style_color_selector, R.drawable.style_setting_selector}, this);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectedListener(new TabSelectListener(this));
        tabLayout.setupWithViewPager(viewPager);

        backgroundImage = (RecyclingImageView) findViewById(R.id.background_bg);
        hintText = (TextView) findViewById(R.id.lockpicture_hint_tv);
        // Background alpha is on the 0 to 255 scale, so 90 leaves the hint's background mostly
        // see-through.
        hintText.getBackground().setAlpha(90);
        applyButton = (Button) findViewById(R.id.button_apply);
        applyButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new PageChangeListener(this));

         showWallpaper = prefs.getBoolean("IS_SHOW_WALLPAPER", true);
         wallpaperColor = prefs.getInt("WALLPAPER_COLOR",
         Color.rgb(49, 109, 196));

         if (showWallpaper) {
         String path = IconUtils.getWallpaperPath(LockApplication.getInstance());
                Bitmap bitMap = ImageCache.getInstance(this).getBitmap(path);
                if (bitMap == null) {
                    // Same wallpaper logic as the lock screen: a bitmap from ImageCache is used
                    // directly, and otherwise Glide loads the file. The random signature stops
                    // Glide from reusing a cached copy.
                    Glide.with(this).load(path)
                            .signature(new StringSignature(UUID.randomUUID().toString()))
                            .into(backgroundImage);
                } else {
                    backgroundImage.setImageBitmap(bitMap);
                }

         } else {

                backgroundImage.setImageResource(0);
                backgroundImage.setBackgroundColor(wallpaperColor);
         }

        shapeView = (LockStylePictureShapeView) findViewById(R.id.love_locker);
        // Runs before the listener is attached, so the preview starts from the stored values.
        applyPictureStyle() ;
        shapeView.setOnLDigitListener(new ShapeChangeListener(this));

        View view = LayoutInflater.from(this).inflate(
                R.layout.view_progress, null);

        progressDialog = new Dialog(this,
                android.R.style.Theme_Translucent_NoTitleBar);
        progressDialog.setContentView(view);
        // Defaults the result to cancelled, so leaving by back or the home button reports
        // RESULT_CANCELED unless request 2 sets something else.
        setResult(RESULT_CANCELED, getIntent());
    }

    @Override
    protected void onPause() {
        if (fromLockOutcome) {
            LockManager.getInstance().getSelfLock().enable();
        }
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void applyPictureStyle() {

        try {
            // Any exception or OutOfMemoryError is caught and ignored, so a preview that cannot be
            // built leaves the activity running without the stored style applied.
            shapeView.setup(2, styleShape, showDigit, showShadow, showBorder,
                    fontColor, borderAlpha, pictureScale);
        } catch (Exception | OutOfMemoryError e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Disables the self lock on every return from a started activity.
        LockManager.getInstance().getSelfLock().disable();
        try {
            if (requestCode == 16) {
                if (resultCode == RESULT_OK && data != null) {
                    // Reuses the returned intent, which still carries the picked image, and points
                    // it at CropPictureActivity. The output name is built from HIT_NUMBER: a
                    // stored "3" gives pnin_3.jpg, and a missing key gives pnin_0.jpg.
                    data.setClass(this, CropPictureActivity.class);
                    data.putExtra("UNLOCK_BITMAP_PATH", "pnin_" +
                            prefs.getString("HIT_NUMBER", "0")+".jpg");
                    startActivityForResult(data, 1);

                }
            } else if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    changed = true;
                    // Only a successful crop loads the picture, selected by the same HIT_NUMBER
                    // value used to name the cropped file.
                    shapeView.setPicture( prefs.getString("HIT_NUMBER", "0"));
                }
            } else if (requestCode == 2) {
                if (resultCode == RESULT_OK) {
                    // Copies request 2's outcome as this activity's result and then finishes,
                    // whether that request succeeded or not.
                    setResult(RESULT_OK, getIntent());
                } else {
                    setResult(RESULT_CANCELED, getIntent());
                }
                finish();
            }
        } catch (Exception e) {
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        LockManager.getInstance().getSelfLock().enable();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_apply:
                savePictureStyle();
                Adjust.trackEvent(new AdjustEvent("ADJUST_TOKEN_APPLY_STYLE"));
                break;

            default:
                break;
        }

    }

    private void savePictureStyle() {
        // The progress dialog appears before the writes and the background thread start; nothing
        // in this method dismisses it.
        progressDialog.show();
        // This local AppPrefs hides the field of the same name. It writes all eight style keys,
        // including PICTURE_PICTURE_SCALE and PICTURE_FONT_COLOR, which the clear-cache lock
        // screen reads.
        AppPrefs prefs = new AppPrefs(this);
        prefs.putInt("PICTURE_FONT_COLOR", fontColor);
        prefs.putBoolean("PICTURE_SHOW_DIGIT", showDigit);
        prefs.putBoolean("PICTURE_SHOW_SHADOW", showShadow);
        prefs.putBoolean("PICTURE_SHOW_BORDER", showBorder);
        prefs.putInt("PICTURE_STYLE_SHAPE", styleShape);
        prefs.putInt("PICTURE_BORDER_ALPH", borderAlpha);
        prefs.putBoolean("PICTURE_SHOW_ANIMATION", showAnimation);
        prefs.putFloat("PICTURE_PICTURE_SCALE", pictureScale);
        new Thread(new SaveStyleTask(this)).start();

    }

    @Override
    protected void onDestroy() {
        if (null != shapeView) {
            shapeView.release();
            shapeView = null;
        }
        super.onDestroy();
    }


    @Override
    public void onShapeSelected(int shape) {
        // Each callback updates its field and the preview together, so the preview always shows
        // what savePictureStyle would write.
        changed = true;
        styleShape = shape;
        shapeView.setShape(shape);
    }

    @Override
    public void onColorSelected(int index) {
        changed = true;
        // index selects a colour resource id from ColorPalette.COLORS, which is then resolved to a
        // colour value. An index outside the array throws.
        fontColor = getResources().getColor(ColorPalette.COLORS[index]);
        shapeView.setFontColor(fontColor);
    }

    @Override
    public void onShowDigitChanged(boolean check) {
        changed = true;
        showDigit = check;
        shapeView.setShowDigit(check);
    }

    @Override
    public void onShowShadowChanged(boolean check) {
        changed = true;
        showShadow = check;
        shapeView.setShowShadow(check);
    }

    @Override
    public void onShowBorderChanged(boolean check) {
        changed = true;
        showBorder = check;
        shapeView.setShowBorder(check);
    }


    @Override
    public void onBorderAlphaChanged(int progress) {
        changed = true;
        // The slider progress is stored unchanged as the border alpha, which defaults to 200.
        borderAlpha = progress;
        shapeView.setBorderAlph(progress);

    }

    @Override
    public void onScaleChanged(float size) {
        // Updates the stored scale and the preview without setting changed; the new value is saved
        // only when apply is pressed.
        this.pictureScale = size;
        shapeView.setScale(size);
    }

}
