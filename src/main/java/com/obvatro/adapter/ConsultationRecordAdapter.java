/*
 * Lists past consultations. Each row shows its creation time and how the consultation was held.
 * The creation time is taken as seconds, converted to milliseconds and formatted as a date and
 * time in the device's default time zone. A type of "voice" gets the phone-consultation label, and
 * every other type gets the text-and-picture label.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.ConsultionRecordEntity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ConsultationRecordAdapter extends BaseAdapter {
    private ViewHolder viewHolder;
    private Context context;
    private List<ConsultionRecordEntity.DataBean.ListBean> records;

    public ConsultationRecordAdapter(Context context, List<ConsultionRecordEntity.DataBean.ListBean> records) {
        this.context = context;
        this.records = records;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public ConsultionRecordEntity.DataBean.ListBean getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated once and its holder is stored in the tag. Recycled rows read the
        // holder back instead of calling findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_consultionrecord, null);
            holder = new ViewHolder();
            holder.tv_MedicalRecords_date = (TextView) convertView.findViewById(R.id.item_tv_medicalRecords_date);
            holder.tv_MedicalRecords_enter = (TextView) convertView.findViewById(R.id.item_tv_medicalRecords_enter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ConsultionRecordEntity.DataBean.ListBean record = records.get(position);
        // A new formatter is built on every bind. The pattern ends with the seconds number and no
        // unit character after it.
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss");
        // Appending "" turns getCreateTime into text whatever its type, so its value must be an
        // integer in seconds. For example, 90 becomes 90000 ms.
        String dateTime = format.format(new Date(Long.parseLong(record.getCreateTime() + "") * 1000));
        holder.tv_MedicalRecords_date.setText(dateTime);
        // The comparison is exact and case-sensitive, and getType must not be null. Any value
        // other than "voice", including "Voice", falls through to the text-and-picture label.
        if (record.getType().equals("voice")) {
            holder.tv_MedicalRecords_enter.setText("电话接诊");
        } else {
            holder.tv_MedicalRecords_enter.setText("图文接诊");
        }
        return convertView;
    }

    private class ViewHolder {
        TextView tv_MedicalRecords_date;
        TextView tv_MedicalRecords_enter;
    }
}
