// Plain stand-in for the RongCloud IMLib callback holder, written for this project (no server, no SDK code).
package io.rong.imlib;

import io.rong.imlib.model.Message;

/** Holder for callback interfaces used by the send calls. */
public interface IRongCallback {

    /** Callback of RongIM.sendMessage: onAttached once stored, then onSuccess or onError. */
    interface ISendMessageCallback {
        void onAttached(Message message);

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }
}
