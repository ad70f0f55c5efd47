/*
 * Posts each toast to the main looper, so it shows even when called from a background thread; when
 * called from the main thread, it shows after the current message finishes.
 */
package com.obvatro.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obvatro.app.App;

/**
 * Toasts through the application context, from any thread.
 */
public class ToastUtil {

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(String message, int duration) {
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(App.applicationContext, message, duration).show());
    }
}
