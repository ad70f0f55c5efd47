/*
 * Turns each inquiry entry into a rounded card row for BaseQuickAdapter. convert reads the entry's
 * status, type, timestamps and patient fields, then picks labels and icons for the row by status
 * and type. Timestamps arrive in seconds and are scaled to milliseconds before the two private
 * formatters turn them into text. showMsg drives the unread badge from the entry's dot count.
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
import com.obvatro.entity.InquiryEntity;
import com.obvatro.utils.GlideEngine;
import com.obvatro.widget.tablayout.utils.UnreadMsgUtils;
import com.obvatro.widget.tablayout.widget.MsgView;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton;

import java.text.SimpleDateFormat;
import java.util.List;

public class InquiryAdapter extends BaseQuickAdapter<InquiryEntity.DataBean.ListBean, BaseViewHolder> {

    public InquiryAdapter(int layoutResId, List<InquiryEntity.DataBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, InquiryEntity.DataBean.ListBean item) {
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));
        QMUIRoundButton btnTime = helper.getView(R.id.btn_time);
        QMUIRadiusImageView ivAvatar = helper.getView(R.id.iv_avatar);
        TextView tvUserName = helper.getView(R.id.tv_user_name);
        TextView tvSex = helper.getView(R.id.tv_sex);
        TextView tvAge = helper.getView(R.id.tv_age);
        MsgView tvMsgView = helper.getView(R.id.tv_msg_view);
        TextView tvBuyTime = helper.getView(R.id.tv_buy_time);
        TextView tvStatus = helper.getView(R.id.tv_status);
        TextView tvDetail = helper.getView(R.id.tv_detail);

        // The entry times are in seconds. Multiplying by 1000L gives the milliseconds
        // SimpleDateFormat expects and makes the product a long, e.g. 1700000000 s becomes
        // 1700000000000 ms.
        long createTime = item.getCreateTime() * 1000L;
        long appointment_time = item.getAppointmentTime() * 1000L;
        int status = item.getStatus();
        int duration = item.getDuration();
        String type = item.getType();
        int hasDot = item.isHasDot();

        // Status picks the row layout. 0 and 1 share one branch with a booking action, 2 hides the
        // action and shows the detail text, and 3 shows the appointment time with an admit action.
        switch (status) {
            case 0:
            case 1:
                btnTime.setText("购买" + duration + "分钟" + "(" + item.getAmount() + "元)");
                tvBuyTime.setText("购买时间：" + format1(createTime));
                tvStatus.setVisibility(View.VISIBLE);
                tvDetail.setVisibility(View.GONE);
                tvStatus.setText("去预约");

                // Picture inquiries override the labels just set: the button shows the purchase
                // time, the second line shows the symptom description, and the action gets the
                // picture icon.
                if (TextUtils.equals(type, "picture")) {
                    btnTime.setText("购买时间：" + format1(createTime));
                    tvStatus.setText("接诊");
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_admission_pic, 0, 0);
                    tvBuyTime.setText("症状描述：" + item.getDesc());
                } else {
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_yuyue, 0, 0);
                }

                // The unread badge is updated only in this branch.
                showMsg(hasDot, tvMsgView);

                break;
            case 2:
                btnTime.setText("购买" + duration + "分钟" + "(" + item.getAmount() + "元)");
                tvBuyTime.setText("购买时间：" + format1(createTime));
                tvStatus.setVisibility(View.GONE);
                tvDetail.setVisibility(View.VISIBLE);
                break;
            case 3:
                // Status 3 shows the appointment time without a year, in the MM月dd日 HH:mm pattern.
                btnTime.setText(format(appointment_time) + "接诊");
                tvBuyTime.setText("购买时长：" + duration + "分钟");
                tvStatus.setVisibility(View.VISIBLE);
                tvDetail.setVisibility(View.GONE);
                tvStatus.setText("接诊");
                // Voice and video each get their own icon; any other type leaves the icon as it
                // was.
                if (TextUtils.equals(type, "voice")) {
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_admission_phone, 0, 0);
                } else if (TextUtils.equals(type, "video")) {
                    tvStatus.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.icon_admission_video, 0, 0);
                }
                break;
        }


        String face_img = item.getFace_img();
        // The avatar is loaded only when a URL is present; otherwise the row's earlier load is
        // cleared and the default portrait shows.
        if (!TextUtils.isEmpty(face_img)) {
            GlideEngine.loadImageWithPlaceholder(ivAvatar, Uri.parse(face_img), R.drawable.morentouxiang);
        } else {
            Glide.with(ivAvatar.getContext()).clear(ivAvatar);
            ivAvatar.setImageResource(R.drawable.morentouxiang);
        }

        // Sex "1" shows the male label; any other value, including null, shows the female label.
        String sex = item.getSex();
        if (TextUtils.equals(sex, "1")) {
            tvSex.setText("男");
        } else {
            tvSex.setText("女");
        }

        // An empty or null age shows as 0 years.
        String age = item.getAge();
        if (!TextUtils.isEmpty(age)) {
            tvAge.setText(age + "岁");
        }else {
            tvAge.setText("0岁");
        }

        String alias = item.getAlias();
        if (!TextUtils.isEmpty(alias)) {
            tvUserName.setText(alias);
        } else {
            tvUserName.setText("");
        }
    }

    /**
     * A new formatter is built on each call. It uses the device's default time zone and locale.
     */
    private String format(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        return simpleDateFormat.format(time);
    }

    private String format1(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(time);
    }

    /**
     * A null view is ignored. A count of zero or below hides the badge but keeps its space, and a
     * positive count is handed to UnreadMsgUtils.show.
     */
    private void showMsg(int count, MsgView rtv) {
        if (rtv == null) {
            return;
        }
        if (count <= 0) {
            rtv.setVisibility(View.INVISIBLE);
        } else {
            UnreadMsgUtils.show(rtv, count);
        }
    }

}
