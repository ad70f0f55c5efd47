/* Back-end stand-in: one request as the endpoints read it (see Backend). */
package com.obvatro.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

public class Call {

    public final String method;
    public final String url;
    public final String host;
    public final String path;
    /** Query and form fields together. */
    public final Map<String, String> params = new LinkedHashMap<>();
    /** A JSON body, if the request had one. */
    public final JsonElement json;
    public final byte[] body;
    public final String contentType;

    Call(RecordedRequest request) {
        method = request.getMethod();
        String target = request.getRequestLine().split(" ")[1];
        String scheme = request.getTlsVersion() != null ? "https" : "http";
        url = target.startsWith("http") ? target : scheme + "://" + request.getHeader("Host") + target;
        HttpUrl parsed = HttpUrl.parse(url);
        host = parsed.host();
        path = parsed.encodedPath();
        for (String name : parsed.queryParameterNames()) {
            params.put(name, parsed.queryParameter(name));
        }
        body = request.getBody().readByteArray();
        contentType = String.valueOf(request.getHeader("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        JsonElement parsedJson = null;
        if (contentType.contains("json")) {
            parsedJson = JsonParser.parseString(text);
            if (parsedJson.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : parsedJson.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else if (contentType.contains("x-www-form-urlencoded")) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        } else if (contentType.contains("multipart/form-data")) {
            params.putAll(Multipart.fields(contentType, body));
        }
        json = parsedJson;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String get(String name) {
        return params.get(name);
    }

    public String get(String name, String otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }

    public int getInt(String name, int otherwise) {
        String value = params.get(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** The page of rows that the named page-number and page-size fields ask for (from 1). */
    public JsonArray page(JsonArray rows, String indexField, String sizeField, int defaultSize) {
        return Hospital.page(rows, getInt(indexField, 1), getInt(sizeField, defaultSize));
    }

    public JsonObject jsonObject() {
        return json != null && json.isJsonObject() ? json.getAsJsonObject() : new JsonObject();
    }
}
