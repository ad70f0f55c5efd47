/*
 * Keeps its own matrix on top of a fit-to-view baseline. fit rebuilds that matrix whenever the
 * drawable, size or scale type changes in MATRIX mode, while pinch, double tap and drag edit it in
 * place, with keepInside run after each change. The scale field holds the zoom relative to fit,
 * kept between 1 and MAX_SCALE, and it changes only through zoom and fit, so it stays in step with
 * the matrix.
 */
package com.obvatro.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的图片: pinch or double tap to zoom, drag to move a zoomed image. A tap and a long press go
 * to the Onclick set with setOnclick. While zoomed it scrolls itself sideways, so the pager only
 * turns the page once the image edge is reached.
 */
public class TouchImageView extends ImageView {

    public interface Onclick {
        void onLongClickListener(android.view.View view);

        void onClickListener();
    }

    private static final float MAX_SCALE = 4f;

    private Onclick onclick;
    /** Zoom and offset on top of the fit-to-view matrix. */
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is relative to the previous scale event, for example 1.05 per step,
                // and zoom compounds it into scale.
                zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onclick != null) {
                    onclick.onClickListener();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (onclick != null) {
                    onclick.onLongClickListener(TouchImageView.this);
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image returns to fit; an unzoomed one doubles about the tap point.
                if (scale > 1f) {
                    fit();
                } else {
                    zoom(2f, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Only a zoomed image moves; otherwise the drag is ignored here, and
                // canScrollHorizontally lets the pager take it. The distances are old minus new
                // position, hence the negation.
                if (scale > 1f) {
                    matrix.postTranslate(-distanceX, -distanceY);
                    keepInside();
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    public void setOnclick(Onclick onclick) {
        this.onclick = onclick;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(scaleType);
        // Entering MATRIX starts from the fitted matrix, so the image does not jump to its raw
        // size at the top left.
        if (scaleType == ScaleType.MATRIX) {
            fit();
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (getScaleType() == ScaleType.MATRIX) {
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A size change refits, so any zoom is lost.
        if (getScaleType() == ScaleType.MATRIX) {
            fit();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event so it can track pointers; taps and drags are ignored
        // while a pinch runs.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consumes, so the view keeps the whole gesture unless a parent intercepts.
        return true;
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        RectF r = imageRect();
        if (scale <= 1f || r == null) {
            return false;
        }
        // A negative direction asks whether hidden content lies to the left. With width 1000 and
        // the image spanning −200..1000, left is true and right false, so a leftward swipe turns
        // the page.
        return direction < 0 ? r.left < 0 : r.right > getWidth();
    }

    /**
     * Shows the whole image centred in the view, unzoomed.
     */
    private void fit() {
        if (matrix == null) {
            return; // called by ImageView's constructor, before the fields are set
        }
        scale = 1f;
        Drawable d = getDrawable();
        // Before layout, or without a sized drawable, the matrix is identity; onSizeChanged refits
        // once the view has a size.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            matrix.reset();
        } else {
            // CENTER keeps the aspect ratio: a 2000×1000 image in a 1000×1000 view scales by 0.5
            // to 1000×500 and moves down 250.
            matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    private void zoom(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            // super skips this class's override; fit is called right after anyway, so zooming
            // starts from the fitted matrix.
            super.setScaleType(ScaleType.MATRIX);
            fit();
        }
        // scale is clamped to 1..MAX_SCALE and the applied factor is recomputed: at scale 3 a
        // factor of 2 gives next 4 and an applied factor of 4/3.
        float next = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = next / scale;
        scale = next;
        matrix.postScale(factor, factor, focusX, focusY);
        // Back at 1, the matrix is rebuilt from scratch, dropping any offset left from panning.
        if (scale == 1f) {
            fit();
            return;
        }
        keepInside();
        setImageMatrix(matrix);
    }

    /**
     * Moves the image back so no gap shows at an edge it covers, and centres it along a side it
     * does not fill.
     */
    private void keepInside() {
        RectF r = imageRect();
        if (r == null) {
            return;
        }
        float dx = 0, dy = 0;
        if (r.width() <= getWidth()) {
            // With width 1000, an 800-wide image at left 50 gets dx = 100 − 50 = 50 and ends
            // centred at 100; a 1500-wide image at left 100 gets dx = −100.
            dx = (getWidth() - r.width()) / 2 - r.left;
        } else if (r.left > 0) {
            dx = -r.left;
        } else if (r.right < getWidth()) {
            dx = getWidth() - r.right;
        }
        if (r.height() <= getHeight()) {
            dy = (getHeight() - r.height()) / 2 - r.top;
        } else if (r.top > 0) {
            dy = -r.top;
        } else if (r.bottom < getHeight()) {
            dy = getHeight() - r.bottom;
        }
        matrix.postTranslate(dx, dy);
    }

    private RectF imageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's intrinsic bounds through the matrix into view coordinates.
        matrix.mapRect(r);
        return r;
    }
}
