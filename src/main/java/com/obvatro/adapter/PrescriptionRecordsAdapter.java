/*
 * Backs a ListView of prescription records. Each row shows diagnosis, drug list, time, the three
 * fee lines and the record id, plus a continue button. Tapping the button opens a prescribing
 * screen chosen by type and passes the patient id and that row's record id. The list, patient id
 * and type are fixed at construction and shared by all rows. Row views are recycled through a
 * ViewHolder stored as the tag.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.controller.PrescribeActivity;
import com.obvatro.controller.TCMPrescriptionActivity;
import com.obvatro.entity.PrescriptionRecord;

import java.util.List;

public class PrescriptionRecordsAdapter extends BaseAdapter {
    private Context context;
    private List<PrescriptionRecord> records;
    private String patientId;
    /**
     * Chooses the screen to open. It must not be null when the button is tapped, because a switch
     * on a null String throws NullPointerException.
     */
    private String type;

    public PrescriptionRecordsAdapter(Context mContext, List<PrescriptionRecord> records, String patientId, String type) {
        this.context = mContext;
        this.records = records;
        this.patientId = patientId;
        this.type = type;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only for a newly inflated row. Recycled views already carry it as
        // their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_prescription_record, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.tvDiagnosis = (TextView) convertView.findViewById(R.id.tv_diagnosis);
            viewHolder.tvDrugName = (TextView) convertView.findViewById(R.id.tv_drug_name);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvTotalPrice = (TextView) convertView.findViewById(R.id.tv_total_price);
            viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.tvTotalMoney = (TextView) convertView.findViewById(R.id.tv_total_money);
            viewHolder.btnContinue = (Button) convertView.findViewById(R.id.btn_continue);
            viewHolder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Captured by the click listener below, so each button opens the record of its own row.
        final PrescriptionRecord record = records.get(position);
        viewHolder.tvDiagnosis.setText(record.getDiagnosis());
        viewHolder.tvDrugName.setText(record.getData());
        viewHolder.tvTime.setText(record.getTime());
        // Fee values are appended as the record returns them, with no number formatting.
        viewHolder.tvTotalPrice.setText("药品总价：" + record.getYaopin_price());
        viewHolder.tvMoney.setText("诊        金：" + record.getZhenjin());
        viewHolder.tvTotalMoney.setText("合计总价：" + record.getPrice());
        viewHolder.tvId.setText(record.getId());
        // A new listener replaces the previous one on every bind, so a recycled row opens its
        // current record, not the one it last showed.
        viewHolder.btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Class cls;
                // "type_medicine" and the default both lead to PrescribeActivity. Only "type_tcm"
                // changes the target.
                switch (type) {
                    case "type_medicine":
                        cls = PrescribeActivity.class;
                        break;
                    case "type_tcm":
                        cls = TCMPrescriptionActivity.class;
                        break;
                    default:
                        cls = PrescribeActivity.class;
                        break;
                }

                // The activity is started from the constructor's context with no
                // FLAG_ACTIVITY_NEW_TASK, so that context is expected to be an Activity.
                Intent intent = new Intent(context, cls);
                intent.putExtra("patient_id", patientId);
                // The receiving screen reads patient_id and record_id under these exact keys.
                intent.putExtra("record_id", record.getId());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, so findViewById runs once per inflated row instead of on every
     * bind.
     */
    class ViewHolder {
        TextView tvDiagnosis;
        TextView tvDrugName;
        TextView tvTime;
        TextView tvTotalPrice;
        TextView tvMoney;
        TextView tvTotalMoney;
        Button btnContinue;
        TextView tvId;
    }
}
