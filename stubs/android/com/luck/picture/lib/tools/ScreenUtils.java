// Stand-in for PictureSelector 2.x (ScreenUtils): a small replacement written for this project.
package com.luck.picture.lib.tools;

import android.content.Context;

/** Screen unit helpers. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** Converts dp to pixels, rounding to the nearest pixel. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
