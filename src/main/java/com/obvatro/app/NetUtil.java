/*
 * Builds a multipart/form-data body on an open stream through three calls made in order:
 * writeStringParams for text fields, writeFileParams for files, and paramsEnd, which writes the
 * closing delimiter and flushes. readString drains a whole response stream into UTF-8 text and
 * then closes it.
 */
package com.obvatro.app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Writes a multipart/form-data body by hand, with the boundary the callers name in their
 * Content-Type header, and reads the answer back as text.
 */
public class NetUtil {

    /**
     * The caller's Content-Type must name this exact boundary. Each part starts with "--" in front
     * of it, giving "----my_boundary--".
     */
    private static final String BOUNDARY = "--my_boundary--";
    private static final String LINE = "\r\n";

    public static void writeStringParams(Map<String, String> params, DataOutputStream out) throws IOException {
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Each part is the delimiter, a Content-Disposition line, a blank line, the value and
            // CRLF. Keys and values go in as they are, encoded as UTF-8.
            out.write(("--" + BOUNDARY + LINE
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + LINE + LINE
                    + e.getValue() + LINE).getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void writeFileParams(Map<String, File> params, DataOutputStream out) throws IOException {
        for (Map.Entry<String, File> e : params.entrySet()) {
            File file = e.getValue();
            out.write(("--" + BOUNDARY + LINE
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\"" + file.getName() + "\"" + LINE
                    + "Content-Type: application/octet-stream" + LINE + LINE).getBytes(StandardCharsets.UTF_8));
            // The file is copied in 8 KB chunks, so it never has to fit in memory;
            // try-with-resources closes it even when a read fails.
            try (InputStream in = new FileInputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // CRLF ends the file data before the next delimiter or the closing one.
            out.write(LINE.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void paramsEnd(DataOutputStream out) throws IOException {
        // The closing delimiter has "--" both before and after the boundary; without it the body
        // is unterminated.
        out.write(("--" + BOUNDARY + "--" + LINE).getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Closes the caller's stream once it has been read to the end; an exception thrown by read
        // leaves it open.
        in.close();
        // Decoded only after every byte has arrived, so a multibyte UTF-8 character split across
        // two reads stays whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
