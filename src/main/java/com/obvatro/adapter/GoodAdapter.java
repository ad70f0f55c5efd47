/*
 * Binds each MobanEntity.DataBean.GoodsListBean to a row through BaseQuickAdapter, writing its
 * goods name, guige and danwei into three TextViews.
 */
package com.obvatro.adapter;

import android.text.TextUtils;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.MobanEntity;

import java.util.List;

public class GoodAdapter extends BaseQuickAdapter<MobanEntity.DataBean.GoodsListBean, BaseViewHolder> {
    public GoodAdapter(int layoutResId, List<MobanEntity.DataBean.GoodsListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MobanEntity.DataBean.GoodsListBean item) {
        TextView tvGoodName = helper.getView(R.id.tv_good_name);
        TextView tvGuige = helper.getView(R.id.tv_guige);
        // tvGoodNum is filled from danwei, not from a count field.
        TextView tvGoodNum = helper.getView(R.id.tv_good_num);

        // Each field is written only when non-empty; a null or empty value leaves that TextView's
        // current text untouched.
        String goodsName = item.getGoods_name();
        if (!TextUtils.isEmpty(goodsName)){
            tvGoodName.setText(goodsName);
        }
        String guige = item.getGuige();
        if (!TextUtils.isEmpty(guige)){
            tvGuige.setText(guige);
        }
        String danwei = item.getDanwei();
        if (!TextUtils.isEmpty(danwei)){
            tvGoodNum.setText(danwei);
        }
    }
}
