/*
 * Binds a service row in a quick adapter as a rounded card whose title, description and icon are
 * chosen by the item's type string. Picture, voice and video rows use 问诊 wording when
 * Utils.isMultiSited returns true for the adapter context, and 健康服务 wording otherwise. The
 * activity type uses fixed text that ignores that check.
 */
package com.obvatro.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.ServiceEntity;
import com.obvatro.utils.Utils;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class ServiceAdapter extends BaseQuickAdapter<ServiceEntity.DataBean, BaseViewHolder> {

    public ServiceAdapter(int layoutResId, List<ServiceEntity.DataBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ServiceEntity.DataBean item) {
        QMUIRelativeLayout rootView = helper.getView(R.id.root_view);
        AsyncImageView ivPic = helper.getView(R.id.iv_pic);
        TextView tvServiceName = helper.getView(R.id.tv_service_name);
        TextView tvServiceDes = helper.getView(R.id.tv_service_des);

        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));
        // Types are matched exactly. A type not listed here sets no text or icon, so the row shows
        // what its view held last.
        switch (item.getType()) {
            case "picture":
                // mContext is the context held by the quick adapter base, and the check is
                // repeated in each case.
                if (Utils.isMultiSited(mContext)) {
                    tvServiceName.setText("图文问诊");
                    tvServiceDes.setText("设置图文问诊服务");
                } else {
                    tvServiceName.setText("图文健康服务");
                    tvServiceDes.setText("设置图文健康服务");
                }
                ivPic.setImageResource(R.drawable.icon_service_pic);
                break;
            case "voice":
                if (Utils.isMultiSited(mContext)) {
                    tvServiceName.setText("电话问诊");
                    tvServiceDes.setText("设置电话问诊服务");
                } else {
                    tvServiceName.setText("电话健康服务");
                    tvServiceDes.setText("设置电话健康服务");
                }
                ivPic.setImageResource(R.drawable.icon_service_voice);
                break;
            case "video":
                if (Utils.isMultiSited(mContext)) {
                    tvServiceName.setText("视频问诊");
                    tvServiceDes.setText("设置视频问诊服务");
                } else {
                    tvServiceName.setText("视频健康服务");
                    tvServiceDes.setText("设置视频健康服务");
                }
                ivPic.setImageResource(R.drawable.icon_service_video);
                break;
            case "activity":
                // This case clears the description instead of leaving it, so a recycled row's
                // earlier description doesn't remain.
                tvServiceName.setText("赠送设置");
                tvServiceDes.setText("");
                ivPic.setImageResource(R.drawable.icon_service_activity);
                break;
        }
    }
}
