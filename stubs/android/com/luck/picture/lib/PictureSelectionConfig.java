// Stand-in for PictureSelector 2.x (its selection config): a small replacement written for this
// project.
package com.luck.picture.lib;

import android.content.Context;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * The options of one picker request. The options of the request last started are kept, so the
 * result Intent can later be read with them (for example, whether to compress).
 */
final class PictureSelectionConfig {

    private static PictureSelectionConfig sCurrent = new PictureSelectionConfig();
    private static Context sAppContext;

    int mimeType = PictureMimeType.ofImage();
    boolean camera;
    int selectionMode = PictureConfig.MULTIPLE;
    int maxSelectNum = 9;
    boolean compress;
    int minimumCompressSizeKb;

    static synchronized PictureSelectionConfig getCurrent() {
        return sCurrent;
    }

    static synchronized void setCurrent(PictureSelectionConfig config) {
        sCurrent = config;
    }

    static synchronized Context getAppContext() {
        return sAppContext;
    }

    static synchronized void setAppContext(Context context) {
        if (context != null) {
            sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    PictureSelectionConfig copy() {
        PictureSelectionConfig copy = new PictureSelectionConfig();
        copy.mimeType = mimeType;
        copy.camera = camera;
        copy.selectionMode = selectionMode;
        copy.maxSelectNum = maxSelectNum;
        copy.compress = compress;
        copy.minimumCompressSizeKb = minimumCompressSizeKb;
        return copy;
    }
}
