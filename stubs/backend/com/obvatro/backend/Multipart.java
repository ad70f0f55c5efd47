/* Back-end stand-in: reads the text fields and files of a multipart/form-data body (see Backend). */
package com.obvatro.backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Splits the body at "--boundary" delimiters up to the closing one, mapping part names to text or
 * "filename:size"; unlike the multipart standard, it does not require a line break before a
 * delimiter.
 */
class Multipart {

    /** Text fields by name; a file field gives its file name and size as "name:size". */
    static Map<String, String> fields(String contentType, byte[] body) {
        Map<String, String> out = new LinkedHashMap<>();
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.UTF_8);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            byte[] part = Arrays.copyOfRange(body, start, next);
            int headersEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), 0);
            if (headersEnd >= 0) {
                String headers = new String(part, 0, headersEnd, StandardCharsets.UTF_8);
                int contentEnd = part.length - 2 >= headersEnd + 4 ? part.length - 2 : part.length;
                byte[] content = Arrays.copyOfRange(part, headersEnd + 4, contentEnd);
                String name = attribute(headers, "name");
                String file = attribute(headers, "filename");
                if (name != null) {
                    out.put(name, file != null ? file + ":" + content.length : new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
        return out;
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf("; " + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 4;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
