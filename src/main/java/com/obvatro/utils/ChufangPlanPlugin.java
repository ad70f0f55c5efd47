/*
 * Adds an extension-panel item that opens PendingPrescriptionActivity with the chat's target id as
 * patient_id. It is started through the extension with request code 1, so any result is routed to
 * this plugin.
 */
package com.obvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.obvatro.R;
import com.obvatro.controller.PendingPrescriptionActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class ChufangPlanPlugin implements IPluginModule {

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension rongExtension) {
            Intent intent=new Intent(currentFragment.getActivity(), PendingPrescriptionActivity.class);
            intent.putExtra("patient_id",rongExtension.getTargetId());
            // Starting through rongExtension rather than context.startActivity ties any result to
            // this plugin's onActivityResult.
            rongExtension.startActivityForPluginResult(intent, 1, this);
    }

    @Override
    public String obtainTitle(Context context) {
        return "待开处方";
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
