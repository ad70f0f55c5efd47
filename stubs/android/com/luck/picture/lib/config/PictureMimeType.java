// Stand-in for PictureSelector 2.x (PictureMimeType): a small replacement written for this project.
package com.luck.picture.lib.config;

/** Media kinds the selector can open. */
public final class PictureMimeType {

    private static final int TYPE_IMAGE = 1;

    private PictureMimeType() {
    }

    /** Images only. */
    public static int ofImage() {
        return TYPE_IMAGE;
    }
}
