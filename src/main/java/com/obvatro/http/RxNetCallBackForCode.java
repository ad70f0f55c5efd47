/*
 * Has the same two methods as RxNetCallBack; RxNet.requestForCode delivers through this type.
 */
package com.obvatro.http;

//网络回调 接口
public interface RxNetCallBackForCode<T> {
    void onSuccess(T t);//成功回调

    void onFailure(int code, String errorString);//失败回调
}
