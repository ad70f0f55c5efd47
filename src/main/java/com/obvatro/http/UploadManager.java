/*
 * Builds one shared Retrofit Api proxy for the app's HTTP calls. getInstance creates an
 * UploadManager only once; its constructor wires Retrofit to the OkHttp client from initClient
 * with RxJava2 and Gson factories, and only the Api returned by getAppApi is kept.
 */
package com.obvatro.http;

import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class UploadManager {
    private static volatile Api INSTANCE = null;
    private Retrofit client = null;

    private UploadManager(){
        client=new Retrofit.Builder()
                .baseUrl("https://203.0.113.10:11000")
                .client(initClient())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }
    /**
     * The outer null check skips the lock once the proxy exists. The inner check stops two racing
     * threads from each building a client, and volatile makes the finished proxy visible to other
     * threads.
     */
    public static Api getInstance(){
        if(INSTANCE==null) {
            synchronized (UploadManager.class) {
                if (INSTANCE == null) INSTANCE = new UploadManager().getAppApi();
            }
        }
        return INSTANCE;
    }

    private Api getAppApi(){
        return client.create(Api.class);
    }

    private OkHttpClient initClient(){
        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        // Every request and response, bodies included, is written to the error log under this tag.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(message -> Log.e("HttpLoggingInterceptor:", message));
        interceptor.level(HttpLoggingInterceptor.Level.BODY);
        builder.addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(90, TimeUnit.SECONDS)
                .writeTimeout(90, TimeUnit.SECONDS);
        return builder.build();
    }
}
