// Plain stand-in for the RongCloud CallKit video plugin, written for this project (no SDK code).
package io.rong.callkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.PluginIcons;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** "视频通话" plugin: RongCallKit.startSingleCall(target, video). */
public class VideoPlugin implements IPluginModule {

    public VideoPlugin() {
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return PluginIcons.byName(context, "rc_ic_files_normal");
    }

    @Override
    public String obtainTitle(Context context) {
        return "视频通话";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // This always starts a single call to the target, even in a group, where the real plugin
        // first lets the user pick members.
        Context ctx = currentFragment != null ? currentFragment.getActivity() : extension.getContext();
        RongCallKit.startSingleCall(ctx, extension.getTargetId(), RongCallKit.CallMediaType.CALL_MEDIA_TYPE_VIDEO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
