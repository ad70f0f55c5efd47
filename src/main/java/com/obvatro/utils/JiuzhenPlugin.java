/*
 * Chat-panel plugin that opens MedicalRecordsActivity for the conversation's target, passing its
 * id as patient_id; its icon and title are fixed.
 */
package com.obvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obvatro.R;
import com.obvatro.controller.MedicalRecordsActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

/**
 * 1)实现`IPluginModule`标准的`onClick`接口,如果在点击后需要做一系列操作，可以在`onActivityResult`方法中编写。
 * 2)此类提供自定义图标，自定义`Title`，以及点击事件处理的功能
 */
public class JiuzhenPlugin implements IPluginModule {

    /**
     * Overwritten on each click with the current conversation's target id; nothing else reads it.
     */
    private String targetId;

    public JiuzhenPlugin() {
    }

    /**
     * 自定义插件图标
     */
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    /**
     * 点击后的事件
     */
    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        targetId = extension.getTargetId();

        //打开当前会话对象的就诊记录页面
        Intent mIntent = new Intent(currentFragment.getActivity(), MedicalRecordsActivity.class);
        mIntent.putExtra("patient_id", targetId);
        // Started through the extension with request code 1 so results route back to this plugin,
        // but the empty onActivityResult ignores them.
        extension.startActivityForPluginResult(mIntent, 1, this);
    }

    /**
     * 自定义插件标题
     */
    @Override
    public String obtainTitle(Context context) {
        return "就诊记录";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


}
