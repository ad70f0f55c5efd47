/*
 * Binds each MobanEntity entry into a rounded card with its name, a nested vertical list of its
 * goods and a count of those goods. convert builds a new GoodAdapter for the inner RecyclerView on
 * every bind. It registers the use and delete buttons as child clicks, which the hosting screen
 * receives through BaseQuickAdapter's item child click listener.
 */
package com.obvatro.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.MobanEntity;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class MobanAdapter extends BaseQuickAdapter<MobanEntity.DataBean, BaseViewHolder> {

    public MobanAdapter(int layoutResId, List<MobanEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MobanEntity.DataBean item) {
        QMUIRelativeLayout rootView = helper.getView(R.id.root_view);
        TextView tvMobanName = helper.getView(R.id.tv_moban_name);
        TextView tvTotal = helper.getView(R.id.tv_total);
        RecyclerView rvDrug = helper.getView(R.id.rv_drug);

        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));

        String moban_name = item.getMoban_name();
        if (!TextUtils.isEmpty(moban_name)) {
            tvMobanName.setText(moban_name);
        } else {
            tvMobanName.setText("");
        }
        // A fresh layout manager and GoodAdapter are set on each bind, so the inner list shows
        // this entry's goods and not those of the recycled row.
        rvDrug.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        rvDrug.setAdapter(new GoodAdapter(R.layout.item_good_layout, item.getGoodsList()));

        List<MobanEntity.DataBean.GoodsListBean> goodsList = item.getGoodsList();
        // The count text is set only when the list is non-null and non-empty, and cleared otherwise.
        if (goodsList != null && goodsList.size() > 0) {
            // For example, three goods give 共3种药品.
            tvTotal.setText("共" + goodsList.size() + "种药品");
        } else {
            tvTotal.setText("");
        }

        // These ids are reported to the item child click listener with the row position.
        helper.addOnClickListener(R.id.btn_use);
        helper.addOnClickListener(R.id.btn_del);
    }
}
