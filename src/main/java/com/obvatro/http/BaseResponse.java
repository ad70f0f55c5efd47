/*
 * Exposes only getters. T is the type of the data payload, which each request chooses.
 */
package com.obvatro.http;

/**
 * The envelope of every answer of the JSON API: code 0 is success, desc says what went wrong.
 */
public class BaseResponse<T> {

    private int code;
    private String desc;
    private T data;

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public T getData() {
        return data;
    }
}
