/*
 * Keeps RxJava Disposables under caller-chosen tags in one process-wide map, so a request can be
 * cancelled later by its tag. add stores an entry, and remove and removeAll only forget entries.
 * cancel and cancelAll dispose each subscription before forgetting it.
 */
package com.obvatro.http;

import android.util.ArrayMap;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

//Rxjava2-retrofit2 订阅管理类
public class RxDisposeManager {
    private static volatile RxDisposeManager sInstance = null;
    private ArrayMap<Object, Disposable> maps;

    public static RxDisposeManager get() {
        if (sInstance == null) {
            synchronized (RxDisposeManager.class) {
                if (null == sInstance) {
                    sInstance = new RxDisposeManager();
                }
            }
        }
        return sInstance;
    }

    private RxDisposeManager() {
        maps = new ArrayMap<>();
    }

    //添加到集合中
    public void add(Object tag, Disposable disposable) {
        // A second disposable put under an existing tag replaces the first, which is then no
        // longer tracked here.
        maps.put(tag, disposable);
    }

    //根据tag删除单个
    public void remove(Object tag) {
        if (maps.isEmpty()) {
            return;
        }
        // Drops the entry without disposing it, so its subscription keeps running.
        maps.remove(tag);
    }

    //删除全部
    public void removeAll() {
        if (maps.isEmpty()) {
            return;
        }
        maps.clear();
    }

    //根据tag取消单个
    public void cancel(Object tag) {
        if (maps.isEmpty()) {
            return;
        }
        if (null == maps.get(tag)) {
            return;
        }
        // Skips dispose when the subscription is already disposed, but the entry is removed either
        // way.
        if (!maps.get(tag).isDisposed()) {
            maps.get(tag).dispose();
        }
        maps.remove(tag);
    }

    public void cancelAll() {
        if (maps.isEmpty()) {
            return;
        }
        //cancel会从集合中移除元素，先复制一份key再遍历
        List<Object> keys = new ArrayList<>(maps.keySet());
        for (Object apiKey : keys) {
            cancel(apiKey);
        }
    }
}
