/*
 * Shows oxygen saturation readings in a ListView, one row per Weight record. Each record's time is
 * a string of epoch seconds, which becomes a yyyy-MM-dd date. Each record's value is shown with "
 * SpO2%" appended. Row views are recycled through a holder kept in the view tag.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.Weight;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OxygenSaturtionAdapter extends BaseAdapter {
    private Context context;
    private List<Weight> weights;
    public OxygenSaturtionAdapter(Context mContext,List<Weight> data){
        this.context = mContext;
        this.weights = data;
    }
    @Override
    public int getCount() {
        return weights.size();
    }

    @Override
    public Weight getItem(int position) {
        return weights.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_oxygen_saturation, null);
            viewHolder vh = new viewHolder();
            vh.tvDate = (TextView) convertView.findViewById(R.id.item_tv_weight_date);
            // The value view keeps the weight layout's id naming but shows the saturation value.
            vh.tvWeight = (TextView) convertView.findViewById(R.id.item_tv_weight_highNum);
            convertView.setTag(vh);
        }
        viewHolder pvh = (viewHolder) convertView.getTag();
        Weight weight = weights.get(position);
        // The date is formatted in the device's default locale and time zone.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd");
        // Seconds are multiplied by 1000 because Date takes milliseconds, so "86400" becomes
        // 86400000 ms, one day after the epoch. A null or non-numeric time throws
        // NumberFormatException.
        String newDate = time.format(new Date(Long.parseLong(weight.getTime()) * 1000L));
        pvh.tvDate.setText(newDate);
        pvh.tvWeight.setText(weight.getVal() + " SpO2%");
        return convertView;
    }

    /**
     * Caches the two row views, so findViewById runs once per inflated row.
     */
    class viewHolder{
        TextView tvDate;
        TextView tvWeight;
    }
}
