/*
 * Shows one row per check item detail, labelled with a fixed prefix and the row's one-based
 * position. A dot appears when the item's doctor flag is "0". Taps on the row's check button are
 * passed to the quick adapter's child-click listener so the host screen can handle them.
 */
package com.obvatro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.CheckItemDetailEntity;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

public class CheckItemDetailAdapter extends BaseQuickAdapter<CheckItemDetailEntity.DataBean, BaseViewHolder> {

    public CheckItemDetailAdapter(@LayoutRes int layoutResId, @Nullable List<CheckItemDetailEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckItemDetailEntity.DataBean item) {
        TextView tvName = helper.getView(R.id.tv_name);
        QMUIRadiusImageView ivDot = helper.getView(R.id.iv_dot);

        int adapterPosition = helper.getAdapterPosition();
        // The label uses the position, not item data, so position 2 shows the prefix followed by
        // 3.
        tvName.setText("项目" + (adapterPosition + 1));
        // TextUtils.equals accepts null, so a missing flag hides the dot instead of throwing.
        // INVISIBLE keeps the dot's space, so the row layout does not shift.
        if (TextUtils.equals(item.getDoctorFlag(), "0")) {
            ivDot.setVisibility(View.VISIBLE);
        } else {
            ivDot.setVisibility(View.INVISIBLE);
        }
        // Registers btn_check so its taps reach the adapter's item-child click listener with this
        // row's position.
        helper.addOnClickListener(R.id.btn_check);
    }
}
