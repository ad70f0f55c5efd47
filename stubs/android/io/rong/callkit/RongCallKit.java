// Plain stand-in for the RongCloud CallKit entry point, written for this project: it records call requests
// and starts nothing.
package io.rong.callkit;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/** Call entry point. startSingleCall only records the request (see getStartedCalls). */
public class RongCallKit {

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    /** Stand-in: one recorded startSingleCall. */
    public static final class StartedCall {
        public final String targetId;
        public final CallMediaType mediaType;

        StartedCall(String targetId, CallMediaType mediaType) {
            this.targetId = targetId;
            this.mediaType = mediaType;
        }
    }

    private static final List<StartedCall> sCalls = new ArrayList<>();

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        synchronized (sCalls) {
            sCalls.add(new StartedCall(targetId, mediaType));
        }
        Log.i("RongCallKit", "startSingleCall " + targetId + " " + mediaType + " (stand-in: no call)");
    }

    /** Stand-in: every startSingleCall so far, oldest first. */
    public static List<StartedCall> getStartedCalls() {
        synchronized (sCalls) {
            return new ArrayList<>(sCalls);
        }
    }

    /** Stand-in: forget recorded calls (done by RongIM.init). */
    public static void reset() {
        synchronized (sCalls) {
            sCalls.clear();
        }
    }
}
