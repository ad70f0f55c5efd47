// Stand-in for the android.king.signature handwriting library (PaintView): a small replacement
// written for this project.
package android.king.signature.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import android.king.signature.config.PenConfig;

/**
 * A signature pad. Touch strokes are drawn with the PenConfig colour and width onto a bitmap
 * the size of the view. {@link #buildAreaBitmap} returns what was drawn over the view's
 * background colour, or null while nothing has been drawn.
 */
public class PaintView extends View {

    /** Told whenever the drawing changes (a stroke finished, or the pad was cleared). */
    public interface StepCallback {
        void onOperateStatusChanged();
    }

    private static final float[] STROKE_WIDTHS_DP = {2f, 3.5f, 5f, 6.5f, 8f};
    private static final int CROP_MARGIN_DP = 10;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
    private final Path mPath = new Path();
    private final RectF mDrawnBounds = new RectF();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private boolean mHasDraw;
    private float mLastX;
    private float mLastY;
    private StepCallback mStepCallback;

    public PaintView(Context context) {
        this(context, null);
    }

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void setStepCallback(StepCallback stepCallback) {
        mStepCallback = stepCallback;
    }

    /**
     * Prepares a blank pad of the given size. A non-empty path names an image file that is drawn
     * onto the pad first.
     */
    public void init(int width, int height, String path) {
        createBitmap(width, height);
        if (!TextUtils.isEmpty(path) && mCanvas != null) {
            Bitmap existing = BitmapFactory.decodeFile(path);
            if (existing != null) {
                mCanvas.drawBitmap(existing, null, new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), null);
                existing.recycle();
                mDrawnBounds.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
                mHasDraw = true;
            }
        }
        invalidate();
    }

    /** Clears every stroke. */
    public void reset() {
        mPath.reset();
        mDrawnBounds.setEmpty();
        mHasDraw = false;
        if (mBitmap != null) {
            mBitmap.eraseColor(Color.TRANSPARENT);
        }
        invalidate();
        notifyStepChanged();
    }

    /**
     * The signature as a new bitmap: the strokes over the view's background colour (white when
     * it has none). With isCrop only the drawn area plus a small margin is kept. Returns null
     * when nothing has been drawn.
     */
    public Bitmap buildAreaBitmap(boolean isCrop) {
        if (!mHasDraw || mBitmap == null) {
            return null;
        }
        Rect area = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        if (isCrop) {
            int margin = dp(CROP_MARGIN_DP);
            Rect drawn = new Rect((int) mDrawnBounds.left - margin, (int) mDrawnBounds.top - margin,
                    (int) Math.ceil(mDrawnBounds.right) + margin, (int) Math.ceil(mDrawnBounds.bottom) + margin);
            if (drawn.intersect(area)) {
                area = drawn;
            }
        }
        Bitmap result = Bitmap.createBitmap(area.width(), area.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(backgroundColor());
        canvas.drawBitmap(mBitmap, area, new Rect(0, 0, area.width(), area.height()), null);
        return result;
    }

    private int backgroundColor() {
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return Color.WHITE;
    }

    private void createBitmap(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mPath.reset();
        mDrawnBounds.setEmpty();
        mHasDraw = false;
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void applyPen() {
        int level = Math.max(0, Math.min(STROKE_WIDTHS_DP.length - 1, PenConfig.PAINT_SIZE_LEVEL));
        mPaint.setStrokeWidth(STROKE_WIDTHS_DP[level] * getResources().getDisplayMetrics().density);
        mPaint.setColor(PenConfig.PAINT_COLOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mBitmap == null) {
            createBitmap(w, h);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (mBitmap == null) {
            createBitmap(getWidth(), getHeight());
            if (mBitmap == null) {
                return false;
            }
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyPen();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mPath.reset();
                mPath.moveTo(x, y);
                // A dot for a tap without movement.
                mPath.lineTo(x + 0.1f, y + 0.1f);
                mLastX = x;
                mLastY = y;
                includePoint(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                for (int i = 0; i < event.getHistorySize(); i++) {
                    lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                lineTo(x, y);
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                lineTo(x, y);
                finishStroke();
                return true;
            case MotionEvent.ACTION_CANCEL:
                finishStroke();
                return true;
            default:
                return true;
        }
    }

    private void lineTo(float x, float y) {
        mPath.quadTo(mLastX, mLastY, (x + mLastX) / 2f, (y + mLastY) / 2f);
        mLastX = x;
        mLastY = y;
        includePoint(x, y);
    }

    private void includePoint(float x, float y) {
        float half = mPaint.getStrokeWidth() / 2f;
        if (mDrawnBounds.isEmpty()) {
            mDrawnBounds.set(x - half, y - half, x + half, y + half);
        } else {
            mDrawnBounds.union(x - half, y - half, x + half, y + half);
        }
    }

    private void finishStroke() {
        mPath.lineTo(mLastX, mLastY);
        mCanvas.drawPath(mPath, mPaint);
        mPath.reset();
        mHasDraw = true;
        invalidate();
        notifyStepChanged();
    }

    private void notifyStepChanged() {
        if (mStepCallback != null) {
            mStepCallback.onOperateStatusChanged();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
        if (!mPath.isEmpty()) {
            canvas.drawPath(mPath, mPaint);
        }
    }
}
