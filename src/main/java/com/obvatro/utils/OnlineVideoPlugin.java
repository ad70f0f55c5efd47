/*
 * Plugs an entry into the chat extension panel: it supplies the icon and title the panel shows,
 * and answers a tap with a short toast.
 */
package com.obvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.obvatro.R;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class OnlineVideoPlugin implements IPluginModule {
    private String targetId;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    @Override
    public String obtainTitle(Context context) {
        return "在线视频";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        // The toast takes the fragment's host activity as its context, so the fragment must be
        // attached when tapped.
        Toast.makeText(currentFragment.getActivity(), "开发中", Toast.LENGTH_SHORT).show();
    }

    /**
     * The click starts no activity for a result, so there is nothing to handle here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
