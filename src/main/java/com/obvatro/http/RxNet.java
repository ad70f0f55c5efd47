/*
 * Runs Api Observables through one pipeline: subscribe on the IO scheduler, deliver on the Android
 * main thread, and turn each BaseResponse into a callback. A code of 0 counts as success. Any
 * other code goes to onFailure with the server's desc, and transport or parse errors go to
 * onFailure with code -1. Each method returns the Disposable, which callers can register with
 * RxDisposeManager.
 */
package com.obvatro.http;

import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;

//网络工具类
public class RxNet {

    /**
     * @param observable : 上游
     * @param back       : 回调
     * @param <T>        :
     */
    public static <T> Disposable request(Observable<BaseResponse<T>> observable, RxNetCallBack<T> back) {
        // Network work runs on IO threads while callbacks arrive on the main thread, so callbacks
        // may update UI; disposing the returned Disposable stops delivery.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    // ExceptionHandle turns the throwable into the text passed as errorString.
                    back.onFailure(-1, ExceptionHandle.handleException(throwable));
                    return null;
                })
                .subscribe(response -> {
                    if (response.getCode() == 0)
                        back.onSuccess(response.getData());
                    else
                        back.onFailure(response.getCode(), response.getDesc());
                }, error -> {
                    Log.e("请求错误:", Objects.requireNonNull(error.getMessage()));
                });

    }

    /**
     * @param observable : 上游
     * @param back       : 回调
     */
    public static Disposable requestWithoutBody(Observable<BaseResponse> observable, RxNetCallBack<String> back) {
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    back.onFailure(-1, ExceptionHandle.handleException(throwable));
                    return null;
                })
                .subscribe(response -> {
                    // On success the code itself is passed as text, so the callback always gets
                    // "0" here and never response data.
                    if (response.getCode() == 0)
                        back.onSuccess("" + response.getCode());
                    else
                        back.onFailure(response.getCode(), response.getDesc());
                }, error -> {
                    Log.e("请求错误:", error.getMessage());
                });

    }

    /**
     * @param observable : 上游
     * @param back       : 回调
     * @param <T>        :
     */
    public static <T> Disposable requestForCode(Observable<BaseResponse<T>> observable, RxNetCallBackForCode<T> back) {
        // Uses the same pipeline as request; only the callback type differs.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> {
                    back.onFailure(-1, ExceptionHandle.handleException(throwable));
                    return null;
                })
                .subscribe(response -> {
                    if (response.getCode() == 0)
                        back.onSuccess(response.getData());
                    else
                        back.onFailure(response.getCode(), response.getDesc());
                }, error -> {
                    Log.e("请求错误:", error.getMessage());
                });

    }



}
