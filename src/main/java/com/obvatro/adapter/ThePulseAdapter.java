/*
 * Lists pulse readings held in Weight records, one row each with a date and the value followed by
 * " 次/分". Rows are reused through a ViewHolder kept in the view's tag.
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

public class ThePulseAdapter extends BaseAdapter {

    private List<Weight> weights;
    private Context context;

    public ThePulseAdapter(Context context,List<Weight> weights) {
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
            convertView=View.inflate(context, R.layout.item_the_pulse,null);
            viewHolder viewHolder=new viewHolder();
            viewHolder.tvDate=(TextView) convertView.findViewById(R.id.item_tv_weight_date);
            viewHolder.tvWeight=(TextView) convertView.findViewById(R.id.item_tv_weight_highNum);
            convertView.setTag(viewHolder);
        }
        // Read for both new and recycled views, since the tag is always set when a view is
        // inflated.
        viewHolder viewHolder= (viewHolder) convertView.getTag();
        Weight weight = weights.get(i);
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
        // getTime holds seconds since the epoch as a string, multiplied by 1000 into the
        // milliseconds Date expects; "86400" becomes 86,400,000 ms, one day after the epoch. The
        // date is formatted in the device's default time zone, and a non-numeric string throws
        // NumberFormatException.
        String format = simpleDateFormat.format(new Date(Long.parseLong(weight.getTime()) * 1000));
        viewHolder.tvDate.setText(format);
        viewHolder.tvWeight.setText(weight.getVal()+" 次/分");
        return convertView;
    }
    class viewHolder{
        TextView tvDate;
        TextView tvWeight;
    }
}
