package com.jalrilio.applock.ui.widget.crop;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.View;

/**
 * The crop frame over the picture of a {@link CropImageView}. The frame is kept in picture
 * coordinates, keeps its aspect ratio, and stays inside the picture; the user drags it to move it
 * or drags an edge to resize it.
 */
public class HighlightView {

    /** RECT draws the frame; RECT_CLIP also draws the cut lines of the 3 x 4 tiles. */
    public enum DrawShape {
        RECT, RECT_CLIP
    }

    static final int GROW_NONE = 0;
    static final int MOVE = 1;
    static final int GROW = 2;

    private static final float HIT_SLOP = 24f;
    private static final float MIN_SIZE = 25f;

    private final View mContext;
    private final Paint mOutsidePaint = new Paint();
    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Matrix mMatrix;
    private Rect mImageRect;
    private RectF mCropRect;
    private Rect mDrawRect;
    private float mAspect;
    private DrawShape mShape;
    private boolean mFocused;
    private int mGrowSignX = 1;
    private int mGrowSignY = 1;

    public HighlightView(View context) {
        mContext = context;
        mOutsidePaint.setARGB(125, 50, 50, 50);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setStrokeWidth(3f);
        mOutlinePaint.setColor(0xFFFF8A00);
    }

    public void setup(Matrix m, Rect imageRect, RectF cropRect, DrawShape shape) {
        mMatrix = new Matrix(m);
        mImageRect = imageRect;
        mCropRect = cropRect;
        mAspect = cropRect.width() / cropRect.height();
        mShape = shape;
        mDrawRect = computeLayout();
    }

    public void setFocus(boolean f) {
        mFocused = f;
    }

    /** The frame in picture pixels. */
    public Rect getCropRect() {
        return new Rect((int) mCropRect.left, (int) mCropRect.top,
                (int) mCropRect.right, (int) mCropRect.bottom);
    }

    void setMatrix(Matrix m) {
        mMatrix = new Matrix(m);
        mDrawRect = computeLayout();
    }

    private Rect computeLayout() {
        RectF r = new RectF(mCropRect);
        mMatrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
    }

    void draw(Canvas canvas) {
        canvas.save();
        if (mFocused) {
            Path path = new Path();
            path.addRect(new RectF(mDrawRect), Path.Direction.CW);
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(0, 0, mContext.getWidth(), mContext.getHeight(), mOutsidePaint);
        }
        canvas.restore();
        canvas.drawRect(mDrawRect, mOutlinePaint);
        if (mShape == DrawShape.RECT_CLIP) {
            float w = mDrawRect.width() / 3f;
            float h = mDrawRect.height() / 4f;
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(mDrawRect.left + i * w, mDrawRect.top, mDrawRect.left + i * w,
                        mDrawRect.bottom, mOutlinePaint);
            }
            for (int i = 1; i < 4; i++) {
                canvas.drawLine(mDrawRect.left, mDrawRect.top + i * h, mDrawRect.right,
                        mDrawRect.top + i * h, mOutlinePaint);
            }
        }
    }

    /** What a touch at view point (x, y) does: resize near an edge, move inside, else nothing. */
    int getHit(float x, float y) {
        Rect r = mDrawRect;
        boolean inX = x >= r.left - HIT_SLOP && x < r.right + HIT_SLOP;
        boolean inY = y >= r.top - HIT_SLOP && y < r.bottom + HIT_SLOP;
        if (!inX || !inY) {
            return GROW_NONE;
        }
        mGrowSignX = x < r.centerX() ? -1 : 1;
        mGrowSignY = y < r.centerY() ? -1 : 1;
        boolean nearEdge = Math.abs(x - r.left) < HIT_SLOP || Math.abs(x - r.right) < HIT_SLOP
                || Math.abs(y - r.top) < HIT_SLOP || Math.abs(y - r.bottom) < HIT_SLOP;
        return nearEdge ? GROW : (r.contains((int) x, (int) y) ? MOVE : GROW_NONE);
    }

    /** Applies a drag of (dx, dy) view pixels in the given mode. */
    void handleMotion(int mode, float dx, float dy) {
        if (mDrawRect.width() == 0) {
            return;
        }
        float scale = mCropRect.width() / mDrawRect.width();
        if (mode == MOVE) {
            mCropRect.offset(dx * scale, dy * scale);
            mCropRect.offset(
                    Math.max(0, mImageRect.left - mCropRect.left)
                            - Math.max(0, mCropRect.right - mImageRect.right),
                    Math.max(0, mImageRect.top - mCropRect.top)
                            - Math.max(0, mCropRect.bottom - mImageRect.bottom));
        } else if (mode == GROW) {
            // The frame grows about its centre, so an edge moved outward by d widens it by 2d.
            float gx = dx * mGrowSignX;
            float gy = dy * mGrowSignY * mAspect;
            float grow = 2 * (Math.abs(gx) > Math.abs(gy) ? gx : gy) * scale;
            float cx = mCropRect.centerX();
            float cy = mCropRect.centerY();
            float w = Math.max(MIN_SIZE, mCropRect.width() + grow);
            w = Math.min(w, Math.min(mImageRect.width(), mImageRect.height() * mAspect));
            float h = w / mAspect;
            mCropRect.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
            handleMotion(MOVE, 0, 0);
        }
        mDrawRect = computeLayout();
        mContext.invalidate();
    }
}
