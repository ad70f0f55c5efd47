/*
 * Builds the whole multipart body in memory on every getBody call and hands the raw response to
 * the listener. getBody writes each text field, then each file, as a part opened by the boundary,
 * and ends with the closing delimiter. getBodyContentType announces the same boundary.
 * parseNetworkResponse passes the response through with its cache headers, and deliverResponse
 * forwards it.
 */
package com.obvatro.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A Volley request whose body is multipart/form-data: the text fields of {@link #getParams()}
 * followed by the files of {@link #getByteData()}. Fields whose value is null are left out.
 * The listener gets the raw NetworkResponse; callers read {@code response.data}.
 */
public class VolleyMultipartRequest extends Request<NetworkResponse> {

    private static final String LINE_END = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Fixed from the clock once per request, so getBodyContentType and getBody always use the same
     * boundary.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> mListener;

    public VolleyMultipartRequest(int method, String url,
                                  Response.Listener<NetworkResponse> listener,
                                  Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    /** The files to send, by field name. None by default. */
    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        // Returning null makes getBody write no file parts.
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // getParams is Volley's hook; it returns null unless a subclass overrides it.
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // An entry with a null key or value is skipped rather than written as an empty
                    // part.
                    if (entry.getKey() == null || entry.getValue() == null) continue;
                    // For example, a field a=1 becomes "--boundary", then the Content-Disposition
                    // line with name="a", the text/plain line, a blank line, then "1", each ending
                    // in CRLF.
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
                    write(bos, "Content-Type: text/plain; charset=UTF-8" + LINE_END);
                    write(bos, LINE_END);
                    write(bos, entry.getValue());
                    write(bos, LINE_END);
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    DataPart part = entry.getValue();
                    // A file part is skipped when the key, the part or its content is null. File
                    // names go into the header as they are.
                    if (entry.getKey() == null || part == null || part.getContent() == null) continue;
                    write(bos, TWO_HYPHENS + boundary + LINE_END);
                    write(bos, "Content-Disposition: form-data; name=\"" + entry.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"" + LINE_END);
                    write(bos, "Content-Type: " + part.getType() + LINE_END);
                    write(bos, LINE_END);
                    // The file bytes are copied unchanged, with no encoding.
                    bos.write(part.getContent());
                    write(bos, LINE_END);
                }
            }
            // The closing delimiter "--boundary--" ends the body, even when no part was written.
            write(bos, TWO_HYPHENS + boundary + TWO_HYPHENS + LINE_END);
        } catch (IOException e) {
            // Volley lets getBody throw only AuthFailureError, so a write failure is wrapped in
            // one.
            throw new AuthFailureError("multipart body: " + e.getMessage());
        }
        return bos.toByteArray();
    }

    private static void write(ByteArrayOutputStream bos, String s) throws IOException {
        bos.write(s.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        try {
            // The cache entry is built from the response headers; any exception there becomes a
            // ParseError instead.
            return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        // With a null listener, the response is dropped.
        if (mListener != null) {
            mListener.onResponse(response);
        }
    }

    /** One file of the body: its name, its bytes and its MIME type (from the name's ending). */
    public static class DataPart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public DataPart(String name, byte[] data) {
            this.fileName = name;
            this.content = data;
            // The type comes from the lower-cased end of the name. For example, "Photo.JPEG" gives
            // image/jpeg, while "scan.pdf" or a null name gives application/octet-stream.
            String lower = name == null ? "" : name.toLowerCase();
            if (lower.endsWith(".png")) {
                type = "image/png";
            } else if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
                type = "image/jpeg";
            } else {
                type = "application/octet-stream";
            }
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
