// Stand-in for QMUI Android 1.x (alpha views support): a small replacement written for this project.
package com.qmuiteam.qmui.alpha;

import android.view.View;

/**
 * Shared logic of the "alpha" views: the view turns half transparent while pressed and while
 * disabled. Each behaviour can be switched off.
 */
public class QMUIAlphaViewHelper {

    /**
     * Fixed values here, where QMUI reads the pressed and disabled alpha from theme attributes.
     */
    private static final float PRESSED_ALPHA = 0.5f;
    private static final float DISABLED_ALPHA = 0.5f;

    private final View mView;
    private boolean mChangeAlphaWhenPress = true;
    private boolean mChangeAlphaWhenDisable = true;

    public QMUIAlphaViewHelper(View view) {
        mView = view;
    }

    public void setChangeAlphaWhenPress(boolean changeAlphaWhenPress) {
        mChangeAlphaWhenPress = changeAlphaWhenPress;
        updateAlpha();
    }

    public void setChangeAlphaWhenDisable(boolean changeAlphaWhenDisable) {
        mChangeAlphaWhenDisable = changeAlphaWhenDisable;
        updateAlpha();
    }

    /** Recomputes the alpha from the view's current pressed and enabled state. */
    public void updateAlpha() {
        float alpha = 1f;
        if (mChangeAlphaWhenDisable && !mView.isEnabled()) {
            alpha = DISABLED_ALPHA;
        } else if (mChangeAlphaWhenPress && mView.isPressed()) {
            alpha = PRESSED_ALPHA;
        }
        mView.setAlpha(alpha);
    }
}
