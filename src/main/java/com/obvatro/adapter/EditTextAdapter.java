/*
 * Binds a list of string maps to ListView rows, showing each map's goods_name, guige and id values
 * in three TextViews. Rows are inflated once and their views cached in a viewHolder tag, with
 * etDrugNum looked up and cached alongside them.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.obvatro.R;

import java.util.ArrayList;
import java.util.HashMap;

public class EditTextAdapter extends BaseAdapter {
    Context context;
    ArrayList<HashMap<String, String>> listData;

    public EditTextAdapter(Context context, ArrayList<HashMap<String, String>> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // Only a null convertView triggers inflation; a recycled row brings back its holder
        // through getTag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_show_tcm_list, null);
            holder = new viewHolder();

            holder.tvDrugSize=convertView.findViewById(R.id.tv_drug_size);
            holder.tvDrugName=convertView.findViewById(R.id.tv_drug_name);
            holder.tvId=convertView.findViewById(R.id.tv_drug_id);
            holder.etDrugNum=convertView.findViewById(R.id.et_drug_num);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // Each map is expected to hold goods_name, guige and id; for a missing key HashMap.get
        // returns null for that field.
        holder.tvDrugName.setText(listData.get(position).get("goods_name"));
        holder.tvDrugSize.setText(listData.get(position).get("guige"));
        holder.tvId.setText(listData.get(position).get("id"));

        return convertView;
    }

    public class viewHolder {
        TextView tvDrugName,tvDrugSize,tvId;
        EditText etDrugNum;
    }
}
