/*
 * Adds logging to the call screen of the Rong call kit by overriding its call lifecycle callbacks.
 * Each override runs the base behavior first and then writes an error-level log line naming the
 * event, in most cases with the user id it concerns.
 */
package com.obvatro.controller;

import android.util.Log;
import android.view.SurfaceView;

import io.rong.callkit.BaseCallActivity;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;

public class MyCallActivity extends BaseCallActivity {
    /**
     * Tag shared by every log line here except the disconnect one.
     */
    private static final String TAG = MyCallActivity.class.getSimpleName();

    @Override
    public void onCallOutgoing(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallOutgoing(callSession, localVideo);
        Log.e(TAG, "onCallOutgoing");
    }

    @Override
    public void onCallConnected(RongCallSession callSession, SurfaceView localVideo) {
        super.onCallConnected(callSession, localVideo);
        Log.e(TAG, "onCallConnected");
    }

    @Override
    public void onCallDisconnected(RongCallSession callSession, RongCallCommon.CallDisconnectedReason reason) {
        super.onCallDisconnected(callSession, reason);
        // Uses its own literal tag rather than TAG and logs only the enum name of the disconnect
        // reason.
        Log.e("==onCallDisconnected==", "错误码："+reason.name());
    }

    @Override
    public void onRemoteUserRinging(String userId) {
        super.onRemoteUserRinging(userId);
        Log.e(TAG, "onRemoteUserRinging:"+userId);
    }


    @Override
    public void onRemoteUserJoined(String userId, RongCallCommon.CallMediaType mediaType, int userType, SurfaceView remoteVideo) {
        super.onRemoteUserJoined(userId, mediaType, userType, remoteVideo);
        Log.e(TAG, "onRemoteUserJoined:"+userId);
    }

    @Override
    public void onRemoteUserInvited(String userId, RongCallCommon.CallMediaType mediaType) {
        super.onRemoteUserInvited(userId, mediaType);
        Log.e(TAG, "onRemoteUserInvited:"+userId);
    }

    @Override
    public void onRemoteUserLeft(String userId, RongCallCommon.CallDisconnectedReason reason) {
        super.onRemoteUserLeft(userId, reason);
        Log.e(TAG, "onRemoteUserLeft:"+userId);
    }

    @Override
    public void onMediaTypeChanged(final String userId, RongCallCommon.CallMediaType mediaType, SurfaceView video) {
        super.onMediaTypeChanged(userId, mediaType, video);
        Log.e(TAG, "onMediaTypeChanged:"+userId);
    }

    @Override
    public void onError(RongCallCommon.CallErrorCode errorCode) {
        super.onError(errorCode);
        // Logs the error code through its string form under the shared tag.
        Log.e(TAG, "错误码："+errorCode);
    }

    @Override
    public void onRemoteCameraDisabled(String userId, boolean disabled) {
        super.onRemoteCameraDisabled(userId, disabled);
        Log.e(TAG, "onRemoteCameraDisabled:"+userId);
    }


}
