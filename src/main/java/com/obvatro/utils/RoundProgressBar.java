/*
 * Draws a ring, a progress arc and a centred percentage each time it is invalidated, using one
 * shared Paint whose style is reset for each part.
 */
package com.obvatro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形进度条: a grey ring, a white arc for the percentage done, and the percentage in the middle.
 * setProgress may be called from a loader thread.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /** 0 to 100. */
    private volatile int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, for example 130 becomes 100; postInvalidate schedules
        // the redraw on the UI thread whatever thread calls it.
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        // Sizes come from the shorter side: 200 px gives a 20 px stroke and an 80 px radius, so
        // the stroke's outer edge sits at 90, inside the view.
        float radius = size / 2 - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.WHITE);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // The arc starts at 12 o'clock (-90°) and sweeps clockwise; progress 25 gives 90°.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(size / 4);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // and centres the glyphs vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
