/*
 * Contract for image loaders: full and thumbnail loads, static or GIF, sized by resize values,
 * with placeholders for thumbnails and a flag for animated GIF support.
 */
package com.obvatro.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadGifImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
    boolean supportAnimatedGif();
    void loadImage(Context context, int resizeX, int resizeY, ImageView imageView, Uri uri);
    void loadGifThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
