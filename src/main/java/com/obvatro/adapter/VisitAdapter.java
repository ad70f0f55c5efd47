/*
 * Shows a list of visit times, one row each with the slot text of a Visit_time. Rows come from
 * R.layout.visit_time and are reused through a ViewHolder kept in the view's tag.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.Visit_time;

import java.util.List;

public class VisitAdapter extends BaseAdapter {
    private Context context;
    private List<Visit_time> visit_times;

    public VisitAdapter(Context context,List<Visit_time> visit_times) {
        this.context = context;
        this.visit_times=visit_times;
    }

    @Override
    public int getCount() {
        // visit_times must not be null, since the count is read straight from it.
        return visit_times.size();
    }

    @Override
    public Visit_time getItem(int position) {
        return visit_times.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView==null){
            // Inflation and the id lookup happen only for new rows; a reused row brings its holder
            // in its tag.
            convertView=View.inflate(context,R.layout.visit_time,null);
            viewHolder viewHolder=new viewHolder();
            viewHolder.tvTime=(TextView)convertView.findViewById(R.id.tv_visit_time);
                // The tag must be set here, because the cast below reads it for every row, new or
                // reused.
                convertView.setTag(viewHolder);
        }
        viewHolder viewHolder=(VisitAdapter.viewHolder)convertView.getTag();
        Visit_time visit_time=visit_times.get(position);

        if (visit_times!=null){
            // The slot string is shown exactly as the Visit_time entry holds it.
            viewHolder.tvTime.setText(visit_time.getSlot());
        }else {
            viewHolder.tvTime.setText("暂无出诊记录");
        }
        return convertView;
    }
    class viewHolder{
        TextView tvTime;

    }
}
