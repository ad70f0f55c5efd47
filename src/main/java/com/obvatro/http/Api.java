/*
 * Declares the server endpoints as a Retrofit interface, which ApiManager turns into a proxy that
 * issues each call. Every method is a POST returning an RxJava Observable that emits one parsed
 * response. Most responses are wrapped in BaseResponse, so RxNet can check the code and unwrap
 * getData. Most calls send a caller-built RequestBody as the raw request body. The FormUrlEncoded
 * ones send a map as form fields, uploadFile sends multipart, and getKeshi sends no body. No
 * request is made until the returned Observable is subscribed.
 */
package com.obvatro.http;

import com.obvatro.entity.ActivityResEntity;
import com.obvatro.entity.AdmissionEntity;
import com.obvatro.entity.AdviceEntity;
import com.obvatro.entity.AssistantEntity;
import com.obvatro.entity.AuthEntity;
import com.obvatro.entity.AuthListEntity;
import com.obvatro.entity.BannerEntity;
import com.obvatro.entity.CallEntity;
import com.obvatro.entity.CheckDetailEntity;
import com.obvatro.entity.CheckEntity;
import com.obvatro.entity.CheckItemDetailEntity;
import com.obvatro.entity.CheckRecordEntity;
import com.obvatro.entity.ClassEntity;
import com.obvatro.entity.ConsultionRecordEntity;
import com.obvatro.entity.HomeMessageEntity;
import com.obvatro.entity.InquiryEntity;
import com.obvatro.entity.MessageCountEntity;
import com.obvatro.entity.MobanEntity;
import com.obvatro.entity.MsgEntity;
import com.obvatro.entity.MyInfoEntity;
import com.obvatro.entity.NewCheckKindListEntity;
import com.obvatro.entity.OrderInfoEntity;
import com.obvatro.entity.PassWordLogin;
import com.obvatro.entity.PendingPrescription;
import com.obvatro.entity.ReportEntity;
import com.obvatro.entity.ServiceEntity;
import com.obvatro.entity.SignEntity;
import com.obvatro.entity.UnitEntity;
import com.obvatro.entity.UseDrugEntity;
import com.obvatro.entity.UserInfoEntity;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Retrofit resolves paths with a leading slash against the host root of BASE_URL, dropping any
 * path the base has. A path without one, like the batch-send call, is appended to the base URL's
 * path instead. Gson maps each JSON reply onto the declared type, so fields missing from the reply
 * stay at their defaults and mismatched value types make parsing fail.
 */
public interface Api {
    //修改个人信息
    @POST("/doctor/patinetInfo")
    Observable<BaseResponse<String>> getEditMine(@Body RequestBody requestBody);

    //健康备忘提交
    @POST("/advice/add")
    Observable<BaseResponse<String>> addAdvice(@Body RequestBody requestBody);

    //健康备忘查询
    @POST("/advice/list")
    Observable<BaseResponse<AdviceEntity.DataBean>> getAdvices(@Body RequestBody requestBody);

    //清除指定图文问诊消息未读标记
    @POST("/message/read")
    Observable<BaseResponse<String>> readFlag(@Body RequestBody requestBody);

    //对图文问诊进行解读完成回复
    @POST("/admission/advice")
    Observable<BaseResponse<String>> completeConsultation(@Body RequestBody requestBody);

    //启动图文问诊
    @POST("/admission/picture/start")
    Observable<BaseResponse<String>> startPicAdmission(@Body RequestBody requestBody);

    /**
     * The data here is a List of ServiceEntity.DataBean rather than a single bean, so callers
     * receive the whole list in one onSuccess.
     */
    @POST("/serverType/get")
    Observable<BaseResponse<List<ServiceEntity.DataBean>>> getService(@Body RequestBody body);

    /**
     * Only a String comes back as data, so success is judged from the BaseResponse code alone.
     */
    @POST("/serverType/delete")
    Observable<BaseResponse<String>> deleteService(@Body RequestBody body);

    //批量赠送
    @POST("inactive/give/batchSend")
    Observable<BaseResponse<String>> sendBatch(@Body RequestBody body);

    //查找存储的药品信息
    @POST("/common/drug/get")
    Observable<BaseResponse<UseDrugEntity.DataBean>> getUseDrugs(@Body RequestBody requestBody);

    //存储药品
    @POST("/common/drug/add")
    Observable<BaseResponse<String>> addDrug(@Body RequestBody requestBody);

    //呼叫患者接口
    @POST("/admission/call/start")
    Observable<BaseResponse<CallEntity.DataBean>> callStart(@Body RequestBody requestBody);

    @POST("/carousel/get")
    Observable<BaseResponse<BannerEntity.DataBean>> getBanner(@Body RequestBody requestBody);

    //获取医生个人信息
    @POST("/doctor/myInfo")
    Observable<BaseResponse<MyInfoEntity.DataBean>> getMyInfo(@Body RequestBody requestBody);

    //查询告警
    @POST("/message/query")
    Observable<BaseResponse<MsgEntity.DataBean>> getPayOrder(@Body RequestBody requestBody);

    //发送医生提示
    @POST("/weixin/message/send")
    Observable<BaseResponse<String>> sendNoticeMessage(@Body RequestBody requestBody);

    //查询待处方订单列表
    @POST("/prescription/get/mine")
    Observable<BaseResponse<List<PendingPrescription.Item>>> getPendingPrescription(@Body RequestBody requestBody);

    //查询代理处方列表
    @POST("/prescription/get/agent")
    Observable<BaseResponse<List<PendingPrescription.Item>>> getPendingPrescription2(@Body RequestBody requestBody);

    //查询图文问诊的问诊记录
    @POST("/admission/query")
    Observable<BaseResponse<InquiryEntity.DataBean>> getAdmissionList(@Body RequestBody requestBody);

    //修改活动消息
    @POST("/serverType/modActivity")
    Observable<BaseResponse<String>> modActivity(@Body RequestBody requestBody);
    //查询活动消息
    @POST("/serverType/getActivity")
    Observable<BaseResponse<ActivityResEntity.DataBean>> getActivity(@Body RequestBody requestBody);

    //图文问诊详情
    @POST("/admission/get/details")
    Observable<BaseResponse<AdmissionEntity.DataBean>> getAdmissionDetail(@Body RequestBody requestBody);

    //上传文件
    @POST("/file/upload")
    Observable<ResponseBody> uploadFile(@Body MultipartBody body);

    //查询问诊记录
    @POST("/admission/jiezhenInfoByPatientId")
    Observable<BaseResponse<ConsultionRecordEntity.DataBean>> getConsultionRecord(@Body RequestBody requestBody);

    //获取用药单位
    @POST("/usage/get")
    Observable<BaseResponse<UnitEntity.DataBean>> getDanwei(@Body RequestBody requestBody);

    //修改服务状态
    @POST("/serverType/set")
    Observable<BaseResponse<String>> setService(@Body RequestBody requestBody);

    //查询会诊时间段
    @POST("/sign/get")
    Observable<BaseResponse<SignEntity.DataBean>> getSign(@Body RequestBody requestBody);

    //创建时间段
    @POST("/admission/appointment")
    Observable<BaseResponse<String>> setTime(@Body RequestBody requestBody);

    /**
     * Reads unread counts from /message/unReadCount into MessageCountEntity.DataBean, a different
     * reply type from getMessage's home-page data below.
     */
    @POST("/message/unReadCount")
    Observable<BaseResponse<MessageCountEntity.DataBean>> getMessageUnreadCount(@Body RequestBody requestBody);

    //查询首页告警
    @POST("/message/home/page/info")
    Observable<BaseResponse<HomeMessageEntity.DataBean>> getMessage(@Body RequestBody requestBody);

    //清除检查报告未读标记
    @POST("/checkReport/beenRead")
    Observable<BaseResponse<String>> clearCheckUnread(@Body RequestBody requestBody);

    //获取会诊检查子检查项
    @POST("/examine/queryExamineByTypeAndId")
    Observable<BaseResponse<List<CheckEntity.DataBean>>> getChildCheckList(@Body RequestBody requestBody);

    //获取父级检查项
    @POST("/examine/queryByTypeAndLevel")
    Observable<BaseResponse<List<CheckEntity.DataBean>>> getCheckList(@Body RequestBody requestBody);
    //获取科室
    @POST("/keshi/list")
    Observable<BaseResponse<List<ClassEntity.DataBean>>> getKeshi();

    /**
     * The data is one AssistantEntity.DataBean rather than a List, unlike the List reply of
     * getKeshi just above.
     */
    @POST("/assistant/list")
    Observable<BaseResponse<AssistantEntity.DataBean>> getMyAssistant(@Body RequestBody requestBody);

    /**
     * Maps /doctor/userInfo onto UserInfoEntity.DataBean, a separate reply type from the one
     * getMyInfo reads from /doctor/myInfo.
     */
    @POST("/doctor/userInfo")
    Observable<BaseResponse<UserInfoEntity.DataBean>> getUserInfo(@Body RequestBody requestBody);



    @FormUrlEncoded
    @POST("/doctor/login")
    Observable<BaseResponse<PassWordLogin.DataBean>> passWordLogin(@FieldMap Map<String, String> fields);


    /**
     * Creates a real-name authentication record and returns only String data; reSubmit takes the
     * same body type.
     */
    @POST("/realNameAuth/add")
    Observable<BaseResponse<String>> submit(@Body RequestBody body);


    /**
     * Differs from submit only by posting to /realNameAuth/mod; both return String data.
     */
    @POST("/realNameAuth/mod")
    Observable<BaseResponse<String>> reSubmit(@Body RequestBody body);


    /**
     * Reads /realNameAuth/list into AuthListEntity.DataBean, while getIsVerify uses a separate
     * status path and reply type.
     */
    @POST("/realNameAuth/list")
    Observable<BaseResponse<AuthListEntity.DataBean>> getReVerify(@Body RequestBody body);

    /**
     * The data is a Boolean, so RxNet.request hands the callback a Boolean that is null if the
     * reply has no data value.
     */
    @POST("/doctor/examine/enable")
    Observable<BaseResponse<Boolean>> getCheckStatus(@Body RequestBody body);

    /**
     * Reads /realNameAuth/status into AuthEntity.DataBean.
     */
    @POST("/realNameAuth/status")
    Observable<BaseResponse<AuthEntity.DataBean>> getIsVerify(@Body RequestBody body);
    // 查活动赠阅接口
    @POST("/thirdPartyAgency/getOrderListByDoctor")
    Observable<BaseResponse<List<ReportEntity.DataBean>>> getReportList(@Body RequestBody body);
    //为医生新建模板
    @POST("/moban/add")
    Observable<BaseResponse<String>> addTempInfo(@Body RequestBody body);
    //获取模板
    @POST("/moban/get")
    Observable<BaseResponse<List<MobanEntity.DataBean>>> getMoban(@Body RequestBody body);
    //删除模板
    @POST("/moban/delete")
    Observable<BaseResponse<String>> deleteMoban(@Body RequestBody body);

    //查询订单详情
    @FormUrlEncoded
    @POST("/thirdPartyAgency/getOrderById")
    Observable<BaseResponse<OrderInfoEntity.DataBean>> getOrderDetail(@FieldMap Map<String, String> fields);


    //查询检查列表  传orderId

    @POST("/checkReport/pathUrlList")
    Observable<BaseResponse<List<CheckItemDetailEntity.DataBean>>> getCheckItem(@Body RequestBody body);
    //提交检查部位

    @POST("/PatientCheckInfo/addOrderAndCheckInfo")
    Observable<BaseResponse<String>> postCheckItem(@Body RequestBody body);

    //获取检查项目权限
    @POST("/PatientCheckInfo/checkList")
    Observable<BaseResponse<List<NewCheckKindListEntity.DataBean>>> getCheckKindList(@Body RequestBody body);

    //获取检查信息
    @FormUrlEncoded
    @POST("/PatientCheckInfo/getItemInfoForOrder")
    Observable<BaseResponse<List<CheckDetailEntity.DataBean>>> getCheckDetail(@FieldMap Map<String, String> fields);

    //检查记录
    @POST("/PatientCheckInfo/getCheckRecordForDoctor")
    Observable<BaseResponse<List<CheckRecordEntity.DataBean>>> getCheckRecord(@Body RequestBody body);
}
