/*
 * Builds a view intent for a file, picks the uri scheme by platform level and the type by file
 * extension, then starts whichever app the system resolves.
 */
package com.obvatro.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Opens a local file in another app with ACTION_VIEW and the MIME type of its extension. From API
 * 24 the file goes out as a content:// uri of the app's FileProvider ("<package>.fileprovider").
 * Throws ActivityNotFoundException when no app takes the type.
 */
public class OpenFileUtils {

    public static void openFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the context may not be an activity, such as the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match a FileProvider declared in the manifest, and the file must
            // sit under one of its configured paths, or this throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, getMimeType(file.getName()));
        context.startActivity(intent);
    }

    /**
     * "report.PDF" gives "application/pdf"; an unknown or missing extension gives the wildcard type.
     */
    private static String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "*/*";
        }
        // Lower-cased because MimeTypeMap looks up lower-case extensions; "archive." gives an
        // empty extension, no type, and so the wildcard.
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
        return TextUtils.isEmpty(type) ? "*/*" : type;
    }
}
