// Plain stand-in for the RongCloud IMKit plugin interface, written for this project (no SDK code).
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.RongExtension;

/** One button of the chat screen's extension bar. */
public interface IPluginModule {
    Drawable obtainDrawable(Context context);

    String obtainTitle(Context context);

    /** Called with the conversation fragment and the extension bar the button belongs to. */
    void onClick(Fragment currentFragment, RongExtension extension);

    /** Result of RongExtension.startActivityForPluginResult, with the plugin's own request code. */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
