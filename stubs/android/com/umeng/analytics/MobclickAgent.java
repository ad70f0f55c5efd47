// Stand-in for the Umeng analytics SDK (MobclickAgent): a small replacement written for this
// project. Analytics are not collected; the calls do nothing.
package com.umeng.analytics;

import android.content.Context;

/** Page/session statistics entry points; no-ops here. */
public class MobclickAgent {

    private MobclickAgent() {
    }

    /** Would mark the start of a page session. Does nothing. */
    public static void onResume(Context context) {
    }

    /** Would mark the end of a page session. Does nothing. */
    public static void onPause(Context context) {
    }
}
