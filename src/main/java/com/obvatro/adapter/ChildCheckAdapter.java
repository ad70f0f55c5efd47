/*
 * Shows each lab-test item as a card with rounded corners. The card holds the item's name, its
 * price to two decimals and an add button. A status of 0 leaves the button enabled and labelled
 * for choosing. Any other status shows the item as already ticked and disables the button. Button
 * taps are passed on through BaseQuickAdapter's child-click mechanism.
 */
package com.obvatro.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.CheckEntity;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

/**
 * Description:检验项目
 */
public class ChildCheckAdapter extends BaseQuickAdapter<CheckEntity.DataBean, BaseViewHolder> {
    public ChildCheckAdapter(int layoutResId, List<CheckEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckEntity.DataBean item) {

        TextView tv_name = helper.getView(R.id.tv_name);
        QMUILinearLayout root_view = helper.getView(R.id.root_view);
        //添加
        QMUIRoundButton btn_add = helper.getView(R.id.btn_add);
        //价格
        TextView tv_price = helper.getView(R.id.tv_price);
        // When the button is disabled it also fades, so the ticked state looks dimmed.
        btn_add.setChangeAlphaWhenDisable(true);
        root_view.setRadius(QMUIDisplayHelper.dpToPx(10));
        String checkName = item.getName();
        // The name is written only when it is non-empty, so an empty name leaves whatever text the
        // recycled view already held.
        if (!TextUtils.isEmpty(checkName)) {
            tv_name.setText(checkName);
        }
        // For example, a price of 12.5 is shown as ￥12.50.
        tv_price.setText(String.format("￥%.2f", item.getPrice()));
        // Only the exact value 0 makes the item selectable. Any other value, such as 1 or -1,
        // counts as ticked.
        if (item.getStatus() == 0) {
            // 选择
            btn_add.setEnabled(true);
            btn_add.setText("选择");
            btn_add.setBackgroundResource(R.drawable.btn_checked_bg);
            btn_add.setTextColor(Color.WHITE);
        } else {
            // 已勾选
            btn_add.setEnabled(false);
            btn_add.setText("已勾选");
            btn_add.setBackgroundResource(R.drawable.btn_normal_bg);
            btn_add.setTextColor(Color.parseColor("#FF3ACF6B"));
        }

        // Android sends no clicks from a disabled view, so only rows with status 0 report taps
        // here.
        helper.addOnClickListener(R.id.btn_add);
    }
}
