/*
 * Reads the signed-in doctor's details from the private "login" preferences. Each getter falls
 * back to a default when nothing is stored: an empty id, or not multi-sited.
 */
package com.obvatro.utils;

import android.content.Context;

public class Utils {

    /**
     * The signed-in doctor's id, as login stored it.
     */
    public static String getUserId(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("doctor_id", "");
    }

    /**
     * Whether the doctor practises at several sites, which names the services 问诊 rather than
     * 健康服务.
     */
    public static boolean isMultiSited(Context context) {
        return context.getSharedPreferences("login", Context.MODE_PRIVATE).getBoolean("isMultiSited", false);
    }
}
