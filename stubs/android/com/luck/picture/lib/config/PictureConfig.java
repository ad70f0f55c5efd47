// Stand-in for PictureSelector 2.x (PictureConfig): a small replacement written for this project.
package com.luck.picture.lib.config;

/** Request codes, selection modes and result extra used by the picture selector. */
public final class PictureConfig {

    /** Request code for picking from the gallery. */
    public static final int CHOOSE_REQUEST = 188;
    /** Request code for taking a photo. */
    public static final int REQUEST_CAMERA = 909;

    /** One picture at most. */
    public static final int SINGLE = 1;
    /** Several pictures. */
    public static final int MULTIPLE = 2;

    /**
     * Optional result extra: an ArrayList of LocalMedia (Serializable). When present it is used
     * as the selection instead of the Intent's Uris.
     */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_media";

    private PictureConfig() {
    }
}
