// Plain stand-in for the RongCloud IMKit file plugin, written for this project (no SDK code).
package io.rong.imkit.widget.provider;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import io.rong.imkit.PluginIcons;
import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/** "文件" plugin: opens a file chooser; the stand-in sends nothing with the result. */
public class FilePlugin implements IPluginModule {

    public FilePlugin() {
    }

    @Override
    public Drawable obtainDrawable(Context context) {
        return PluginIcons.byName(context, "rc_ic_files_normal");
    }

    @Override
    public String obtainTitle(Context context) {
        return "文件";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        extension.startActivityForPluginResult(intent, 1, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
