// Stand-in for Banner 1.x (com.youth.banner.loader.ImageLoader): a small replacement written for
// this project.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/** Creates the image view of a banner page and loads one image into it. */
public abstract class ImageLoader {

    /** Loads the image given by path (whatever the banner's image list holds) into the view. */
    public abstract void displayImage(Context context, Object path, ImageView imageView);

    /** The view for one page; a plain ImageView unless overridden. */
    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
