// Stand-in for QMUI Android 1.x (QMUILinearLayout): a small replacement written for this project.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qmuiteam.qmui.alpha.QMUIAlphaViewHelper;

/** A LinearLayout with rounded corners and optional half transparency while pressed. */
public class QMUILinearLayout extends LinearLayout {

    private final QMUIRadiusHelper mRadiusHelper;
    private QMUIAlphaViewHelper mAlphaHelper;

    public QMUILinearLayout(Context context) {
        this(context, null);
    }

    public QMUILinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadiusHelper = new QMUIRadiusHelper(this);
        mAlphaHelper = new QMUIAlphaViewHelper(this);
        // Layouts only fade when asked to.
        mAlphaHelper.setChangeAlphaWhenPress(false);
        mAlphaHelper.setChangeAlphaWhenDisable(false);
    }

    /** Rounds all four corners with the given radius in pixels. */
    public void setRadius(int radius) {
        mRadiusHelper.setRadius(radius);
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        mAlphaHelper.setChangeAlphaWhenPress(changeAlphaWhenPress);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mAlphaHelper != null) {
            mAlphaHelper.updateAlpha();
        }
    }
}
