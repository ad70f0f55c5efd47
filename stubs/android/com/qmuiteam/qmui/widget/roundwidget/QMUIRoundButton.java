// Stand-in for QMUI Android 1.x (QMUIRoundButton): a small replacement written for this project.
package com.qmuiteam.qmui.widget.roundwidget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import com.qmuiteam.qmui.alpha.QMUIAlphaViewHelper;

/**
 * A Button with fully rounded ends. Unless the layout gives it a background, it draws a thin
 * outline in its text colour. It turns half transparent while pressed or disabled.
 */
public class QMUIRoundButton extends Button {

    private GradientDrawable mRoundBackground;
    private QMUIAlphaViewHelper mAlphaHelper;

    public QMUIRoundButton(Context context) {
        this(context, null);
    }

    public QMUIRoundButton(Context context, AttributeSet attrs) {
        // No default button style: only what the layout itself sets is applied.
        super(context, attrs, 0);
        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        if (getBackground() == null) {
            float density = getResources().getDisplayMetrics().density;
            mRoundBackground = new GradientDrawable();
            mRoundBackground.setColor(Color.TRANSPARENT);
            mRoundBackground.setStroke(Math.max(1, (int) density), getCurrentTextColor());
            setBackground(mRoundBackground);
            if (getPaddingLeft() == 0 && getPaddingRight() == 0
                    && getPaddingTop() == 0 && getPaddingBottom() == 0) {
                int horizontal = (int) (12 * density + 0.5f);
                int vertical = (int) (4 * density + 0.5f);
                setPadding(horizontal, vertical, horizontal, vertical);
            }
        }
        mAlphaHelper = new QMUIAlphaViewHelper(this);
        mAlphaHelper.updateAlpha();
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        mAlphaHelper.setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        mAlphaHelper.setChangeAlphaWhenDisable(changeAlphaWhenDisable);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mRoundBackground != null) {
            mRoundBackground.setCornerRadius(Math.min(w, h) / 2f);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mAlphaHelper != null) {
            mAlphaHelper.updateAlpha();
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (mAlphaHelper != null) {
            mAlphaHelper.updateAlpha();
        }
    }
}
