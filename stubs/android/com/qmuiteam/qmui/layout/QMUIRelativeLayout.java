// Stand-in for QMUI Android 1.x (QMUIRelativeLayout): a small replacement written for this project.
package com.qmuiteam.qmui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** A RelativeLayout with rounded corners. */
public class QMUIRelativeLayout extends RelativeLayout {

    private final QMUIRadiusHelper mRadiusHelper;

    public QMUIRelativeLayout(Context context) {
        this(context, null);
    }

    public QMUIRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRadiusHelper = new QMUIRadiusHelper(this);
    }

    /** Rounds all four corners with the given radius in pixels. */
    public void setRadius(int radius) {
        mRadiusHelper.setRadius(radius);
    }
}
