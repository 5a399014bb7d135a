/*
 * Holds the lock screen's style settings as one shared instance whose public fields callers read
 * and write directly. The constructor loads most fields once from BasedSharedPref, each with its
 * own default. It takes the unlock style from SharedDbManager and the custom background path from
 * ComUtils. Nothing here writes changed values back to storage. The slider fields, pluginIndex,
 * lockPatternPath and the private pattern and resource fields are not loaded. They keep Java
 * defaults (0, false, null) until a caller sets them.
 */
package com.jalrilio.applock.ui.widget.lock;

import android.content.Context;

import com.jalrilio.applock.LockApplication;
import com.jalrilio.applock.R;
import com.jalrilio.applock.db.SharedDbManager;
import com.jalrilio.applock.sharedpref.BasedSharedPref;
import com.jalrilio.applock.ui.LockPatternView;
import com.jalrilio.applock.util.ComUtils;

import java.util.List;

public class LockStyleData {
    /**
     * Guards only the creation in getInstance; the fields themselves are read and written without
     * this lock.
     */
    static final Object sLock = new Object();
    /**
     * Created on the first getInstance call; the Context of that call supplies the default colors
     * and strings, and later Contexts are ignored.
     */
    private static LockStyleData mInstance;
    private static BasedSharedPref mBasedSp;
    private boolean photoChanged;

    /**
     * Preferences are read through the application context, while the passed context only supplies
     * the resource defaults. mBasedSp must be assigned first because every read below uses it.
     */
    private LockStyleData(Context context) {
        mBasedSp = BasedSharedPref.getInstance(LockApplication.getAppContext());
        bgkey = ComUtils.getLockerPath(LockApplication.getAppContext());
        //涂抹色
        mDrawLineColor = mBasedSp.getIntPref("DRAW_LINE_COLOR", context.getResources().getColor(R.color.plugin_calendar_color));
        //当前背景位置:
        bgIndex = mBasedSp.getIntPref("CURRENT_BACKGROUND_INDEX", 1);

        // init must run before selectSharedPreferences. If the stored UNLOCK_STYLE is not a
        // decimal integer string, Integer.valueOf throws and no instance is created.
        SharedDbManager sharedDbManager = SharedDbManager.getInstace();
        sharedDbManager.init(LockApplication.getAppContext());
        //当前解锁样式:外观／字体
        unlockStyle = Integer.valueOf(sharedDbManager.selectSharedPreferences("UNLOCK_STYLE"));

        //**********************数字样式布局*********************/
        //字体样式
        digitColor = mBasedSp.getIntPref("DIGIT_COLOR", context.getResources().getColor(android.R.color.white));
        // The default shape is 1, while the picture style's default shape is 0 and the lover and
        // circle styles default to 1.
        digitShapeId = mBasedSp.getIntPref("DIGIT_SHAPE_RESID", 1);

        //照片样式
        pictureFontColor = mBasedSp.getIntPref("PICTURE_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        pictureShowDigit = mBasedSp.getBooleanPref("PICTURE_SHOW_DIGIT", true);
        pictureShowBorder = mBasedSp.getBooleanPref("PICTURE_SHOW_BORDER", true);
        pictureShowAnimation = mBasedSp.getBooleanPref("PICTURE_SHOW_ANIMATION", false);
        pictureBorderAlph = mBasedSp.getIntPref("PICTURE_BORDER_ALPH", 100);
        pictureBorderShape = mBasedSp.getIntPref("PICTURE_STYLE_SHAPE", 0);
        // The picture, lover, circle and private picture scales default to 1.2; the grid scale
        // defaults to 1.0.
        pictureScale = mBasedSp.getFloatPref("PICTURE_PICTURE_SCALE", 1.2F);

        //情侣照
        loveFontColor = mBasedSp.getIntPref("LPICTURE_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        loveShowDigit = mBasedSp.getBooleanPref("LPICTURE_SHOW_DIGIT", true);
        loveBorderShape = mBasedSp.getIntPref("LPICTURE_STYLE_SHAPE", 1);
        loveShowBorder = mBasedSp.getBooleanPref("LPICTURE_SHOW_BORDER", false);
        loveShowAnimation = mBasedSp.getBooleanPref("LPICTURE_SHOW_ANIMATION", false);
        loveBorderAlph = mBasedSp.getIntPref("LPICTURE_BORDER_ALPH", 100);
        loveScale = mBasedSp.getFloatPref("LPICTURE_PICTURE_SCALE", 1.2F);

        //幻圆
        circleFontColor = mBasedSp.getIntPref("CIRCLE_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        circleShowDigit = mBasedSp.getBooleanPref("CIRCLE_SHOW_DIGIT", true);
        circleBorderShape = mBasedSp.getIntPref("CIRCLE_STYLE_SHAPE", 1);
        circleShowBorder = mBasedSp.getBooleanPref("CIRCLE_SHOW_BORDER", false);
        circleShowAnimation = mBasedSp.getBooleanPref("CIRCLE_SHOW_ANIMATION", false);
        circleBorderAlph = mBasedSp.getIntPref("CIRCLE_BORDER_ALPH", 100);
        circleScale = mBasedSp.getFloatPref("CIRCLE_PICTURE_SCALE", 1.2F);

        //延时锁屏
        mTimePasscode = mBasedSp.getBooleanPref("TIME_PASSCODE", false);
        //我的名字
        nameStyle = mBasedSp.getIntPref("UNLOCK_MYNAME", 0);
        nameColor = mBasedSp.getIntPref("MYNAME_COLOR", context.getResources().getColor(android.R.color.white));
        myname = mBasedSp.getStringPref("MYNAME_TEXT", context.getString(R.string.my_name));
        nameShowBorder = mBasedSp.getBooleanPref("MYNAME_SHOW_BORDER", false);
        nameShapIndex = mBasedSp.getIntPref("MYNAME_SHAP", 0);
        nameBorderAlph = mBasedSp.getIntPref("MYNAME_BORDER_ALPH", 100);
        //私密照片
        pPictureBorderAlph = mBasedSp.getIntPref("PPICTURE_BORDER_ALPH", 100);
        pPictureBorderColor = mBasedSp.getIntPref("PPICTURE_BORDER_COLOR", context.getResources().getColor(android.R.color.white));
        pPictureBorderShape = mBasedSp.getIntPref("PPICTURE_STYLE_SHAPE", 0);
        pPictureShowBorder = mBasedSp.getBooleanPref("PPICTURE_SHOW_BORDER", true);
        pPictureShowAniamtion = mBasedSp.getBooleanPref("PPICTURE_SHOW_ANIMATION", false);
        pPictureScale = mBasedSp.getFloatPref("PPICTURE_PICTURE_SCALE", 1.2F);

        // 我的爱人
        loverStyle = mBasedSp.getIntPref("UNLOCK_MYLOVER", 0);
        loverColor = mBasedSp.getIntPref("MYLOVER_COLOR", context.getResources().getColor(android.R.color.white));
        mylover = mBasedSp.getStringPref("MYLOVER_TEXT", context.getString(R.string.my_lover));
        loverBorderAlph = mBasedSp.getIntPref("MYLOVER_BORDER_ALPH", 100);
        loverBorderShap = mBasedSp.getIntPref("MYLOVER_BORDER_SHAP", 1);
        loverShowBrder = mBasedSp.getBooleanPref("MYLOVER_SHOW_BORDER", false);
        //是否显示轮廓
        showCrop = mBasedSp.getBooleanPref("SHOW_CROP_STROKES", true);

        //九宫格
        gridFontColor = mBasedSp.getIntPref("GRID_FONT_COLOR", context.getResources().getColor(android.R.color.white));
        gridShowDigit = mBasedSp.getBooleanPref("GRID_SHOW_DIGIT", true);
        // Unlike the other shape fields, the grid shape defaults to -1.
        gridBorderShape = mBasedSp.getIntPref("GRIDSTYLE_SHAPE", -1);
        gridShowBorder = mBasedSp.getBooleanPref("GRID_SHOW_BORDER", false);
        gridShowAnimation = mBasedSp.getBooleanPref("GRID_SHOW_ANIMATION", false);
        gridBorderAlph = mBasedSp.getIntPref("GRID_BORDER_ALPH", 100);
        gridScale = mBasedSp.getFloatPref("GRID_PICTURE_SCALE", 1.0F);

    }

    /**
     * Creation and return happen under sLock, so concurrent first calls still build only one
     * instance.
     */
    public static LockStyleData getInstance(Context context) {
        synchronized (sLock) {
            if (null == mInstance) {
                mInstance = new LockStyleData(context);
            }
            return mInstance;
        }

    }


    /**
     * 通用参数:
     */
    public int pluginIndex;
    /**
     * Loaded from CURRENT_BACKGROUND_INDEX, default 1.
     */
    public int bgIndex;
    public int unlockStyle; //当前解锁样式
    /**
     * Set from ComUtils.getLockerPath at construction.
     */
    public String bgkey; //自定义的背景图路径
    public boolean showCrop;
    /**
     * Loaded from DRAW_LINE_COLOR, defaulting to the plugin_calendar_color resource.
     */
    public int mDrawLineColor;    //图片／滑块／点阵的痕迹颜色


    /**
     * 解锁滑块布局:
     */
    public boolean isChange;
    public int slideColor;
    public int slideFont;
    public int loverFont;
    public int nameFont;
    public String number;

    /**
     * 数字界面参数:
     */
    //数字外观
    public int digitColor;
    public int digitShapeId;
    //照片外观
    public int pictureFontColor;
    public boolean pictureShowDigit;
    public boolean pictureShowBorder;
    public boolean pictureShowAnimation;
    public int pictureBorderAlph;
    public int pictureBorderShape; //下标
    public float pictureScale;

    //情侣照
    public boolean loveShowDigit;
    public int loveFontColor;
    public int loveBorderShape;
    public boolean loveShowBorder;
    public boolean loveShowAnimation;
    public int loveBorderAlph;
    public float loveScale;

    //幻圆
    public boolean circleShowDigit;
    public int circleFontColor;
    public int circleBorderShape;
    public boolean circleShowBorder;
    public boolean circleShowAnimation;
    public int circleBorderAlph;
    public float circleScale;

    //延时监听
    public boolean mTimePasscode;

    //我的名字
    public int nameStyle;
    public int nameColor;
    public String myname;
    public boolean nameShowBorder;
    public int nameShapIndex;
    public int nameBorderAlph;

    //私密照片
    public int pPictureBorderAlph;
    public int pPictureBorderColor;
    public int pPictureBorderShape;
    public boolean pPictureShowBorder;
    public boolean pPictureShowAniamtion;
    public float pPictureScale;

    //情侣照
    public int loverStyle;  //下标
    public int loverColor;
    public String mylover;
    public int loverBorderAlph;
    public int loverBorderShap; //下标
    public boolean loverShowBrder;


    //点阵
    //仅对点阵 涂抹
    private List<LockPatternView.Cell> pattern;
    private int bkgResId;
    private int lockPatternResId;

    /**
     * 九宫格
     */
    public int gridFontColor;
    public boolean gridShowDigit;
    public int gridBorderShape;
    public boolean gridShowBorder;
    public boolean gridShowAnimation;
    public int gridBorderAlph;
    public float gridScale;
    private String slideText;
    /**
     * Never assigned in this class; null until a caller sets it.
     */
    public String lockPatternPath;


    /**
     * Starts false and changes only through setPhotoChanged; it is not loaded from or saved to
     * preferences.
     */
    public boolean isPhotoChanged() {
        return photoChanged;
    }

    public void setPhotoChanged(boolean photoChanged) {
        this.photoChanged = photoChanged;
    }

    public List<LockPatternView.Cell> getPattern() {
        return pattern;
    }

    public void setPattern(List<LockPatternView.Cell> pattern) {
        this.pattern = pattern;
    }

    public int getBkgResId() {
        return bkgResId;
    }

    public void setBkgResId(int bkgResId) {
        this.bkgResId = bkgResId;
    }

    public int getLockPatternResId() {
        return lockPatternResId;
    }

    public void setLockPatternResId(int lockPatternResId) {
        this.lockPatternResId = lockPatternResId;
    }

    public String getSlideText() {
        return slideText;
    }

    public void setSlideText(String slideText) {
        this.slideText = slideText;
    }
}
