/*
 * An OkHttp interceptor that passes each request on to the next stage unchanged and returns that
 * stage's response, adding no headers.
 */
package com.obvatro.http;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 拦截器 不添加token 直接放行请求
 */
public class TokenHeaderInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        return chain.proceed(request);
    }
}
