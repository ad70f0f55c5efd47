/*
 * Adapts the banner library's ImageLoader so that banner pages load through GlideEngine into
 * rounded image views. createImageView supplies each page's view, and displayImage then fills it.
 */
package com.obvatro.tool;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.obvatro.utils.GlideEngine;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIRadiusImageView;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        // The path is cast to String, so banner data must be string URIs; any other type throws
        // ClassCastException.
        GlideEngine.loadImage(imageView, Uri.parse((String) path));
    }

    @Override
    public ImageView createImageView(Context context) {
        QMUIRadiusImageView itemImage = new QMUIRadiusImageView(context);
        itemImage.setCornerRadius(QMUIDisplayHelper.dpToPx(10));
        itemImage.setBorderWidth(0);
        itemImage.setSelectedBorderColor(Color.TRANSPARENT);
        return itemImage;
    }
}
