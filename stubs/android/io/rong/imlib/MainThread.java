// Plain stand-in helper for the RongCloud IMLib part, written for this project (no server, no SDK code).
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs stand-in callbacks on the main thread: at once when the caller already is on the main
 * thread, otherwise posted to the main looper.
 */
public final class MainThread {
    private MainThread() {
    }

    public static void run(Runnable r) {
        if (r == null) return;
        Looper main = Looper.getMainLooper();
        if (main != null && Looper.myLooper() == main) {
            r.run();
        } else if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }

    /** Always later on the main looper (at once only when there is no main looper at all). */
    public static void post(Runnable r) {
        if (r == null) return;
        Looper main = Looper.getMainLooper();
        if (main != null) {
            new Handler(main).post(r);
        } else {
            r.run();
        }
    }
}
