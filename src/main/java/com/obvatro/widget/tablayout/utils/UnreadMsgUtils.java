/*
 * Sets a badge's text, padding and size from an unread count. Counts below 10, zero included, get
 * a fixed 18dp square, which MsgView rounds into a circle. Counts of 10 or more keep the 18dp
 * height, add 6dp padding on each side and wrap the width, which MsgView draws as a pill. The
 * badge is always made visible, and a null badge is ignored.
 */
package com.obvatro.widget.tablayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.obvatro.widget.tablayout.widget.MsgView;

/**
 * Shows an unread count on a {@link MsgView}: a 18dp circle for 1-9, a wider pill for 10-99,
 * and "99+" above that.
 */
public class UnreadMsgUtils {

    public static void show(MsgView msgView, int num) {
        if (msgView == null) {
            return;
        }
        DisplayMetrics dm = msgView.getResources().getDisplayMetrics();
        msgView.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams lp = msgView.getLayoutParams();
        int size = (int) (18 * dm.density);
        if (num < 10) {
            msgView.setPadding(0, 0, 0, 0);
            msgView.setText(String.valueOf(num));
            // Before the view has been added to a parent, getLayoutParams can return null; then
            // only the text and padding change.
            if (lp != null) {
                lp.width = size;
                lp.height = size;
            }
        } else {
            int pad = (int) (6 * dm.density);
            msgView.setPadding(pad, 0, pad, 0);
            // Counts above 99 are capped in the text, so 150 shows as 99+.
            msgView.setText(num > 99 ? "99+" : String.valueOf(num));
            if (lp != null) {
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = size;
            }
        }
        if (lp != null) {
            // Setting the params again makes the view lay itself out at the new size.
            msgView.setLayoutParams(lp);
        }
    }
}
