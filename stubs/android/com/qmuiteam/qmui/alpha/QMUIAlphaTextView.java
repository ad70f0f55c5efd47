// Stand-in for QMUI Android 1.x (QMUIAlphaTextView): a small replacement written for this project.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that turns half transparent while pressed or disabled. */
public class QMUIAlphaTextView extends TextView {

    private QMUIAlphaViewHelper mAlphaHelper;

    public QMUIAlphaTextView(Context context) {
        this(context, null);
    }

    public QMUIAlphaTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mAlphaHelper = new QMUIAlphaViewHelper(this);
        mAlphaHelper.updateAlpha();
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
