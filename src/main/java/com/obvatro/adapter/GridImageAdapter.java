/*
 * Shows each picked LocalMedia in a QMUIRadiusImageView by loading its compressed file path
 * through GlideEngine.
 */
package com.obvatro.adapter;

import android.net.Uri;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.obvatro.R;
import com.obvatro.utils.GlideEngine;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;

import java.util.List;

public class GridImageAdapter extends BaseQuickAdapter<LocalMedia, BaseViewHolder> {

    public GridImageAdapter(int layoutResId, List<LocalMedia> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, LocalMedia item) {
        QMUIRadiusImageView ivImage = helper.getView(R.id.iv_image);

        String compressPath = item.getCompressPath();
        // Only the compressed path is used. An item with no compressed path starts no load, so the
        // view keeps whatever it showed before.
        if (!TextUtils.isEmpty(compressPath)){
            GlideEngine.loadImage(ivImage, Uri.parse(compressPath));
        }

    }
}
