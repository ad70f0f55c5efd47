/*
 * Builds a single-image PictureSelector request from a camera or gallery source and launches it,
 * so the result arrives in the caller's onActivityResult under the given or fixed request code.
 */
package com.obvatro.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;

/**
 * Opens the camera or the gallery through PictureSelector for one image. Compression is always
 * on, because the callers upload only LocalMedia.getCompressPath() of the result, which they
 * read with PictureSelector.obtainMultipleResult in onActivityResult.
 *
 * <p>The *_Activity variants answer the activity with PictureConfig.REQUEST_CAMERA (camera) or
 * PictureConfig.CHOOSE_REQUEST (gallery); the *_Fragment variants answer the fragment with the
 * request code it passes.
 */
public class PickerPhotoUtil {

    /** Images of at most this many KB are uploaded as they are. */
    private static final int MIN_COMPRESS_SIZE_KB = 100;

    /**
     * No instances; all entry points are static.
     */
    private PickerPhotoUtil() {
    }

    //拍照设置头像
    public static void takePhotoOfAvatar_Activity(Activity activity) {
        // The request code is fixed, so the activity must check for PictureConfig.REQUEST_CAMERA
        // in onActivityResult.
        single(PictureSelector.create(activity).openCamera(PictureMimeType.ofImage()))
                .forResult(PictureConfig.REQUEST_CAMERA);
    }

    //相册选择头像
    public static void pickPhotoOfAvatar_Activity(Activity activity) {
        // The request code is fixed; the activity must check for PictureConfig.CHOOSE_REQUEST.
        single(PictureSelector.create(activity).openGallery(PictureMimeType.ofImage()))
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    public static void takePhotoOfAvatar_Fragment(Fragment fragment, int requestCode) {
        single(PictureSelector.create(fragment).openCamera(PictureMimeType.ofImage()))
                .forResult(requestCode);
    }

    public static void pickPhotoOfAvatar_Fragment(Fragment fragment, int requestCode) {
        single(PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage()))
                .forResult(requestCode);
    }

    //拍照上传证件照片
    public static void takePhotoOfPic_Fragment(Fragment fragment, int requestCode) {
        // Builds the same request as takePhotoOfAvatar_Fragment.
        single(PictureSelector.create(fragment).openCamera(PictureMimeType.ofImage()))
                .forResult(requestCode);
    }

    //相册选择证件照片
    public static void pickPhotoOfPic_Fragment(Fragment fragment, int requestCode) {
        // Builds the same request as pickPhotoOfAvatar_Fragment.
        single(PictureSelector.create(fragment).openGallery(PictureMimeType.ofImage()))
                .forResult(requestCode);
    }

    /**
     * Applied between choosing the source and forResult: single-selection mode capped at one item,
     * so the result list holds at most one LocalMedia, plus compression with the size floor.
     */
    private static PictureSelectionModel single(PictureSelectionModel model) {
        return model.selectionMode(PictureConfig.SINGLE)
                .maxSelectNum(1)
                .compress(true)
                .minimumCompressSize(MIN_COMPRESS_SIZE_KB);
    }
}
