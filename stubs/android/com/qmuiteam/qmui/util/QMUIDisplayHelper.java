// Stand-in for QMUI Android 1.x (QMUIDisplayHelper): a small replacement written for this project.
package com.qmuiteam.qmui.util;

import android.content.res.Resources;

/** Unit conversions based on the system display density. */
public class QMUIDisplayHelper {

    private QMUIDisplayHelper() {
    }

    /** Converts dp to pixels, rounding to the nearest pixel. */
    public static int dpToPx(int dpValue) {
        float density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
