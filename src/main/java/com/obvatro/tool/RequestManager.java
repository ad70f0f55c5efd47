/*
 * Creates the process-wide Volley queue on the first initVolley call and keeps it afterwards; the
 * application context is used so no activity is held.
 */
package com.obvatro.tool;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The app-wide Volley queue.
 */
public class RequestManager {

    private static RequestQueue requestQueue;

    public static synchronized void initVolley(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }
}
