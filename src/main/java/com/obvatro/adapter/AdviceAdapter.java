/*
 * Binds each advice list entry to a rounded card whose one TextView holds the advice text. The
 * list given to the constructor becomes the quick adapter's data, and convert runs for each row
 * the list binds, including recycled ones.
 */
package com.obvatro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.AdviceEntity;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.List;

public class AdviceAdapter extends BaseQuickAdapter<AdviceEntity.DataBean.ListBean, BaseViewHolder> {

    public AdviceAdapter(@LayoutRes int layoutResId, @Nullable List<AdviceEntity.DataBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AdviceEntity.DataBean.ListBean item) {
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        TextView tvAdvice = helper.getView(R.id.tv_advice);

        // Corners of 10 dp, converted to pixels for the screen density.
        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));

        String advice = item.getAdvice();
        // A null or empty advice leaves the TextView's current text unchanged, so a reused row
        // keeps whatever text it showed before.
        if (!TextUtils.isEmpty(advice)) {
            tvAdvice.setText(advice);
        }
    }
}
