/*
 * Handles push callbacks from the io.rong push library. Arrivals and clicks are only logged and
 * always return false. The token callback passes through to the base class first, then sets
 * needUpdate on one vendor result code.
 */
package com.obvatro.push;

import android.content.Context;
import android.util.Log;

import io.rong.push.PushType;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/**
 * 响应第三方厂商推送消息的接收器
 */
public class CustomPushMessageReceiver extends PushMessageReceiver {
    /**
     * Static and only ever set to true in this class, so once the matching code arrives it stays
     * set for the life of the process.
     */
    public static boolean needUpdate;
    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        Log.e("=======","推送类型:" +pushType.getName());
        return false;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Every branch returns false, so the result never depends on the push type; only the first
        // branch logs anything.
        if(pushType == PushType.XIAOMI){
            Log.e("=======","收到小米推送");
            return false;
        }else if(pushType == PushType.HUAWEI){
            return false;
        }else if(pushType == PushType.MEIZU){
            return false;
        }else if(pushType == PushType.VIVO){
            return false;
        }else if(pushType == PushType.OPPO){
            return false;
        }else if(pushType == PushType.GOOGLE_FCM){
            return false;
        }else if(pushType == PushType.RONG){

        }
        return false;
    }

    /**
     * Token 回调。
     * @param pushType    厂商类型。
     * @param token       厂商 Token。
     * @param resultCode 结果码。
     */
    @Override
    public void onThirdPartyPushState(PushType pushType, String token, long resultCode){
        super.onThirdPartyPushState(pushType,token,resultCode);
        Log.e("PushMessageReceiver:","pushType:"+ pushType.getName() + "action:" + token + "resultCode:" + resultCode);
        // 华为推送返回该结果码时标记需要更新
        if(pushType.equals(PushType.HUAWEI) &&  resultCode == 907135003){
            needUpdate = true;
        }
    }

}
