/*
 * Lists the check items attached to an order. A button reads 未上传 when an item has no check result
 * and 查看结果 otherwise. A badge shows the doctor's unread count for each item, and showMsg decides
 * whether it appears. Button taps go to the base adapter's item-child click listener.
 */
package com.obvatro.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.OrderInfoEntity;
import com.obvatro.widget.tablayout.utils.UnreadMsgUtils;
import com.obvatro.widget.tablayout.widget.MsgView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.util.List;

public class OrderInfoAdapter extends BaseQuickAdapter<OrderInfoEntity.DataBean.PatientCheckInfoListBean, BaseViewHolder> {
    public OrderInfoAdapter(int layoutResId, List<OrderInfoEntity.DataBean.PatientCheckInfoListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderInfoEntity.DataBean.PatientCheckInfoListBean item) {
        TextView tvName = helper.getView(R.id.tv_name);
        QMUIRoundButton btnCheck = helper.getView(R.id.btn_check);
        MsgView msgView = helper.getView(R.id.tv_msg_view);
        String checkItemName = item.getCheckItemName();
        if (!TextUtils.isEmpty(checkItemName)) {
            tvName.setText(checkItemName);
        }
        // A null result and an empty result both count as not uploaded.
        if (TextUtils.isEmpty(item.getCheckResult())) {
            btnCheck.setText("未上传");
        } else {
            btnCheck.setText("查看结果");
        }
        showMsg(item.getCheckItemReadFlagForDoctor(), msgView);
        helper.addOnClickListener(R.id.btn_check);
    }

    /**
     * A count of zero or less hides the badge as INVISIBLE, so its space stays reserved. A
     * positive count, such as 3, is passed to UnreadMsgUtils.show.
     */
    private void showMsg(int count, MsgView msgView) {
        // If the layout has no badge view, this step is skipped.
        if (null == msgView) {
            return;
        }
        if (count <= 0) {
            msgView.setVisibility(View.INVISIBLE);
        } else {
            UnreadMsgUtils.show(msgView, count);
        }
    }
}
