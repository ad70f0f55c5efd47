/*
 * Backs a ListView of prescription records. Each rounded card shows the drug total, consultation
 * fee, grand total, patient name, issue date, diagnosis and drug list, plus one button that opens
 * a prescribing screen. The button label and the "gone" extra both come from isGone, which is
 * fixed at construction. The target screen comes from type: "type_tcm" opens
 * TCMDrinkPrescriptionActivity and anything else opens PrescribeActivity. Row views are recycled
 * through a holder kept in each view's tag, so every field is rewritten on each bind.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.luck.picture.lib.tools.DoubleUtils;
import com.obvatro.R;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.controller.TCMDrinkPrescriptionActivity;
import com.obvatro.entity.PrescriptionRecord;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class NewPrescriptionRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<PrescriptionRecord> records;
    private String patientId;
    private String type;
    /**
     * When true, the button reads 查看详情 instead of 续方, and the opened screen receives gone=true.
     */
    private boolean isGone;

    public NewPrescriptionRecordsAdapter(Context mContext, List<PrescriptionRecord> records, String patientId, String type, boolean isGone) {
        this.context = mContext;
        this.records = records;
        this.patientId = patientId;
        this.type = type;
        this.isGone = isGone;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they do not stay attached to a record when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is built only when a new row is inflated. A recycled view already carries it
        // as its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_prescription_record2, null);
            PrescriptionRecordsAdapter2.ViewHolder viewHolder = new PrescriptionRecordsAdapter2.ViewHolder();
            viewHolder.tvDiagnosis = convertView.findViewById(R.id.tv_diagnosis);
            viewHolder.tvDrugName = convertView.findViewById(R.id.tv_drug_name);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.tvTotalPrice = convertView.findViewById(R.id.tv_total_price);
            viewHolder.tvMoney = convertView.findViewById(R.id.tv_money);
            viewHolder.tvTotalMoney = convertView.findViewById(R.id.tv_total_money);
            viewHolder.btnContinue = (QMUIRoundButton) convertView.findViewById(R.id.btn_continue);
            viewHolder.tvId = convertView.findViewById(R.id.tv_id);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.rootView = convertView.findViewById(R.id.rl_prescription);
            convertView.setTag(viewHolder);
        }
        PrescriptionRecordsAdapter2.ViewHolder viewHolder = (PrescriptionRecordsAdapter2.ViewHolder) convertView.getTag();
        PrescriptionRecord record = records.get(position);
        // Fee values are appended exactly as the record returns them, with no number formatting.
        viewHolder.tvTotalPrice.setText("药品总价：" + record.getYaopin_price());
        viewHolder.tvMoney.setText("诊        金：" + record.getZhenjin());
        viewHolder.tvTotalMoney.setText("合计总价：" + record.getPrice());
        String name = record.getName();
        // Empty or null fields set "" explicitly, so a reused row never shows the previous
        // record's text.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.tvName.setText(name);
        } else {
            viewHolder.tvName.setText("");
        }
        String time = record.getTime();
        if (!TextUtils.isEmpty(time)) {
            viewHolder.tvTime.setText("开具日期：" + time);
        } else {
            viewHolder.tvTime.setText("");
        }
        String diagnosis = record.getDiagnosis();
        if (!TextUtils.isEmpty(diagnosis)) {
            viewHolder.tvDiagnosis.setText("临床诊断：" + diagnosis);
        } else {
            viewHolder.tvDiagnosis.setText("");
        }
        String data = record.getData();
        if (!TextUtils.isEmpty(data)) {
            // Only one trailing comma is stripped from the drug list. "A,B," becomes "A,B", while
            // "A,B,," still ends with one comma.
            if (data.endsWith(",")) {
                data = data.subSequence(0, data.length() - 1).toString();
            }
            viewHolder.tvDrugName.setText(data);
        } else {
            viewHolder.tvDrugName.setText("");
        }
        // The corner radius is reapplied on every bind.
        viewHolder.rootView.setRadius(QMUIDisplayHelper.dpToPx(10));
        if (isGone) {
            viewHolder.btnContinue.setText("查看详情");
        } else {
            viewHolder.btnContinue.setText("续方");
        }
        viewHolder.btnContinue.setChangeAlphaWhenPress(true);
        // Each bind sets a new listener that replaces the old one, so the captured record always
        // belongs to the row's current position.
        viewHolder.btnContinue.setOnClickListener(v -> {
            // A tap that DoubleUtils reports as a rapid repeat is ignored, so a quick double tap
            // does not start the screen twice.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }
            Class cls;
            // The constant comes first, so a null type falls through to PrescribeActivity instead
            // of throwing.
            if ("type_tcm".equals(type)) {
                cls = TCMDrinkPrescriptionActivity.class;
            } else {
                cls = PrescribeActivity.class;
            }
            // The activity is started from the constructor's context with no
            // FLAG_ACTIVITY_NEW_TASK, so that context is expected to be an Activity.
            Intent intent = new Intent(context, cls);
            intent.putExtra("patient_id", patientId);
            // The receiving screen reads patient_id, record_id and gone under these exact keys.
            intent.putExtra("record_id", record.getId());
            intent.putExtra("gone", isGone);
            context.startActivity(intent);
        });
        return convertView;
    }

    static class ViewHolder {
        TextView tvDiagnosis;
        TextView tvDrugName;
        TextView tvTime;
        TextView tvTotalPrice;
        TextView tvMoney;
        TextView tvTotalMoney;
        QMUIRoundButton btnContinue;
        TextView tvId;
        TextView tvName;
        QMUIRelativeLayout rootView;
    }
}
