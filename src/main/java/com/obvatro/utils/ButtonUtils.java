/*
 * Treats a click as a fast repeat when it comes within one second of the last accepted click;
 * repeats don't move that reference time.
 */
package com.obvatro.utils;

public class ButtonUtils {
    private static long lastClickTime = 0;

    public static boolean isFastDoubleClick() {
        long currentTime = System.currentTimeMillis();
        long timeInterval = currentTime - lastClickTime;
        if (0L < timeInterval && timeInterval < 1000) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
