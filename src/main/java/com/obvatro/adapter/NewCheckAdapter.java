/*
 * Renders a list of check-kind names and highlights at most one of them. convert compares each
 * row's adapter position with the stored selection index and colours the name to match.
 * setDefSelect stores a new index and redraws every row, so the old highlight turns gray on the
 * same pass. getDefItem reads the current index back.
 */
package com.obvatro.adapter;

import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.NewCheckKindListEntity;
import com.qmuiteam.qmui.layout.QMUILinearLayout;

import java.util.List;

public class NewCheckAdapter extends BaseQuickAdapter<NewCheckKindListEntity.DataBean, BaseViewHolder> {
    /**
     * Index of the highlighted row. -1 means nothing is selected, so every row is drawn gray.
     */
    private int defItem = -1;

    public NewCheckAdapter(int layoutResId, List<NewCheckKindListEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewCheckKindListEntity.DataBean item) {
        TextView tvName = helper.getView(R.id.tv_name);
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        rootView.setChangeAlphaWhenPress(true);
        String name = item.getItemName();
        // An empty name leaves the text view unchanged, so a recycled row can keep the previous
        // item's name.
        if (!TextUtils.isEmpty(name)) {
            tvName.setText(name);
        }
        int position = helper.getAdapterPosition();
        // For example, with defItem 2 the row at position 2 gets the title colour, and positions
        // 0, 1 and 3 get gray.
        if (defItem != -1) {
            if (defItem == position) {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.topbar_title_color));
            } else {
                tvName.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
            }
        } else {
            tvName.setTextColor(ContextCompat.getColor(mContext, R.color.text_gray));
        }
    }

    /**
     * The index is stored without a range check, so -1 clears the selection. The full redraw is
     * what removes the old highlight.
     */
    public void setDefSelect(int position) {
        defItem = position;
        notifyDataSetChanged();
    }

    public int getDefItem() {
        return defItem;
    }
}
