/*
 * Lists 24-hour urine output readings held in Weight records, one row each with a date and the
 * value followed by " ml/24h". It uses the same view ids as the weight and pulse rows, so
 * item_urine_output must declare item_tv_weight_date and item_tv_weight_highNum. Rows are reused
 * through a ViewHolder kept in the tag.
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

/**
 * 尿量
 */

public class UrieOutputAdapter extends BaseAdapter {

    private Context context;
    private List<Weight> weights;

    public UrieOutputAdapter(Context context, List<Weight> weights) {
        this.context = context;
        this.weights=weights;
    }

    @Override
    public int getCount() {
        // weights must not be null; its size sets the row count.
        return weights.size();
    }

    @Override
    public Weight getItem(int i) {
        return weights.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        if (convertView==null){
            convertView=View.inflate(context, R.layout.item_urine_output,null);
            viewHolder viewHolder=new viewHolder();
            viewHolder.tvDate=(TextView) convertView.findViewById(R.id.item_tv_weight_date);
            viewHolder.tvWeight=(TextView) convertView.findViewById(R.id.item_tv_weight_highNum);

            convertView.setTag(viewHolder);
        }
        // Works for new and reused views alike, because every inflated view gets its holder set as
        // its tag.
        viewHolder viewHolder=(UrieOutputAdapter.viewHolder)convertView.getTag();
        Weight weight=weights.get(i);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // Seconds since the epoch become milliseconds, so "86400" is formatted as the day after
        // the epoch in the device's time zone; a non-numeric time throws NumberFormatException.
        String format = simpleDateFormat.format(new Date(Long.parseLong(weight.getTime()) * 1000));
        viewHolder.tvDate.setText(format);
        viewHolder.tvWeight.setText(weight.getVal()+" ml/24h");
        return convertView;
    }
    class viewHolder{
        TextView tvDate;
        TextView tvWeight;
    }
}
