/*
 * ListView adapter that shows the hot drugs, one per row, each with a checkbox. The constructor
 * keeps references to the drug list and the selected list. Each bind works out the checkbox state
 * again from whether the drug is in checkedDrugs, so the rows themselves store no selection. This
 * adapter attaches no checkbox listener.
 */
package com.obvatro.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obvatro.R;
import com.obvatro.entity.HotDrug;

import java.util.List;

public class ChoiceDrugAdapter extends BaseAdapter {
    private Context context;
    private List<HotDrug> hotDrugs;
    /**
     * Membership is tested with List.contains, so selection depends on how HotDrug defines equals.
     */
    private List<HotDrug> checkedDrugs;

    public ChoiceDrugAdapter(Context context, List<HotDrug> hotDrugs, List<HotDrug> checkedDrugs) {
        this.context = context;
        this.hotDrugs = hotDrugs;
        this.checkedDrugs = checkedDrugs;
    }

    @Override
    public int getCount() {
        return hotDrugs.size();
    }

    @Override
    public HotDrug getItem(int position) {
        return hotDrugs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is simply its position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is inflated only when none is recycled. Its holder is stored in the tag so later
        // binds can skip findViewById.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choice_drug, null);
            viewHolder holder = new viewHolder();
            holder.tvDrugPrice = (TextView) convertView.findViewById(R.id.tv_drug_price);
            holder.tvDrugSize = (TextView) convertView.findViewById(R.id.tv_drug_size);
            holder.tvDrugName = (TextView) convertView.findViewById(R.id.tv_drug_name);
            holder.tvDrugFactory = (TextView) convertView.findViewById(R.id.tv_drug_factory);
            holder.cbDrug = (CheckBox) convertView.findViewById(R.id.cb_drug);
            convertView.setTag(holder);
        }
        // This works for both new and recycled views, because every inflated view gets its holder
        // tag in the branch above.
        viewHolder holder = (viewHolder) convertView.getTag();
        HotDrug drug = hotDrugs.get(position);
        holder.tvDrugName.setText("药名: " + drug.getGoods_name());
        holder.tvDrugPrice.setText("价格: ￥ " + drug.getShop_price() + "/元");
        holder.tvDrugSize.setText("规格: " + drug.getGuige());
        holder.tvDrugFactory.setText("生产企业: " + drug.getOtc());
        // The checkbox is set both ways because a recycled row keeps the checked state of the drug
        // it showed before.
        if (checkedDrugs.contains(drug)) {
            holder.cbDrug.setChecked(true);
        } else {
            holder.cbDrug.setChecked(false);
        }
        return convertView;
    }

    class viewHolder {
        TextView tvDrugPrice;
        TextView tvDrugSize;
        TextView tvDrugName;
        TextView tvDrugFactory;
        CheckBox cbDrug;
    }
}
