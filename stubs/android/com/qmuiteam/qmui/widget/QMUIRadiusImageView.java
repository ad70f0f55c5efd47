// Stand-in for QMUI Android 1.x (QMUIRadiusImageView): a small replacement written for this project.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qmuiteam.qmui.layout.QMUIRadiusHelper;

/** An ImageView clipped to rounded corners, with an optional border. */
public class QMUIRadiusImageView extends ImageView {

    private final QMUIRadiusHelper mRadiusHelper;
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBorderRect = new RectF();
    private int mBorderWidth;
    private int mBorderColor = Color.GRAY;
    private int mSelectedBorderColor = Color.GRAY;

    public QMUIRadiusImageView(Context context) {
        this(context, null);
    }

    public QMUIRadiusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadiusHelper = new QMUIRadiusHelper(this);
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Corner radius in pixels. */
    public void setCornerRadius(int cornerRadius) {
        mRadiusHelper.setRadius(cornerRadius);
    }

    /** Border width in pixels; 0 draws no border. */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = Math.max(0, borderWidth);
        invalidate();
    }

    /** Border colour used while the view is selected. */
    public void setSelectedBorderColor(int selectedBorderColor) {
        mSelectedBorderColor = selectedBorderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBorderWidth <= 0) {
            return;
        }
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(isSelected() ? mSelectedBorderColor : mBorderColor);
        float half = mBorderWidth / 2f;
        mBorderRect.set(half, half, getWidth() - half, getHeight() - half);
        float radius = mRadiusHelper.getRadius();
        canvas.drawRoundRect(mBorderRect, radius, radius, mBorderPaint);
    }
}
