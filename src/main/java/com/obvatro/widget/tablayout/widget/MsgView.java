/*
 * A TextView badge with centred white 11sp text on a red GradientDrawable. The corner radius
 * follows the view's size, so a square view becomes a circle and a wider one becomes a pill with
 * round ends. UnreadMsgUtils decides which by the size it sets.
 */
package com.obvatro.widget.tablayout.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread badge: white text on a red rounded ground. A circle for one character, a pill for more.
 */
public class MsgView extends TextView {

    private final GradientDrawable background = new GradientDrawable();

    public MsgView(Context context) {
        this(context, null);
    }

    public MsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(11);
        background.setColor(Color.parseColor("#F43530"));
        setBackgroundDrawable(background);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The radius is half the shorter side. An 18 by 18 view gets radius 9 and is a circle; a
        // 40 by 18 view also gets radius 9 and is a pill.
        background.setCornerRadius(Math.min(w, h) / 2f);
    }
}
