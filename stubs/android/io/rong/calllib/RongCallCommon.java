// Plain stand-in for the RongCloud CallLib constants, written for this project (no SDK code, no calls).
package io.rong.calllib;

/** Enums used by the call callbacks. */
public class RongCallCommon {

    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallDisconnectedReason {
        CANCEL, REJECT, HANGUP, BUSY_LINE, NO_RESPONSE, ENGINE_UNSUPPORTED, NETWORK_ERROR,
        REMOTE_CANCEL, REMOTE_REJECT, REMOTE_HANGUP, REMOTE_BUSY_LINE, REMOTE_NO_RESPONSE, REMOTE_NETWORK_ERROR,
        HANGUP_BY_OTHER_DEVICE
    }

    public enum CallErrorCode {
        ENGINE_NOT_FOUND, NETWORK_UNAVAILABLE, NOT_CONNECTED, UNKNOWN
    }
}
