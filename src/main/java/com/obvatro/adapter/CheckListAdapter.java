/*
 * Lists chosen check items, each showing its name, its price with two decimals and a delete
 * button. Taps on the delete button go to the quick adapter's item-child click listener, so the
 * host screen decides what removing a row does.
 */
package com.obvatro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.NewCheckKindListEntity;
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton;

import java.util.List;

public class CheckListAdapter extends BaseQuickAdapter<NewCheckKindListEntity.DataBean, BaseViewHolder> {

    public CheckListAdapter(@LayoutRes int layoutResId, @Nullable List<NewCheckKindListEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewCheckKindListEntity.DataBean item) {
        TextView tvName = helper.getView(R.id.tv_name);
        TextView tvPrice = helper.getView(R.id.tv_price);
        QMUIAlphaImageButton btnDel = helper.getView(R.id.btn_del);

        String itemName = item.getItemName();
        if (!TextUtils.isEmpty(itemName)) {
            // An empty name leaves the row's current text unchanged.
            tvName.setText(itemName);
        }
        // The price is shown with two decimals after the currency sign, e.g. 12.5 becomes
        // "￥12.50". String.format uses the default locale, so the decimal separator follows the
        // device's locale.
        tvPrice.setText(String.format("￥%.2f", Double.valueOf(item.getPrice())));

        // Taps on btn_del reach the item-child click listener with this row's position; the
        // adapter itself removes nothing.
        helper.addOnClickListener(R.id.btn_del);
    }
}
