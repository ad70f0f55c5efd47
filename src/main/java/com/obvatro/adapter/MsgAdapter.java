/*
 * Renders message entries as rounded cards with a title, time, content, an unread dot and a logo
 * picked by message type. convert fills each view from its entry and converts the seconds
 * timestamp to milliseconds for format. It registers the check button as a child click, which the
 * hosting screen handles.
 */
package com.obvatro.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.MsgEntity;
import com.qmuiteam.qmui.layout.QMUILinearLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.text.SimpleDateFormat;
import java.util.List;

public class MsgAdapter extends BaseQuickAdapter<MsgEntity.DataBean.ListBean, BaseViewHolder> {
    public MsgAdapter(int layoutResId, List<MsgEntity.DataBean.ListBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MsgEntity.DataBean.ListBean item) {
        QMUILinearLayout rootView = helper.getView(R.id.root_view);
        rootView.setRadius(QMUIDisplayHelper.dpToPx(12));
        TextView tvTitle = helper.getView(R.id.tv_title);
        TextView tvTime = helper.getView(R.id.tv_time);
        TextView tvContent = helper.getView(R.id.tv_content);
        QMUIRadiusImageView ivIsRead = helper.getView(R.id.iv_is_read);
        ImageView ivLogo = helper.getView(R.id.iv_logo);

        String title = item.getTitle();
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }

        // The seconds are scaled to milliseconds, e.g. 1700000000 becomes 1700000000000. A zero
        // timestamp leaves the time text unset.
        long createTime = item.getCreateTime() * 1000L;
        if (createTime != 0) {
            tvTime.setText(format(createTime));
        }

        String content = item.getContent();
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }


        // Read entries hide the dot with INVISIBLE, so the row keeps its layout width.
        if (item.isReadFlag()) {
            ivIsRead.setVisibility(View.INVISIBLE);
        } else {
            ivIsRead.setVisibility(View.VISIBLE);
        }

        // type must be non-null, since a switch on a String calls its hashCode. A type not listed
        // leaves the logo unchanged.
        String type = item.getType();
        switch (type) {
            case "system":
                ivLogo.setImageResource(R.drawable.icon_system_logo);
                break;
            case "pay":
                ivLogo.setImageResource(R.drawable.icon_medical_logo);
                break;
            case "picture":
                ivLogo.setImageResource(R.drawable.icon_pic_small);
                break;
            case "voice":
                ivLogo.setImageResource(R.drawable.icon_voice_small);
                break;
            case "video":
                ivLogo.setImageResource(R.drawable.icon_video_small);
                break;
            case "check":
                ivLogo.setImageResource(R.drawable.icon_check_small);
                break;
        }

        // Clicks on this button go to the item child click listener with the row position.
        helper.addOnClickListener(R.id.btn_check);
    }

    /**
     * Builds a formatter on each call, using the device's default time zone and locale.
     */
    private String format(long time) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return simpleDateFormat.format(time);
    }
}
