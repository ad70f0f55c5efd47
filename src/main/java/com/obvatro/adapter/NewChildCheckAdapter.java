/*
 * Renders child check items as rounded cards showing a name, a price and an add button whose state
 * follows the item's status. Status 0 shows an enabled 选择 button. Any other status shows a
 * disabled 已勾选 button with the normal background. Taps on the button are registered with the base
 * adapter, so the host handles them through its item-child click listener rather than here.
 */
package com.obvatro.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.NewCheckKindListEntity;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class NewChildCheckAdapter extends BaseQuickAdapter<NewCheckKindListEntity.DataBean, BaseViewHolder> {
    public NewChildCheckAdapter(int layoutResId, List<NewCheckKindListEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewCheckKindListEntity.DataBean item) {
        TextView tvName = helper.getView(R.id.tv_name);
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        QMUIRoundButton btnAdd = helper.getView(R.id.btn_add);
        TextView tvPrice = helper.getView(R.id.tv_price);
        // Lets the disabled, already-chosen state draw with reduced alpha.
        btnAdd.setChangeAlphaWhenDisable(true);
        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));
        String name = item.getItemName();
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        // The price is formatted to two decimals after the yuan sign in the default locale, so
        // 12.5 shows as ￥12.50.
        tvPrice.setText(String.format("￥%.2f", item.getPrice()));
        // Only status 0 can be chosen. Both branches set enabled state, text, background and text
        // colour, so a recycled card never keeps the other state.
        if (item.getStatus() == 0) {
            btnAdd.setEnabled(true);
            btnAdd.setText("选择");
            btnAdd.setBackgroundResource(R.drawable.btn_checked_bg);
            btnAdd.setTextColor(Color.WHITE);
        } else {
            btnAdd.setEnabled(false);
            btnAdd.setText("已勾选");
            btnAdd.setBackgroundResource(R.drawable.btn_normal_bg);
            btnAdd.setTextColor(Color.parseColor("#FF3ACF6B"));
        }
        // Registered on every bind, so the button click reaches the host's item-child click
        // listener along with the row's position.
        helper.addOnClickListener(R.id.btn_add);
    }
}
