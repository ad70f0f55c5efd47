// Stand-in for PictureSelector 2.x (reading the picker result and compressing): a small
// replacement written for this project.
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Intent returned by the system gallery or camera into LocalMedia entries, and makes
 * the compressed copies when the request asked for compression.
 */
final class PictureResultReader {

    /** Longest side of a compressed image, in pixels. */
    private static final int MAX_SIDE = 1280;
    private static final int START_QUALITY = 60;
    private static final int MIN_QUALITY = 30;

    private static int sFileCounter;

    private PictureResultReader() {
    }

    /**
     * Reads, in this order: a LocalMedia list under PictureConfig.EXTRA_RESULT_SELECTION; the
     * Uris of the ClipData (multiple selection); the data Uri; a camera thumbnail Bitmap under
     * the "data" extra. content: Uris are copied to a local file, file: Uris are used as they are.
     */
    static List<LocalMedia> read(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        PictureSelectionConfig config = PictureSelectionConfig.getCurrent();
        Context context = PictureSelectionConfig.getAppContext();

        Serializable extra = data.getSerializableExtra(PictureConfig.EXTRA_RESULT_SELECTION);
        if (extra instanceof List) {
            for (Object item : (List<?>) extra) {
                if (item instanceof LocalMedia) {
                    result.add((LocalMedia) item);
                }
            }
        } else {
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    Uri uri = clipData.getItemAt(i).getUri();
                    if (uri != null) {
                        uris.add(uri);
                    }
                }
            }
            if (uris.isEmpty() && data.getData() != null) {
                uris.add(data.getData());
            }
            for (Uri uri : uris) {
                LocalMedia media = new LocalMedia();
                media.setMimeType(config.mimeType);
                media.setPath(toLocalPath(context, uri));
                result.add(media);
            }
            if (result.isEmpty()) {
                Parcelable thumbnail = data.getParcelableExtra("data");
                if (thumbnail instanceof Bitmap) {
                    String path = saveBitmap(context, (Bitmap) thumbnail, "IMG_");
                    if (path != null) {
                        LocalMedia media = new LocalMedia();
                        media.setMimeType(config.mimeType);
                        media.setPath(path);
                        result.add(media);
                    }
                }
            }
        }

        // Compression runs on the calling thread while the result is read, whereas PictureSelector
        // compresses inside its own picker before handing the result back.
        if (config.compress) {
            for (LocalMedia media : result) {
                if (TextUtils.isEmpty(media.getCompressPath())) {
                    compress(context, media, config.minimumCompressSizeKb);
                }
            }
        }
        return result;
    }

    private static String toLocalPath(Context context, Uri uri) {
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme) && context != null) {
            ContentResolver resolver = context.getContentResolver();
            String extension = null;
            String type = resolver.getType(uri);
            if (type != null) {
                extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
            }
            File target = newFile(context, "IMG_", extension == null ? "jpg" : extension);
            InputStream in = null;
            OutputStream out = null;
            try {
                in = resolver.openInputStream(uri);
                if (in != null) {
                    out = new FileOutputStream(target);
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    out.flush();
                    return target.getAbsolutePath();
                }
            } catch (IOException | SecurityException e) {
                // Falls back to the Uri text below.
            } finally {
                closeQuietly(in);
                closeQuietly(out);
            }
            target.delete();
        }
        return uri.toString();
    }

    private static void compress(Context context, LocalMedia media, int minimumSizeKb) {
        String path = media.getPath();
        if (path == null) {
            return;
        }
        File source = new File(path);
        if (!source.isFile()) {
            return;
        }
        if (minimumSizeKb > 0 && source.length() <= minimumSizeKb * 1024L) {
            media.setCompressed(true);
            media.setCompressPath(path);
            return;
        }
        String compressed = compressToJpeg(context, source);
        if (compressed != null) {
            media.setCompressed(true);
            media.setCompressPath(compressed);
        }
    }

    /**
     * Decodes the image scaled down to at most MAX_SIDE pixels and writes it as a JPEG. While the
     * copy is not smaller than the source, it retries with a lower quality and then a smaller
     * scale. Returns null when the file is not a decodable image.
     */
    private static String compressToJpeg(Context context, File source) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int longest = Math.max(bounds.outWidth, bounds.outHeight);
        int sampleSize = 1;
        while (longest / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        int quality = START_QUALITY;
        File target = newFile(context, "CMP_", "jpg");
        boolean written = false;
        while (true) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                break;
            }
            written = writeJpeg(bitmap, target, quality);
            bitmap.recycle();
            if (!written || target.length() < source.length()) {
                break;
            }
            if (quality > MIN_QUALITY) {
                quality -= 15;
            } else if (longest / (sampleSize * 2) >= 16) {
                sampleSize *= 2;
            } else {
                break;
            }
        }
        if (!written) {
            target.delete();
            return null;
        }
        return target.getAbsolutePath();
    }

    private static String saveBitmap(Context context, Bitmap bitmap, String prefix) {
        File target = newFile(context, prefix, "jpg");
        if (writeJpeg(bitmap, target, 90)) {
            return target.getAbsolutePath();
        }
        target.delete();
        return null;
    }

    private static boolean writeJpeg(Bitmap bitmap, File target, int quality) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            return ok;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    private static synchronized File newFile(Context context, String prefix, String extension) {
        File dir = context != null
                ? new File(context.getCacheDir(), "picture_selector")
                : new File(System.getProperty("java.io.tmpdir"), "picture_selector");
        dir.mkdirs();
        sFileCounter++;
        return new File(dir, prefix + System.currentTimeMillis() + "_" + sFileCounter + "." + extension);
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // Nothing left to do.
            }
        }
    }
}
