/*
 * Fills one quick-adapter row per report entry: a rounded card, avatar, name, sex, age, check time
 * and an unread badge. convert runs on every bind and sets every field. Empty values are written
 * as empty text, so recycled rows keep no old data. The badge logic lives in showMsg.
 */
package com.obvatro.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.ReportEntity;
import com.obvatro.utils.GlideEngine;
import com.obvatro.widget.tablayout.utils.UnreadMsgUtils;
import com.obvatro.widget.tablayout.widget.MsgView;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

public class ReportAdapter extends BaseQuickAdapter<ReportEntity.DataBean, BaseViewHolder> {

    public ReportAdapter(int layoutResId, List<ReportEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ReportEntity.DataBean item) {
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        QMUIRadiusImageView ivAvatar = helper.getView(R.id.iv_avatar);
        TextView tvUserName = helper.getView(R.id.tv_user_name);
        TextView tvSex = helper.getView(R.id.tv_sex);
        TextView tvAge = helper.getView(R.id.tv_age);
        TextView tvBuyTime = helper.getView(R.id.tv_buy_time);
        MsgView tvMsgView = helper.getView(R.id.tv_msg_view);

        // 圆角
        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));

        // 头像
        String faceImage = item.getFaceImage();
        // The avatar is loaded only when a URL string is present; otherwise the row's earlier load
        // is cleared and the layout's portrait shows.
        if (!TextUtils.isEmpty(faceImage)) {
            GlideEngine.loadImage(ivAvatar, Uri.parse(faceImage));
        } else {
            Glide.with(ivAvatar.getContext()).clear(ivAvatar);
            ivAvatar.setImageResource(R.drawable.morentouxiang);
        }

        // 昵称
        String userName = item.getUserName();
        if (!TextUtils.isEmpty(userName)) {
            tvUserName.setText(userName);
        } else {
            tvUserName.setText("");
        }

        // 性别
        if (TextUtils.equals(String.valueOf(item.getSex()), "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }

        //年龄
        tvAge.setText(item.getAge() + "岁");

        // 检查时间
        String startTime = item.getStartTime();
        if (!TextUtils.isEmpty(startTime)) {
            tvBuyTime.setText("检查时间：" + startTime);
        } else {
            tvBuyTime.setText("");
        }

        // 未读信息
        showMsg(item.getUnReadReportCount(), tvMsgView);

    }


    /**
     * 显示未读消息
     */
    private void showMsg(int unReadMsgCount, MsgView msgView) {
        // A missing badge view is skipped. A count of zero or less hides the badge but keeps its
        // space, and a positive count, e.g. 3, is passed to UnreadMsgUtils to display.
        if (msgView != null) {
            if (unReadMsgCount <= 0) {
                msgView.setVisibility(View.INVISIBLE);
            } else {
                UnreadMsgUtils.show(msgView, unReadMsgCount);
            }
        }
    }
}
