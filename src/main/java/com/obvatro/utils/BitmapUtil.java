/*
 * Loads images into ImageViews through xUtils, either as center-cropped list pictures or as
 * stretched full views, each with its own loading and failure drawables.
 */
package com.obvatro.utils;

import android.widget.ImageView;

import com.obvatro.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class BitmapUtil {

    /**
     * Shared by both methods and rebuilt on every call, so it only ever holds the options of the
     * latest request.
     */
    private static ImageOptions imageOptions = null;

    public static void showListPic(ImageView imageView, String picpath){
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.CENTER_CROP).setLoadingDrawableId(R.drawable.loading).setFailureDrawableId(R.drawable.loadingfail).build();
        x.image().bind(imageView, picpath, imageOptions);
    }

    public static void showBigPic(ImageView imageView,String picpath){
        imageOptions = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_XY).setLoadingDrawableId(R.drawable.app_loading0).setFailureDrawableId(R.drawable.defalt_new).build();
        x.image().bind(imageView, picpath, imageOptions);
    }
}
