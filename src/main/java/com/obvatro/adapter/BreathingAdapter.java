/*
 * Shows breathing-rate readings kept in Weight records, one ListView row per record, each with its
 * date and its value followed by a rate suffix. getView inflates item_breathing only for rows that
 * have no recycled view. It caches both TextViews in a holder saved as the row's tag and rebinds
 * them from the list on every call.
 */
package com.obvatro.adapter;

import android.annotation.SuppressLint;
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

public class BreathingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored as passed, with no copy; any change the caller makes shows up only after
     * notifyDataSetChanged.
     */
    private List<Weight> weights;

    public BreathingAdapter(Context context, List<Weight> weights) {
        this.context = context;
        this.weights = weights;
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
        // Uses the position itself as the id, so it shifts when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // When convertView is null the layout is inflated and its views are looked up once;
        // otherwise the holder cached in the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_breathing, null);
            holder = new viewHolder();
            holder.tvDate = (TextView) convertView.findViewById(R.id.item_tv_weight_date);
            holder.tvWeight = (TextView) convertView.findViewById(R.id.item_tv_weight_highNum);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        Weight weight = weights.get(position);
        @SuppressLint("SimpleDateFormat") SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // getTime is parsed as seconds and scaled by 1000 to milliseconds, so "1610000000" becomes
        // 1610000000000L. The date shown uses the device's default time zone. Non-numeric or null
        // text throws NumberFormatException.
        String date = format.format(new Date(Long.parseLong(weight.getTime()) * 1000));
        holder.tvDate.setText(date);
        holder.tvWeight.setText(weight.getVal() + " 次/分");
        return convertView;
    }

    class viewHolder {
        TextView tvDate;
        TextView tvWeight;
    }
}
