package com.obvatro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.CheckDetailEntity;

import java.util.List;

/**
 * Shows each check item's name prefixed by its one-based number in the list, e.g. the entry at
 * position 0 shows "1、 " followed by its name.
 */
public class CheckDetailAdapter extends BaseQuickAdapter<CheckDetailEntity.DataBean, BaseViewHolder> {

    public CheckDetailAdapter(@LayoutRes int layoutResId, @Nullable List<CheckDetailEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CheckDetailEntity.DataBean item) {
        TextView tvCheckName = helper.getView(R.id.tv_check_name);
        String checkItemName = item.getCheckItemName();
        // With an empty name the row gets no number either, and its previous text stays.
        if (!TextUtils.isEmpty(checkItemName)) {
            int adapterPosition = helper.getAdapterPosition();
            // The adapter position starts at 0, so 1 is added; position 4 gives "5、 " before the
            // name.
            tvCheckName.setText((adapterPosition + 1) + "、 " + checkItemName);
        }
    }
}
