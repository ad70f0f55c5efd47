/*
 * Lists prescription-collection categories. Each row shows a type id, a name and a nested GridView
 * of that category's templates. The grid's TemplateAdapter is created the first time a row view is
 * bound and then stays with that view. On each later bind its list is swapped for the current
 * category's templates and refreshed. Every TemplateAdapter receives the patientId given to this
 * adapter.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.Chufangji;

import java.util.List;

/**
 * Description: 处方集
 */
public class ChufangjiAdapter extends BaseAdapter {
    private Context context;
    private List<Chufangji> chufangjiList;
    /**
     * The patient id is fixed at construction and handed to every nested TemplateAdapter.
     */
    private String patientId; //患者Id

    public ChufangjiAdapter(List<Chufangji> chufangjiList,Context context,String patientId) {
        this.chufangjiList = chufangjiList;
        this.context = context;
        this.patientId =patientId;
    }

    @Override
    public int getCount() {
        return chufangjiList.size();
    }

    @Override
    public Chufangji getItem(int position) {
        return chufangjiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated once and its holder is cached in the tag. Recycled rows reuse both.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_chufangji, null);
            holder = new ViewHolder();
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.gvTemplate = (GridView) convertView.findViewById(R.id.gv_template);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Chufangji chufangji = chufangjiList.get(position);
        holder.tvId.setText(chufangji.getType_id());
        holder.tvName.setText(chufangji.getType_name());
        //设置GrildView模板
        TemplateAdapter gridViewAdapter = (TemplateAdapter) holder.gvTemplate.getAdapter();
        if (gridViewAdapter == null) {
            gridViewAdapter = new TemplateAdapter(chufangji.getMoban_list(), context,
                    patientId);
            holder.gvTemplate.setAdapter(gridViewAdapter);
        }
        // This swap is needed because a reused grid adapter still holds the templates of the
        // category the row showed before.
        gridViewAdapter.setTemplateList(chufangji.getMoban_list());
        // Tells the nested grid to redraw with the list it now holds.
        gridViewAdapter.notifyDataSetChanged();

        return convertView;
    }
    private class ViewHolder {

        TextView tvId;

        TextView tvName;

        GridView gvTemplate;

    }
}
