/*
 * Starts Glide loads tied to the view's context, so they follow that context's lifecycle.
 */
package com.obvatro.utils;

import android.net.Uri;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide.
 */
public class GlideEngine {

    public static void loadImage(ImageView imageView, Uri uri) {
        Glide.with(imageView.getContext()).load(uri).into(imageView);
    }

    public static void loadImageWithPlaceholder(ImageView imageView, Uri uri, @DrawableRes int placeholder) {
        // One drawable serves both while the image loads and when the load fails.
        Glide.with(imageView.getContext()).load(uri)
                .apply(RequestOptions.placeholderOf(placeholder).error(placeholder))
                .into(imageView);
    }
}
