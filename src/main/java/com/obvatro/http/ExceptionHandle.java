/*
 * Maps a Throwable to a short user message by checking its class in order. HTTP status errors
 * include the code; timeouts, connection or host failures, and JSON parse errors each get a fixed
 * text; anything else gets the generic text.
 */
package com.obvatro.http;

import com.google.gson.JsonParseException;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * Turns a failed request into the text the user is shown.
 */
public class ExceptionHandle {

    public static String handleException(Throwable e) {
        if (e instanceof HttpException) {
            // For example, a 404 reply gives 网络错误(404).
            return "网络错误(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            return "连接超时";
        } else if (e instanceof ConnectException || e instanceof UnknownHostException) {
            return "连接失败";
        } else if (e instanceof JsonParseException || e instanceof JSONException) {
            return "解析错误";
        }
        return "未知错误";
    }
}
