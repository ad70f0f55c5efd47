/*
 * Lists blood pressure readings, one ListView row per record, showing the date, the high value and
 * the low value, each with an mmHg suffix. getView inflates item_bloodpressure only when no view
 * is offered for reuse. It keeps the three TextViews in a holder tagged onto the row, and it
 * refills them from the record at that position on every call.
 */
package com.obvatro.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.BloodPressure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class BloodPressureAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference; positions in getView index straight into this list, so it must not change
     * without notifyDataSetChanged.
     */
    private List<BloodPressure> bloodPressures;

    public BloodPressureAdapter(Context context, List<BloodPressure> bloodPressures) {
        this.context = context;
        this.bloodPressures = bloodPressures;
    }


    @Override
    public int getCount() {
        return bloodPressures.size();
    }

    @Override
    public BloodPressure getItem(int position) {
        return bloodPressures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // New rows are inflated and their holder is stored as the tag; reused rows get the holder
        // back from the tag, which skips the view lookups.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_bloodpressure, null);
            holder = new viewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.item_tv_bloodpressure_date);
            holder.tvGaoYa = (TextView) convertView.findViewById(R.id.item_tv_bloodpressure_highNum);
            holder.tvDiya = (TextView) convertView.findViewById(R.id.item_tv_bloodpressure_lowNum);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        BloodPressure bloodPressure = bloodPressures.get(position);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The stored time is seconds since the epoch as a string. Multiplying by 1000 gives
        // milliseconds, so "1700000000" turns into 1700000000000L. Text that is not a number
        // throws NumberFormatException.
        String date = format.format(new Date(Long.parseLong(bloodPressure.getTime()) * 1000));
        holder.tvDate.setText(date);
        // getGaoYa and getDiYa fill the high and low fields; for example, values 120 and 80 show
        // as "120 mmHg" and "80 mmHg".
        holder.tvGaoYa.setText(bloodPressure.getGaoYa() + " mmHg");
        holder.tvDiya.setText(bloodPressure.getDiYa() + " mmHg");
        return convertView;
    }

    class viewHolder {
        TextView tvDate;
        TextView tvGaoYa;
        TextView tvDiya;
    }
}
