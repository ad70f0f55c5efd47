/*
 * Binds each prescription record to a card row in a list view, reusing inflated rows through a
 * holder kept in the view's tag. getView fills the prices, name, date, diagnosis and drug text,
 * and clears any field whose value is empty, so a recycled row shows nothing left from an earlier
 * record. The row's button is labelled by the isGone flag. Its click opens either the
 * Chinese-medicine or the general prescription screen, chosen by type, and passes the patient id,
 * the record id and the same flag.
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
import com.obvatro.controller.TCMPrescriptionActivity;
import com.obvatro.entity.PrescriptionRecord;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

/**
 * description ：处方笺信息适配器
 */
public class PrescriptionRecordsAdapter2 extends BaseAdapter {

    private Context context;
    private List<PrescriptionRecord> records;
    /**
     * Fixed at construction and the same for every row: true labels the button 查看详情 instead of 续方,
     * and the value is forwarded to the opened screen as the "gone" extra.
     */
    private boolean isGone;
    private String patientId;  //用户id
    /**
     * Compared with "type_tcm" on each click to pick which screen opens.
     */
    private String type;

    public PrescriptionRecordsAdapter2(Context context, List<PrescriptionRecord> records,
                                       String patientId, String type, boolean isGone) {
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // A row is inflated and its views looked up only when the list has no recycled view to
        // hand over; later binds reach the same holder through the tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_prescription_record2, null);
            viewHolder = new ViewHolder();

            viewHolder.tvDiagnosis = convertView.findViewById(R.id.tv_diagnosis);
            viewHolder.tvDrugName = convertView.findViewById(R.id.tv_drug_name);
            viewHolder.tvTime = convertView.findViewById(R.id.tv_time);
            viewHolder.tvTotalPrice = convertView.findViewById(R.id.tv_total_price);
            viewHolder.tvMoney = convertView.findViewById(R.id.tv_money);
            viewHolder.tvTotalMoney = convertView.findViewById(R.id.tv_total_money);
            viewHolder.btnContinue = convertView.findViewById(R.id.btn_continue);
            viewHolder.tvId = convertView.findViewById(R.id.tv_id);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.rootView = convertView.findViewById(R.id.rl_prescription);

            convertView.setTag(viewHolder);
        }

        // Both branches arrive here: a new view has just been tagged, and a recycled one still
        // carries its holder.
        viewHolder = (ViewHolder) convertView.getTag();

        // 处方笺详细信息
        final PrescriptionRecord record = records.get(position);
        //药品总价
        viewHolder.tvTotalPrice.setText("药品总价：" + record.getYaopin_price());
        //诊金
        viewHolder.tvMoney.setText("诊        金：" + record.getZhenjin());
        //合计总价
        viewHolder.tvTotalMoney.setText("合计总价：" + record.getPrice());

        //姓名
        String name = record.getName();
        // Empty or null values set empty text rather than being skipped, because a recycled row
        // would otherwise keep the previous record's name; date, diagnosis and drug text below
        // follow the same rule.
        if (!TextUtils.isEmpty(name)) {
            viewHolder.tvName.setText(name);
        } else {
            viewHolder.tvName.setText("");
        }

        //开具处方日期
        String time = record.getTime();
        if (!TextUtils.isEmpty(time)) {
            viewHolder.tvTime.setText("开具日期：" + time);
        } else {
            viewHolder.tvTime.setText("");
        }


        //诊断
        String diagnosis = record.getDiagnosis();
        if (!TextUtils.isEmpty(diagnosis)) {
            viewHolder.tvDiagnosis.setText("临床诊断：" + diagnosis);
        } else {
            viewHolder.tvDiagnosis.setText("");
        }

        String data = record.getData();
        if (!TextUtils.isEmpty(data)) {
            // Only one trailing comma is cut, e.g. "A,B," becomes "A,B", and a lone "," becomes
            // empty text.
            if (data.endsWith(",")) {
                data = data.subSequence(0, data.length() - 1).toString();
            }
            viewHolder.tvDrugName.setText(data);
        } else {
            viewHolder.tvDrugName.setText("");
        }

        // The corner radius is reapplied on every bind, with 10 dp converted to pixels for the
        // screen.
        viewHolder.rootView.setRadius(QMUIDisplayHelper.dpToPx(10));


        if (isGone) {
            viewHolder.btnContinue.setText("查看详情");
        } else {
            viewHolder.btnContinue.setText("续方");
        }
        viewHolder.btnContinue.setChangeAlphaWhenPress(true);
        // The listener is replaced on each bind and captures this position's record, so a recycled
        // row opens the record it currently shows.
        viewHolder.btnContinue.setOnClickListener(v -> {

            // A second tap within the library's short interval is ignored, so a quick double tap
            // opens one screen.
            if (DoubleUtils.isFastDoubleClick()) {
                return;
            }

            Class aclass;
            if ("type_tcm".equals(type)) {
                aclass = TCMPrescriptionActivity.class;
            } else {
                aclass = PrescribeActivity.class;
            }
            // The record id comes from the captured record, while patientId and isGone are the
            // same for the whole adapter.
            Intent intent = new Intent(context, aclass);
            intent.putExtra("patient_id", patientId);
            intent.putExtra("record_id", record.getId());
            intent.putExtra("gone", isGone);
            context.startActivity(intent);

        });

        return convertView;
    }


    /**
     * Holds the row's looked-up views so getView doesn't call findViewById on every bind.
     */
    static class ViewHolder {
        QMUIRoundButton btnContinue;
        TextView tvTime, tvMoney;
        TextView tvDiagnosis, tvName;
        TextView tvTotalPrice, tvDrugName, tvTotalMoney, tvId;
        QMUIRelativeLayout rootView;
    }

}
