// Stand-in for PictureSelector 2.x (PictureSelectionModel): a small replacement written for this
// project.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * The options of a gallery or camera request. {@link #forResult} hands the request to the
 * system: the gallery opens with Intent.ACTION_PICK on the image store, the camera with
 * MediaStore.ACTION_IMAGE_CAPTURE. The result comes back to onActivityResult with the request
 * code and is read with PictureSelector.obtainMultipleResult.
 *
 * <p>Only the options with a meaning for the system picker are offered: selectionMode /
 * maxSelectNum (multiple selection) and compress / minimumCompressSize.
 */
public class PictureSelectionModel {

    private final PictureSelector mSelector;
    private final PictureSelectionConfig mConfig = new PictureSelectionConfig();

    PictureSelectionModel(PictureSelector selector, int mimeType, boolean camera) {
        mSelector = selector;
        mConfig.mimeType = mimeType;
        mConfig.camera = camera;
    }

    /** PictureConfig.SINGLE or PictureConfig.MULTIPLE. */
    public PictureSelectionModel selectionMode(int selectionMode) {
        mConfig.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        // Only decides whether EXTRA_ALLOW_MULTIPLE is set, and nothing caps how many Uris are
        // read back, unlike PictureSelector, whose own grid stops the user at this count.
        mConfig.maxSelectNum = maxSelectNum;
        return this;
    }

    /**
     * With compression on, each picked image that is a readable local file gets a re-encoded,
     * smaller JPEG copy whose path is LocalMedia.getCompressPath.
     */
    public PictureSelectionModel compress(boolean compress) {
        mConfig.compress = compress;
        return this;
    }

    /** Images of at most this many KB are not re-encoded; their own path is the compress path. */
    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        mConfig.minimumCompressSizeKb = sizeKb;
        return this;
    }

    /** Starts the system gallery or camera for a result with the given request code. */
    public void forResult(int requestCode) {
        Activity activity = mSelector.getActivity();
        if (activity == null) {
            return;
        }
        PictureSelectionConfig.setCurrent(mConfig.copy());
        Intent intent;
        // The system camera or gallery opens here, where PictureSelector starts its own picker
        // activity.
        if (mConfig.camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            intent = new Intent(Intent.ACTION_PICK);
            String type = mConfig.mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*";
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            if (mConfig.selectionMode != PictureConfig.SINGLE && mConfig.maxSelectNum > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        Fragment fragment = mSelector.getFragment();
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
