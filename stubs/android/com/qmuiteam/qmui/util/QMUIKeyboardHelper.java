// Stand-in for QMUI Android 1.x (QMUIKeyboardHelper): a small replacement written for this project.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/** Soft keyboard helpers. */
public class QMUIKeyboardHelper {

    private QMUIKeyboardHelper() {
    }

    /** Hides the soft keyboard from the window that holds the given view. */
    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm =
                (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
