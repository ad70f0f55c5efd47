/*
 * Lists drugs in a list view, one row each with name, price, specification, thumbnail and an
 * optional badge. Rows are reused through a holder stored in the view's tag, and every bind
 * overwrites all of the row's fields. The badge shows only for drugs whose sort order is below 50.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvatro.R;
import com.obvatro.entity.DrugList;

import java.util.List;

public class SelectDrugsAdapter extends BaseAdapter {

    private Context context;
    private List<DrugList> drugLists;

    public SelectDrugsAdapter(Context context, List<DrugList> drugLists) {
        this.context = context;
        this.drugLists = drugLists;
    }

    @Override
    public int getCount() {
        return drugLists.size();
    }

    @Override
    public DrugList getItem(int position) {
        return drugLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder viewHolder;
        // A row is inflated and its views found only for a new view; recycled views reuse the
        // holder in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_drug_list, null);
            viewHolder = new viewHolder();

            //与item_drug_list.xml中的控件一一映射
            viewHolder.tvDrugPrice = convertView.findViewById(R.id.tv_drug_price);
            viewHolder.tvDrugSpecifications = convertView.findViewById(R.id.tv_drug_specifications);
            viewHolder.tvDrugName = convertView.findViewById(R.id.tv_drug_name);
            viewHolder.ivDrugPhoto = convertView.findViewById(R.id.iv_drug_photo);
            viewHolder.ivEvaluation = convertView.findViewById(R.id.iv_evaluation);

            convertView.setTag(viewHolder);
        }
        //解析控件
        viewHolder = (viewHolder) convertView.getTag();
        //对应 放置在list列表中的数据（DrugList中的数据）
        DrugList drugList = drugLists.get(position);
        //填充数据
        viewHolder.tvDrugName.setText(drugList.getGoods_name());
        // The price is prefixed with ￥ and a space and printed as the getter returns it.
        viewHolder.tvDrugPrice.setText("￥ " + drugList.getShop_price());
        viewHolder.tvDrugSpecifications.setText("规格: " + drugList.getGuige());

        //使用加载库Glide进行网络加载
        Glide.with(context)
                .load(drugList.getGoods_thumb())
                .error(R.drawable.icon_stub)
                .placeholder(R.drawable.icon_stub)
                .into(viewHolder.ivDrugPhoto);

        // The sort order arrives as text and must parse as an int, or parseInt throws. A value
        // below 50, e.g. 12, shows the s5 image; 50 or more makes the badge INVISIBLE, which keeps
        // its space.
        if (Integer.parseInt(drugList.getSort_order()) < 50) {
            viewHolder.ivEvaluation.setVisibility(View.VISIBLE);
            Glide.with(context).load(R.drawable.s5).into(viewHolder.ivEvaluation);
        } else {
            viewHolder.ivEvaluation.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Non-static inner class that holds one row's views for reuse.
     */
    class viewHolder {
        TextView tvDrugName, tvDrugSpecifications, tvDrugPrice;
        ImageView ivDrugPhoto;
        ImageView ivEvaluation;
    }
}
