/*
 * Renders home-screen module tiles. Each HomeModuleEntity supplies a background drawable id, a
 * name and an unread count, and showMsg uses the count to drive a MsgView badge.
 */
package com.obvatro.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.HomeModuleEntity;
import com.obvatro.widget.tablayout.utils.UnreadMsgUtils;
import com.obvatro.widget.tablayout.widget.MsgView;

import java.util.List;

public class HomeAdapter extends BaseQuickAdapter<HomeModuleEntity, BaseViewHolder> {

    public HomeAdapter(int layoutResId, List<HomeModuleEntity> data) {
        super(layoutResId, data);


    }

    @Override
    protected void convert(BaseViewHolder helper, HomeModuleEntity item) {

        ImageView ivBg = helper.getView(R.id.iv_bg);
        TextView tvName = helper.getView(R.id.tv_name);
        MsgView tvMsg = helper.getView(R.id.tv_msg_view);

        ivBg.setBackgroundResource(item.getResId());
        tvName.setText(item.getName());
        showMsg(item.getNum(),tvMsg);

    }

    private void showMsg(int num, MsgView rtv) {
        if (rtv != null) {
            // A null view is skipped. Zero or negative counts hide the badge with INVISIBLE, which
            // keeps its space, and positive counts are handed to UnreadMsgUtils.show.
            if(num <= 0){
                rtv.setVisibility(View.INVISIBLE);
            }else{
                UnreadMsgUtils.show(rtv, num);
            }
        }
    }
}
