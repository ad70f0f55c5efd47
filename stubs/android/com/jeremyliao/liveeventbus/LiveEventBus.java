// Stand-in for LiveEventBus 1.x (com.jeremyliao.liveeventbus): a small replacement written for
// this project.
package com.jeremyliao.liveeventbus;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * A process-wide event bus: one channel per key, each backed by a MutableLiveData.
 * <ul>
 * <li>post may be called on any thread; the value is delivered on the main thread;</li>
 * <li>observe binds the observer to a lifecycle like LiveData does, so it only receives events
 * while its owner is at least STARTED (it then gets the latest one it missed) and is removed when
 * the owner is destroyed;</li>
 * <li>observe is not sticky: events posted before the observer registered are not delivered.</li>
 * </ul>
 */
public final class LiveEventBus {

    private static final Map<String, Channel<Object>> CHANNELS = new HashMap<>();

    private LiveEventBus() {
    }

    /** The channel for the key. The type only fixes the generic type seen by the caller. */
    @SuppressWarnings("unchecked")
    public static synchronized <T> Observable<T> get(String key, Class<T> type) {
        Channel<Object> channel = CHANNELS.get(key);
        if (channel == null) {
            channel = new Channel<>();
            CHANNELS.put(key, channel);
        }
        return (Observable<T>) (Observable<?>) channel;
    }

    /** One event channel. */
    public interface Observable<T> {
        /** Sends the value to the channel's observers, on the main thread. */
        void post(T value);

        /** Receives later events while the owner is active; removed when it is destroyed. */
        void observe(LifecycleOwner owner, Observer<T> observer);
    }

    private static final class Channel<T> implements Observable<T> {
        private final MutableLiveData<T> mLiveData = new MutableLiveData<>();
        private final Handler mMainHandler = new Handler(Looper.getMainLooper());
        /** Number of values set so far; read and written on the main thread only. */
        private int mVersion;

        @Override
        public void post(final T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setValue(value);
            } else {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        setValue(value);
                    }
                });
            }
        }

        private void setValue(T value) {
            mVersion++;
            mLiveData.setValue(value);
        }

        @Override
        public void observe(LifecycleOwner owner, final Observer<T> observer) {
            final int startVersion = mVersion;
            mLiveData.observe(owner, new Observer<T>() {
                @Override
                public void onChanged(T value) {
                    // Skips the value that was already there when the observer registered.
                    if (mVersion > startVersion) {
                        observer.onChanged(value);
                    }
                }
            });
        }
    }
}
