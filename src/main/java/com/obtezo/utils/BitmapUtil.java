/*
 * Loads remote images into ImageViews through the xUtils image module, with a cropped style for
 * list thumbnails and a stretched style for large views.
 */
package com.obtezo.utils;

import android.widget.ImageView;

import com.obvatro.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BitmapUtil {
    /**
     * Shared across both methods and rebuilt on every call, so it always holds the options of the
     * most recent call.
     */
    private static ImageOptions imageOptions;

    static public void showListPic(ImageView iv, String url) {
        // Center crop fills the view without distortion, trimming overflow, which suits fixed-size
        // list cells.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)//居中裁剪
                .setLoadingDrawableId(R.drawable.loading)//加载中
                .setFailureDrawableId(R.drawable.loadingfail)//失败
                .build();
        x.image().bind(iv,url,imageOptions);
    }
    static public void showBigPic(ImageView iv,String url) {
        // FIT_XY stretches the image to the view's exact bounds and may distort its aspect ratio.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.FIT_XY)//拉伸
                .setLoadingDrawableId(R.drawable.app_loading0)//加载中
                .setFailureDrawableId(R.drawable.defalt_new)//失败
                .build();
        x.image().bind(iv,url,imageOptions);

    }

}
