/*
 * Small file helpers for the screens: one saves a bitmap into the cache folder, the other checks
 * whether a path exists.
 */
package com.obvatro.app;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files the screens write and look for.
 */
public class FileUtil {

    /**
     * Saves the bitmap as a JPEG under the app's cache and gives its path, or null when it could
     * not be written.
     */
    public static String saveFile(Context context, String name, Bitmap bitmap) {
        // A file with the same name is overwritten, so reusing a name replaces the earlier
        // picture.
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 of 100. The path is returned whatever compress reports; only an
            // IOException gives null.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static boolean isExist(String path) {
        // A null path counts as missing rather than throwing.
        return path != null && new File(path).exists();
    }
}
