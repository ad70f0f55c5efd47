/*
 * Groups string constants in nested interfaces: the Retrofit base address, an event-bus key,
 * service type codes and activity type codes; interface fields are implicitly public static final.
 */
package com.obvatro.http;

public class BaseConstant {

   public interface Api{
       String BASE_URL="https://203.0.113.10:11000";
   }

    public interface Event {
        //事件总线相关  开头
        String HTTP_STATUS_EVENT = "HTTP_STATUS";


    }

    public interface ServiceType{
        String SERVICE_TYPE_PICTURE="picture";
        String  SERVICE_TYPE_VOICE="voice";
        String SERVICE_TYPE_VIDEO="video";
        String SERVICE_TYPE_DONE="done";
        //区分是否是活动接口
        String SERVICE_TYPE_ACTIVITY="activity";

    }
    //发送公益活动
    public interface ActivityType{
        /**
         * This value is its own constant name, while the other three are distinct code strings.
         */
        String ACTIVITY_TYPE_BATCH="ACTIVITY_TYPE_BATCH";
        //首次赠送
        String ACTIVITY_TYPE_FIRST = "initialSendPicture";
        String ACTIVITY_TYPE_VOICE="buyVoiceSendPicture";
        String ACTIVITY_TYPE_VIDEO="buyVideoSendPicture";

    }
}
