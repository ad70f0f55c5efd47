// Stand-in for PictureSelector 2.x (DoubleUtils): a small replacement written for this project.
package com.luck.picture.lib.tools;

import android.os.SystemClock;

/** Guards against a second tap that follows the previous one too quickly. */
public final class DoubleUtils {

    private static final long INTERVAL_MS = 800;
    private static long sLastClickTime = Long.MIN_VALUE;

    private DoubleUtils() {
    }

    /**
     * Returns true when this call comes less than 800 ms after the previous call, measured on
     * SystemClock.uptimeMillis. Only a strictly later time counts: a call at the same instant or
     * with the clock set back (as a test clock may be) is treated as a new tap.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = SystemClock.uptimeMillis();
        long last = sLastClickTime;
        sLastClickTime = now;
        return last != Long.MIN_VALUE && now > last && now - last < INTERVAL_MS;
    }
}
