/*
 * Shows a list of check names where at most one row is highlighted. defItem holds the highlighted
 * position or -1 for none. setDefSelect changes it and redraws every row. convert compares each
 * row's adapter position with defItem to choose between the title color and gray.
 */
package com.obvatro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.CheckEntity;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

import java.util.List;

public class CheckAdapter extends BaseQuickAdapter<CheckEntity.DataBean, BaseViewHolder> {
    /**
     * -1 means no row is selected, so every row is drawn gray.
     */
    private int defItem = -1;

    public CheckAdapter(@LayoutRes int layoutResId, @Nullable List<CheckEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckEntity.DataBean item) {
        TextView tvName = helper.getView(R.id.tv_name);
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        // Makes the row fade while pressed, which gives touch feedback.
        rootView.setChangeAlphaWhenPress(true);

        String name = item.getName();
        if (!TextUtils.isEmpty(name)) {
            // An empty name leaves the view's previous text in place.
            tvName.setText(name);
        }
        int adapterPosition = helper.getAdapterPosition();
        // Example: with defItem 2, the row at position 2 gets the title color and all other rows
        // get gray; with -1 every row is gray.
        if (defItem != -1) {
            if (defItem == adapterPosition) {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.topbar_title_color));
            } else {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
            }
        } else {
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
        }
    }

    /**
     * Saves the position and refreshes all rows, because the previously highlighted row must also
     * be redrawn gray; passing -1 clears the highlight.
     */
    public void setDefSelect(int position) {
        this.defItem = position;
        notifyDataSetChanged();
    }

    public int getDefItem() {
        return defItem;
    }
}
