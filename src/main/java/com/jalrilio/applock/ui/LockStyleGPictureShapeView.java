/*
 * Builds a 3 by 4 keypad of twelve picture keys. Each key's image is read from a per-key file and
 * scaled to a square template. A BitmapShader clips it to the chosen shape path, and the key is
 * optionally outlined and then stamped with its digit or a colour-tinted back or delete icon. The
 * finished keys are cached in mMaskPMap, and onDraw places each one with a matrix onto its grid
 * cell. setMyShapeView (or its no-load variant) must run first because it computes the cell size
 * and view size that onMeasure and onDraw depend on. Each appearance setter rebuilds all twelve
 * keys through reMakeFinalBitmap, whose failures are retried through a weak-reference handler, and
 * mIsPrepare holds drawing back until a key has been built.
 */
package com.jalrilio.applock.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Message;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.jalrilio.applock.R;
import com.jalrilio.applock.cache.BitmapCacheManager;
import com.jalrilio.applock.ui.activity.WeakRefOuterHandler;
import com.jalrilio.applock.util.ComUtils;
import com.jalrilio.applock.util.Env;
import com.jalrilio.applock.util.ShapePathUtil;

import java.io.File;

// 使用图片作为解锁背景
@SuppressLint("HandlerLeak")
public class LockStyleGPictureShapeView extends View {
    private static final String TAG = LockStyleGPictureShapeView.class
            .getSimpleName();
    private GlobalSize mGlobalSize;
    private Context mContext;
    private final Matrix mMatrix = new Matrix();
    private Paint mPaint = new Paint();
    private Paint mTextPaint = new Paint();
    private Paint mBorderPaint = new Paint();
    private Paint mDeleteAndBackPaint = new Paint();
    private Bitmap mBackBitmap, mDeleteBitmap;

    private PaintFlagsDrawFilter mPaintFlagsDrawFilter;
    private int mViewWidth, mViewHeight;
    /**
     * mSquareWidth and mSquareHeight are the on-screen cell size set by initPoint; mDigitSize is
     * 60% of it.
     */
    private float mSquareWidth, mSquareHeight, mDigitSize = 30.f;
    private Path mShapePath;
    // 父控件的缩放比例
    private float mViewScale = 1, mPictureScale = 1;
    private boolean mShowDigit = true, mShowBorder = false;
    private float mTxtBaseY, mStrokeWidth = 15;
    /**
     * mBitmapWidth and mBitmapHeight are the square template size every key is built at, 1.5 times
     * sLoveSquaredSize; onDraw scales that down to the cell size.
     */
    private int mColor, mBitmapWidth, mBitmapHeight, mBorderAlph;
    private Bitmap.Config mConfig;
    private boolean mIsPrepare = false;
    // 非正常状态的基准色
    private static final int NORMAL_BASE_COLOR = 0xfff0f0f0;
    /**
     * Labels for the twelve cells, filled by setDigitNumber.
     */
    private String[] mDigits = new String[12];
    private static final int GRID_COUNT = 12;
    private Point[] mPoint = new Point[GRID_COUNT];
    // key 是数字按键 0～11
    private SparseArray<Bitmap> mPMap = new SparseArray<Bitmap>();
    private SparseArray<Bitmap> mMaskPMap = new SparseArray<Bitmap>();
    /**
     * Static, so consecutive rebuild failures are counted across all instances of this view.
     */
    private static int mExceptionTimes;
    /**
     * Cells 9 and 11 show the back and delete icons instead of a digit; cell 10 shows "0".
     */
    private static final int GRID_BACK = 9;
    private static final int GRID_DELETE = 11;
    private static final int EXCEPTION_MAX_TIMES = 10;
    /**
     * Message code that makes the handler call reMakeFinalBitmap again after a failed build.
     */
    private static final int REMAKE_AFTER_EXCEPTION = 1;

    private ShapePathUtil mShapePathUtil;

    public LockStyleGPictureShapeView(Context context) {
        this(context, null);
    }

    public LockStyleGPictureShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        mGlobalSize = GlobalSize.getInstance();
        setClickable(true);
        mStrokeWidth = mGlobalSize.sDensity * 5;
        mBitmapWidth = (int) (1.5f * mGlobalSize.sLoveSquaredSize);
        mBitmapHeight = mBitmapWidth;
        mColor = 0xffffffff;
        mShowDigit = true;
        mShapePath = new Path();

        mPaint.setAntiAlias(true);
        mPaint.setFilterBitmap(true);
        mPaint.setDither(true);
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeJoin(Paint.Join.ROUND);
        mBorderPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OVER));
        mBorderPaint.setStrokeWidth(mStrokeWidth);

        mDeleteAndBackPaint.setAntiAlias(true);
        mDeleteAndBackPaint.setFilterBitmap(true);
        mDeleteAndBackPaint.setDither(true);

        mPaintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mConfig = Bitmap.Config.ARGB_8888;

        mShapePathUtil = new ShapePathUtil();
    }

    /**
     * Order matters: initPoint sets mDigitSize before setTextPaint uses it, mBorderAlph is
     * assigned before setColor and setBorderPaint apply it, and the shape, icons and key images
     * must all be in place before reMakeFinalBitmap builds the twelve keys.
     */
    public void setMyShapeView(float viewSCale, int shape, boolean showDigit, boolean showBoeder,
            int color, int borderAlph, float picScale) {
        this.mShowDigit = showDigit;
        this.mShowBorder = showBoeder;
        this.mBorderAlph = borderAlph;
        this.mViewScale = viewSCale;
        this.mPictureScale = picScale;

        initPoint();
        setTextPaint();
        setColor(color);
        setDigitNumber();
        setBorderPaint();
        setShapePath(shape);
        loadBackBitmap();
        loadDeleteBitmap();
        loadNumberBitmap();

        reMakeFinalBitmap();
    }

    /*
     * 不加载数字按键图片
     */
    public void setMyShapeViewWithoutLoadBitmap(float viewSCale, int shape, boolean showDigit,
            boolean showBoeder, int color, int borderAlph, float picScale) {
        // Leaves mPMap as it is and builds no keys, so mIsPrepare stays as it was; drawing waits
        // until a later build or setmIsPrepare(true).
        this.mShowDigit = showDigit;
        this.mShowBorder = showBoeder;
        this.mBorderAlph = borderAlph;
        this.mViewScale = viewSCale;
        this.mPictureScale = picScale;

        initPoint();
        setTextPaint();
        setColor(color);
        setDigitNumber();
        setBorderPaint();
        setShapePath(shape);
        loadBackBitmap();
        loadDeleteBitmap();
    }

    // 初始化控件大小 和需要显示9宫格的位置
    private void initPoint() {
        // Cell side is two ninths of the screen width times the scale: a 1080 px screen at scale 1
        // gives 240. With a border of 12, the view is 240*3+48 = 768 wide and 240*4+60 = 1020
        // tall.
        mSquareWidth = (mGlobalSize.sScreenWidth / 3) * 2 / 3 * mViewScale;
        mSquareHeight = mSquareWidth;

        // The density from Env.getLimitDensity is truncated to an int before it is multiplied by 4
        // and the scale, and the product is truncated again.
        int border = (int) ((int) Env.getLimitDensity(mGlobalSize.sDensity) * 4 * mViewScale);

        mViewWidth = (int) (mSquareWidth * 3f + (border * 4));
        mViewHeight = (int) (mSquareHeight * 4f + (border * 5));
        mDigitSize = mSquareWidth * 0.6f;

        for (int i = 0; i < 12; i++) {
            // Each cell's position is stored here; onDraw translates its key's template to this
            // point.
            mPoint[i] = ComUtils.gridPoint(i, (int) mSquareWidth, (int) mSquareHeight, border);
        }
    }

    // 设置形状 以及边框
    public void changeShape(int shape) {
        setShapePath(shape);
        reMakeFinalBitmap();
    }

    // 设置边框的透明度
    public void setBorderAlph(int borderAlph) {
        this.mBorderAlph = borderAlph;
        setBorderPaint();
        reMakeFinalBitmap();
    }

    // 显示边框
    public void showBorder(boolean isBorderShow) {
        this.mShowBorder = isBorderShow;
        reMakeFinalBitmap();
    }

    // 显示数字
    public void showDigit(boolean showDigit) {
        this.mShowDigit = showDigit;
        reMakeFinalBitmap();
    }

    // 设置选择的颜色 包括 数字颜色 模版颜色 边框颜色
    public void changeBorderColor(int color) {
        setColor(color);
        reMakeFinalBitmap();
    }

    // 设置颜色
    public void setColor(int fontColor) {
        mColor = fontColor;

        // Updates the text, icon and border paints only; the cached keys keep the old colour until
        // they are rebuilt.
        mTextPaint.setColor(fontColor);
        // 以参考色将颜色进行过滤
        setDeleteAndBackPaint();
        setBorderPaint();
    }

    // 模板缩放比例
    public void setScale(float scale) {
        // Only redraws: onDraw picks up the new scale, but the back and delete icons already baked
        // into the cached keys keep the scale they were built with until the next rebuild.
        this.mPictureScale = scale;
        invalidate();
    }

    // 设置边框画笔 包括颜色以及透明度的处理
    private void setBorderPaint() {
        // 初始化轮廓颜色
        mBorderPaint.setColor(mColor);
        mBorderPaint.setAlpha(mBorderAlph);
    }

    // 设置数字画笔
    private void setTextPaint() {
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextSize(mDigitSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setColor(mColor);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // The baseline offset centres the text vertically around the y passed to drawText: with
        // ascent -30 and bottom 8 it is 38/2 - 8 = 11.
        mTxtBaseY = (fm.bottom - fm.ascent) / 2 - fm.bottom;
    }

    // 删除 和 后退 画笔
    private void setDeleteAndBackPaint() {
        // A diagonal colour matrix scales each channel by the target colour over the light-grey
        // base, with no offsets or channel mixing. An icon pixel of red 240 with a target red of
        // 128 becomes 240 * 128/240 = 128, so base-grey pixels take on exactly mColor.
        float[] mColorMatrix = new float[20];

        mColorMatrix[0] = (float) (Color.red(mColor)) / (float) (Color.red(NORMAL_BASE_COLOR));
        mColorMatrix[6] = (float) (Color.green(mColor)) / (float) (Color.green(NORMAL_BASE_COLOR));
        mColorMatrix[12] = (float) (Color.blue(mColor)) / (float) (Color.blue(NORMAL_BASE_COLOR));
        mColorMatrix[18] = (float) (Color.alpha(mColor)) / (float) (Color.alpha(NORMAL_BASE_COLOR));

        // 转换后的颜色
        ColorMatrixColorFilter lightFilter = new ColorMatrixColorFilter(mColorMatrix);
        mDeleteAndBackPaint.setColorFilter(lightFilter);
    }

    // 设置形状
    private void setShapePath(int shape) {
        // The old path is rewound, then replaced by the new object from ShapePathUtil, built at
        // the template size.
        mShapePath.rewind();
        mShapePath = mShapePathUtil.getPath(getContext(), shape, mBitmapWidth, mBitmapHeight);
    }

    // 加载背景
    private void loadNumberBitmap() {
        // A failure on one key is swallowed, and the loop moves on to the next key.
        Bitmap temp = null;
        for (int i = 0; i < 12; i++) {
            try {
                temp = loadNumberBitmap(i);
                mPMap.put(i, temp);
            } catch (Exception | OutOfMemoryError e) {
            }
        }
    }

    private void loadBackBitmap() {
        try {
            recycle(mBackBitmap);
            mBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_back);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    private void loadDeleteBitmap() {
        try {
            recycle(mDeleteBitmap);
            mDeleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.grid_delete);
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    /**
     * Returns null when the key's file does not exist, or when decoding fails.
     */
    private Bitmap loadNumberBitmap(int key) {
        Bitmap temp = null;
        String path = ComUtils.getGridNINPath(mContext, String.valueOf(key));
        File file = new File(path);
        if (file.exists()) {
            temp = BitmapFactory.decodeFile(path);
        }
        return temp;
    }

    public void reLoadNumberBitmap() {
        for (int i = 0; i < 12; i++) {
            reLoadNumberBitmap(i);
        }
        invalidate();
    }

    /**
     * The old image and the old built key are recycled before replacement; the recycled key stays
     * in mMaskPMap until makeFinalBitmap overwrites it. A non-memory exception from the build
     * schedules a full rebuild of all keys 100 ms later.
     */
    private void reLoadNumberBitmap(int key) {
        Bitmap temp = mPMap.get(key);
        try {
            recycle(temp);
            temp = loadNumberBitmap(key);
            mPMap.put(key, temp);
            Bitmap tempFinal = mMaskPMap.get(key);
            recycle(tempFinal);
            try {
                makeFinalBitmap(key);
            } catch (Exception e) {
                mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION, 100);
            }
        } catch (Exception | OutOfMemoryError e) {
        }
    }

    // 设置文本内容
    private void setDigitNumber() {
        // Cells 0 to 8 get "1" to "9" and cell 10 gets "0"; cells 9 and 11 get "10" and "12", but
        // those are covered by the back and delete icons.
        for (int i = 0; i < 12; i++) {
            if (i == 10) {
                mDigits[i] = String.valueOf(0);
            } else {
                mDigits[i] = String.valueOf(i + 1);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adds half a cell of height below the grid.
        setMeasuredDimension(mViewWidth, mViewHeight + (int) (mSquareHeight / 2f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIsPrepare) {// 如果选定好遮罩和图片 然后再绘制
            canvas.setDrawFilter(mPaintFlagsDrawFilter);
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setXfermode(null);
            // Maps the template onto a cell times the picture scale: a 360 px template in a 240 px
            // cell at scale 1 gives about 0.667.
            final float scaleX = mSquareWidth / mBitmapWidth * mPictureScale;
            final float scaleY = mSquareHeight / mBitmapHeight * mPictureScale;
            // Negative when the template is larger than the cell; it offsets the template so that
            // its centre lands on the cell's centre.
            final int xStart = (int) ((mSquareWidth - mBitmapWidth) / 2f);
            final int yStart = (int) ((mSquareHeight - mBitmapHeight) / 2f);
            for (int i = 0; i < 12; i++) {
                mMatrix.setTranslate(mPoint[i].x + xStart, mPoint[i].y + yStart);
                // pre-operations apply in reverse order, so each point moves by minus half the
                // template size, is scaled, moves back, and is then placed on the cell; the
                // scaling is therefore about the template's centre.
                mMatrix.preTranslate(mBitmapWidth / 2, mBitmapHeight / 2);
                mMatrix.preScale(scaleX, scaleY);
                mMatrix.preTranslate(-mBitmapWidth / 2, -mBitmapHeight / 2);
                drawCircle(canvas, i);
            }
        } else {
            // Not ready yet, so the view keeps polling every 100 ms until a key has been built.
            postInvalidateDelayed(100);
        }
    }

    // 绘制按钮
    private void drawCircle(Canvas canvas, int index) {
        try {
            Bitmap mBitmap = mMaskPMap.get(index);
            // A missing or recycled key is built on demand; if that still fails, the cell is
            // skipped for this frame.
            if (mBitmap == null || (mBitmap != null && mBitmap.isRecycled())) {
                makeFinalBitmap(index);
                mBitmap = mMaskPMap.get(index);
                if (mBitmap == null || (mBitmap != null && mBitmap.isRecycled())) {
                    return;
                }
            }

            canvas.drawBitmap(mBitmap, mMatrix, mPaint);
        } catch (Exception e) {
        }
    }

    // 重新设置shader
    public void reMakeFinalBitmap() {
        // Each old key is recycled before it is rebuilt. A non-memory exception retries the whole
        // rebuild after 50 ms, up to 10 consecutive times, then resets the counter and stops
        // retrying.
        Bitmap temp = null;
        try {
            for (int i = 0; i < 12; i++) {
                temp = mMaskPMap.get(i);
                if (temp != null && !temp.isRecycled()) {
                    temp.recycle();
                }
                makeFinalBitmap(i);
            }
            mExceptionTimes = 0;
            invalidate();
        } catch (Exception e) {
            mExceptionTimes++;
            if (mExceptionTimes <= EXCEPTION_MAX_TIMES) {
                mHandler.sendEmptyMessageDelayed(REMAKE_AFTER_EXCEPTION, 50);
            } else {
                mExceptionTimes = 0;
            }
        }
    }

    // 制作最终图片的函数
    private void makeFinalBitmap(int number) {
        try {
            // mIsPrepare is true only after a successful build, and a build that fails partway
            // leaves it false. A rebuild in progress also turns off drawing until the key
            // finishes.
            mIsPrepare = false;
            int w = mBitmapWidth;
            int h = mBitmapHeight;

            // 设置模板大小
            Bitmap mBitmap = BitmapCacheManager.zoomImg(mPMap.get(number), w, h);

            // 生成指定模板大小的图
            Bitmap maskBitmap = Bitmap.createBitmap(w, h, mConfig);
            Canvas maskCanvas = new Canvas(maskBitmap);
            maskCanvas.setDrawFilter(mPaintFlagsDrawFilter);
            // 紧跟模板大小的图形
            ShapeDrawable drawable = new ShapeDrawable(new PathShape(mShapePath, w, h));
            // 放上图片
            Shader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // 生成一个图形
            drawable.getPaint().setShader(shader);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(maskCanvas);
            if (mShowBorder) {
                // The border paint uses DST_OVER, so the stroke goes behind the pixels already
                // drawn and shows mainly outside the filled shape.
                maskCanvas.drawPath(mShapePath, mBorderPaint);
            }

            if (number == GRID_BACK) {
                drawDeleteOrBack(maskCanvas, mBackBitmap);
            } else if (number == GRID_DELETE) {
                drawDeleteOrBack(maskCanvas, mDeleteBitmap);
            } else if (mShowDigit) {
                // 绘制数字
                float x = mBitmapWidth / 2;
                // Uses the width for y as well; this is correct only because the template is
                // square.
                float y = mBitmapWidth / 2;
                maskCanvas.drawText(mDigits[number], x, mTxtBaseY + y, mTextPaint);
            }
            // The scaled image has been drawn into the key, so the shader no longer needs it.
            recycle(mBitmap);
            mMaskPMap.put(number, maskBitmap);
            mIsPrepare = true;
        } catch (OutOfMemoryError e) {
        }
    }

    /**
     * The icon is scaled to 40% of the template times the picture scale and centred: a 100 px icon
     * in a 360 px template at scale 1 gets a factor of 1.44, so it is drawn 144 px wide around the
     * template centre.
     */
    private void drawDeleteOrBack(Canvas canvas, Bitmap bitmap) {
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        // The ratio is computed in float, so 360 / 100 gives 3.6 before the other factors are applied.
        float scaleX = (float) mBitmapWidth / w * mPictureScale * 0.4f;
        float scaleY = (float) mBitmapHeight / h * mPictureScale * 0.4f;

        final int xStart = (int) ((mBitmapWidth - w) / 2f);
        final int yStart = (int) ((mBitmapHeight - h) / 2f);

        final Matrix matrix = new Matrix();
        matrix.setTranslate(xStart, yStart);
        matrix.preTranslate(w / 2, h / 2);
        matrix.preScale(scaleX, scaleY);
        matrix.preTranslate(-w / 2, -h / 2);
        canvas.drawBitmap(bitmap, matrix, mDeleteAndBackPaint);
    }

    public int getViewHeight() {
        return mViewHeight;
    }

    public int getmViewWidth() {
        return mViewWidth;
    }

    /**
     * Lets a caller turn drawing on after supplying keys directly through setmMaskPMap.
     */
    public void setmIsPrepare(boolean mIsPrepare) {
        this.mIsPrepare = mIsPrepare;
    }

    public SparseArray<Bitmap> getmPMap() {
        return mPMap;
    }

    /**
     * Replaces the map without recycling the bitmaps of the previous one.
     */
    public void setmPMap(SparseArray<Bitmap> mPMap) {
        this.mPMap = mPMap;
    }

    public SparseArray<Bitmap> getmMaskPMap() {
        return mMaskPMap;
    }

    public void setmMaskPMap(SparseArray<Bitmap> mMaskPMap) {
        this.mMaskPMap = mMaskPMap;
    }

    // 将bitmap回收
    private void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    // 回收bitmap
    public void recycleBitmap() {
        try {
            recycle(mBackBitmap);
            recycle(mDeleteBitmap);
            for (int i = 0; i < 12; i++) {
                Bitmap temp = mPMap.get(i);
                recycle(temp);
                Bitmap mTemp = mMaskPMap.get(i);
                recycle(mTemp);
            }
            mPMap.clear();
            mMaskPMap.clear();
        } catch (Exception e) {
        }

    }

    // 保存bitmap
    public void saveBitmap() {
        // Writes each built key to its per-key mask path, passing whatever mMaskPMap holds for
        // that index.
        for (int i = 0; i < 12; i++) {
            ComUtils.saveBitmap(ComUtils.getMaskGridNINPath(mContext, String.valueOf(i)),
                    mMaskPMap.get(i));
        }
    }

    /**
     * Holds the view only through a weak reference; when the view is gone, o is null and the
     * message is dropped.
     */
    private static class MainHandler extends WeakRefOuterHandler {
        public MainHandler(Object o) {
            super(o);
        }

        @Override
        protected void handleMessage(Object o, Message msg) {
            if (o != null) {
                switch (msg.what) {
                    // 如果发生异常
                    case REMAKE_AFTER_EXCEPTION:
                        ((LockStyleGPictureShapeView) o).reMakeFinalBitmap();
                        break;
                    default:
                        super.handleMessage(msg);
                }
            }
        }
    }

    private MainHandler mHandler = new MainHandler(this);
}
