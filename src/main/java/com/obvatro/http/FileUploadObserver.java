/*
 * Maps RxJava observer callbacks onto upload success, failure and percentage-progress hooks;
 * completion does nothing.
 */
package com.obvatro.http;

import io.reactivex.observers.DefaultObserver;

public abstract class FileUploadObserver<T> extends DefaultObserver<T> {

    @Override
    public void onNext(T t) {
        onUploadSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onUploadFail(e);
    }

    @Override
    public void onComplete() {

    }

    public abstract void onProgress(int progress);
    public abstract void onUploadSuccess(T t);
    public abstract void onUploadFail(Throwable e);

    public void onProgressChange(long bytesWritten, long contentLength){
        // Multiplies before dividing to keep precision: 512 of 2048 bytes gives 51200 / 2048 = 25.
        // contentLength must be non-zero, or the long division throws.
        onProgress((int) ((bytesWritten * 100) / contentLength));
    }

}
