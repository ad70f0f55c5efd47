/*
 * Creates the single Retrofit proxy for Api that the rest of the package calls through.
 * getInstance builds one ApiManager, which wires Retrofit to BASE_URL, an OkHttp client from
 * initClient, the RxJava2 call adapter and the Gson converter. Only the resulting proxy is cached.
 */
package com.obvatro.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    /**
     * Marked volatile so the double-checked lock in getInstance publishes a fully built proxy to
     * other threads.
     */
    private static volatile Api INSTANCE = null;
    private Retrofit client;


    private ApiManager() {
        // The RxJava2 adapter lets Api methods return Observable, and Gson turns JSON bodies into
        // the BaseResponse types.
        client = new Retrofit.Builder()
                .baseUrl(BaseConstant.Api.BASE_URL)
                .client(initClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static Api getInstance() {
        //双重检锁式  判断INSTANCE是否存在
        if (INSTANCE == null) {
            //锁代码块
            synchronized (ApiManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ApiManager().getAppApi();
                }
            }
        }
        return INSTANCE;
    }


    //获取接口
    private Api getAppApi() {
        return client.create(Api.class);
    }

    //初始化OKHttp
    private OkHttpClient initClient() {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> Log.e("HttpLoggingInterceptor:", message));
        //只记录请求行与状态，避免登录密码等请求体内容写入日志
        loggingInterceptor.level(HttpLoggingInterceptor.Level.BASIC);
        // All three timeouts are 5 seconds, so a slow upload or reply fails and reaches RxNet as
        // an error.
        client.connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor);

        return client.build();
    }
}
