/*
 * Adds an extension-panel item that opens PrescriptionRecordsActivity with the chat's target id as
 * patient_id and act "chufang_list". It is started through the extension with request code 1, so
 * any result is routed to this plugin.
 */
package com.obvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obvatro.R;
import com.obvatro.controller.PrescriptionRecordsActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class ChufangjiPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension rongExtension) {
        String patient_id=rongExtension.getTargetId();
        Intent intent=new Intent(currentFragment.getActivity(), PrescriptionRecordsActivity.class);
        intent.putExtra("patient_id",patient_id);
        intent.putExtra("act","chufang_list");
        // Same activity and act as ChufangPlugin's records button, but launched through the
        // extension rather than context.startActivity.
        rongExtension.startActivityForPluginResult(intent, 1, this);
    }

    @Override
    public String obtainTitle(Context context) {
        return "处方记录";
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
