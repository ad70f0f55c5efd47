/*
 * Adds an extension-panel item that shows a bottom sheet of prescription actions for the chat's
 * target. onClick stores the activity and target id in fields, inflates the sheet, and binds each
 * button to start one activity with patient_id and then close the sheet; cancel and outside
 * touches just close it.
 */
package com.obvatro.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.obvatro.R;
import com.obvatro.controller.HandwrittenPrescriptionActivity;
import com.obvatro.controller.PrescriptionRecordsActivity;
import com.obvatro.controller.Tcm2PrescriptionActivity;
import com.obvatro.controller.Tcm3PrescriptionActivity;
import com.obvatro.controller.WestPrescriptionActivity;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class ChufangPlugin implements IPluginModule {
    /**
     * These three fields are overwritten on every onClick and read later by the button listeners,
     * so a listener uses the values from the most recent open.
     */
    private Context context;
    private String targetId;
    private Dialog dialog;

    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.rc_ic_files_normal);
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension rongExtension) {
        context=currentFragment.getActivity();
        targetId=rongExtension.getTargetId();
        // ActionSheetDialogStyle supplies the sheet's theme. The layout is inflated with a null
        // parent because it is only attached later by setContentView.
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_dialog_prescription, null);
        Button chufang = (Button) inflate.findViewById(R.id.select_write_prescription);
        Button chufangji = (Button) inflate.findViewById(R.id.select_prescription_records);
        Button xiyao = (Button) inflate.findViewById(R.id.select_medicine_prescription);
        Button zhongyao = (Button) inflate.findViewById(R.id.select_tcm_prescription);
        Button tcmDrink = (Button) inflate.findViewById(R.id.select_tcm_prescription_drink);
        Button btnCancel = (Button) inflate.findViewById(R.id.btn_cancel);

        // Unlike the other plugins, these launches go through context.startActivity, so no result
        // returns to this plugin's onActivityResult.
        chufang.setOnClickListener(v -> {
            Intent intent = new Intent(currentFragment.getActivity(), HandwrittenPrescriptionActivity.class);
            intent.putExtra("patient_id",targetId);
            // The sheet is dismissed after the launch in every branch. This branch sends only
            // patient_id, without the act extra.
            context.startActivity(intent);
            dialog.dismiss();
        });
        // The remaining four branches all send act "chufang_list" alongside patient_id and differ
        // only in which activity they start.
        chufangji.setOnClickListener(v -> {
            Intent intent = new Intent(currentFragment.getActivity(), PrescriptionRecordsActivity.class);
            intent.putExtra("patient_id",targetId);
            intent.putExtra("act","chufang_list");
            context.startActivity(intent);
            dialog.dismiss();
        });
        xiyao.setOnClickListener(v -> {
            Intent intent = new Intent(currentFragment.getActivity(), WestPrescriptionActivity.class);
            intent.putExtra("patient_id",targetId);
            intent.putExtra("act","chufang_list");
            context.startActivity(intent);
            dialog.dismiss();
            Log.e("TAG", "patient_id: " + targetId);
        });
        zhongyao.setOnClickListener(v -> {
            Intent intent = new Intent(currentFragment.getActivity(), Tcm2PrescriptionActivity.class);
            intent.putExtra("patient_id",targetId);
            intent.putExtra("act","chufang_list");
            context.startActivity(intent);
            dialog.dismiss();
        });
        tcmDrink.setOnClickListener(v -> {
            Intent intent = new Intent(currentFragment.getActivity(), Tcm3PrescriptionActivity.class);
            intent.putExtra("patient_id",targetId);
            intent.putExtra("act","chufang_list");
            context.startActivity(intent);
            dialog.dismiss();
        });
        btnCancel.setOnClickListener(v -> dialog.dismiss());
        // Tapping outside the sheet dismisses it just as the cancel button does.
        dialog.setCanceledOnTouchOutside(true);

        dialog.setContentView(inflate);
        // getWindow may return null, hence the check. When a window is present, the sheet is
        // pinned to the bottom and lifted by lp.y, 20 pixels, because with bottom gravity y
        // offsets upward from that edge.
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.y = 20;
            dialogWindow.setAttributes(lp);
        }
        dialog.show();
    }

    @Override
    public String obtainTitle(Context context) {
        return "开处方";
    }

    @Override
    public void onActivityResult(int i, int i1, Intent intent) {

    }
}
