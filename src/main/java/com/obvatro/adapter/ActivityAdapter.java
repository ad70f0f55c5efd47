/*
 * Binds each ActivityEntity to a card row: it rounds the row's corners to 10 dp, shows the
 * entity's local drawable and sets its title. The quick adapter calls convert once for every row
 * it binds, new or recycled.
 */
package com.obvatro.adapter;

import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obvatro.R;
import com.obvatro.entity.ActivityEntity;
import com.qmuiteam.qmui.layout.QMUIRelativeLayout;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import io.rong.imkit.widget.AsyncImageView;

import java.util.List;

public class ActivityAdapter extends BaseQuickAdapter<ActivityEntity, BaseViewHolder> {

    public ActivityAdapter(@LayoutRes int layoutResId, @Nullable List<ActivityEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ActivityEntity item) {
        QMUIRelativeLayout rootView = helper.getView(R.id.root_view);
        AsyncImageView imageView = helper.getView(R.id.iv_pic);
        TextView tvServiceName = helper.getView(R.id.tv_service_name);

        // The radius is in pixels, so 10 dp is converted for the screen density on each bind.
        rootView.setRadius(QMUIDisplayHelper.dpToPx(10));

        // getResId is a drawable resource id, so the image comes from the app's resources, not
        // from a URL.
        imageView.setImageResource(item.getResId());
        tvServiceName.setText(item.getTitle());
    }
}
