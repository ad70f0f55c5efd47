/*
 * A Dialog subclass that adds nothing beyond the constructor taking a context.
 */
package com.obvatro.utils;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's plain dialog type. PrescribeActivity keeps a field of it but never shows one.
 */
public class SelfDialog extends Dialog {

    public SelfDialog(Context context) {
        super(context);
    }
}
