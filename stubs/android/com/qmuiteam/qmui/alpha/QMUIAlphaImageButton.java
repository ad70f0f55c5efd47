// Stand-in for QMUI Android 1.x (QMUIAlphaImageButton): a small replacement written for this project.
package com.qmuiteam.qmui.alpha;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/** An ImageButton that turns half transparent while pressed or disabled. */
public class QMUIAlphaImageButton extends ImageButton {

    private QMUIAlphaViewHelper mAlphaHelper;

    public QMUIAlphaImageButton(Context context) {
        this(context, null);
    }

    public QMUIAlphaImageButton(Context context, AttributeSet attrs) {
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
