/*
 * Binds rows of patients waiting for a prescription, showing name, sex and age in brackets, and
 * the registration time. Fields are read straight from the item and concatenated, so a null field
 * shows as the text "null".
 */
package com.obvatro.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.PendingPrescription;

import java.util.List;

/**
 * 待开方的病人列表
 *
 */
public class PendingPrescriptionAdapter extends BaseQuickAdapter<PendingPrescription.Item, BaseViewHolder> {

    public PendingPrescriptionAdapter(int layoutResId, List<PendingPrescription.Item> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PendingPrescription.Item item) {
        ImageView icon = helper.getView(R.id.icon);
        TextView name = helper.getView(R.id.name);
        TextView sexAndAge = helper.getView(R.id.sexAndAge);
        TextView addTime = helper.getView(R.id.addTime);

        name.setText(item.user_name + " ");
        // For example, sex 男 and age 30 appear as "(男 30)".
        sexAndAge.setText("(" + item.sex + " "+item.age+")");
        addTime.setText("登记时间: "+item.add_time);
    }
}
