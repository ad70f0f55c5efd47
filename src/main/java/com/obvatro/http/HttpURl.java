/*
 * Builds addresses for scripts under a second server root, separate from the Retrofit base address
 * in BaseConstant. The constants hold fixed addresses, and the static methods append a script name
 * and query string by plain concatenation. Arguments are inserted as given, with no URL encoding,
 * so an & inside an id adds a parameter and a null argument becomes the text null. Several names
 * share one script and differ only in the parameters they pass.
 */
package com.obvatro.http;

public class HttpURl {

    /**
     * 文件访问  地址前缀
     */
    public static final String IMG = "https://doctor-portal.example/";
    /**
     * Every address below starts from URL, so changing it moves them all; IMG is a separate prefix
     * that nothing here builds on.
     */
    public static final String URL = "https://doctor-portal.example/app_api/";


    /**
     * 简易注册
     */
    public static final String REGISTER_V2 = URL + "zhuce.php";
    /**
     * 简易登录
     */
    public static final String LOGIN_V2 = URL + "doc_login.php";
    /**
     * 获取图文消息列表
     */
    public static final String MESSAGELIST = URL + "admission/picture/start";
    /**
     * 切换医院
     */
    public static String getSelectHospital = URL + "hospital.php";
    /**
     * 注册时获取验证码
     */
    public static final String REGISTER_CODE = URL + "register.php";

    /**
     * 一键注册登录
     */
    public static final String REGISTER_CODE_V2 = URL + "doc_login.php";

    /**
     * 登录
     */
    public static final String LOGIN = URL + "login.php";

    /**
     * 注册
     */
    public static final String REGISTER = URL + "register.php";
    /**
     * 找回密码
     */
    public static final String RETRIEVE_PASSWORD = URL + "retrieve_password.php";
    /**
     * 找回密码时获取验证码
     */
    public static final String RETRIEVE_PASSWORD_CODE = URL + "retrieve_password.php";
    /**
     * 获取处方
     */
    public static final String PRESCRIPTION = URL + "chufang.php";
    /**
     * 获取处方2
     */
    public static final String PRESCRIPTION2 = URL + "mobile/yxh/getPrescribing.php";
    /**
     * 获取病人信息列表
     */
    public static String getPatientList(String doctor_id) {
        // Example: getPatientList("42") yields URL followed by patient_list.php?doctor_id=42.
        return URL + "patient_list.php?doctor_id=" + doctor_id;
    }

    /**
     * 搜索病人
     */
    public static String searchPatient(String doctor_id) {
        // Takes the same single doctor_id as getPatientList but a different script; no search text
        // is part of this address.
        return URL + "patient_search.php?doctor_id=" + doctor_id;
    }

    /**
     * 获取病人详细信息
     */
    public static String getPatientInfo(String patient_id, String doctor_id) {
        // Joins two parameters with &, patient first: getPatientInfo("5", "42") gives
        // patient_info.php?patient_id=5&doctor_id=42 after URL.
        return URL + "patient_info.php?patient_id=" + patient_id + "&doctor_id=" + doctor_id;
    }

    /**
     * 获取病人病历列表
     */
    public static String getPatientRecords(String patient_id) {
        // Shares bingli_list.php with getConsultList; this one passes patient_id, that one
        // doctor_id.
        return URL + "bingli_list.php?patient_id=" + patient_id;
    }

    /**
     * 获取病人用药记录列表
     */
    public static String getMedicationRecords(String patient_id) {
        return URL + "yongyao_list.php?patient_id=" + patient_id;
    }

    /**
     * 获取病人病历详情
     */
    public static String getPatientMedicalRecordDetails(String bingli_id) {
        // The detail lookups key by bingli_id and yongyao_id respectively, not by patient.
        return URL + "bingli_info.php?bingli_id=" + bingli_id;
    }

    /**
     * 获取病人用药详情
     */
    public static String getMedicationForDetails(String yongyao_id) {
        return URL + "yongyao_info.php?yongyao_id=" + yongyao_id;

    }

    /**
     * 获取咨询内容
     */
    public static String getConsultContent(String doctor_id, String patient_id) {

        // Takes the same two ids as sendInfo but hits a different script; doctor_id comes first
        // here, the reverse of getPatientInfo.
        return URL + "msg_info.php?doctor_id=" + doctor_id + "&patient_id=" + patient_id;

    }

    /**
     * 获取咨询列表
     */
    public static String getConsultList(String doctor_id) {

        return URL + "bingli_list.php?doctor_id=" + doctor_id;

    }

    /**
     * 发送咨询信息
     */
    public static String sendInfo(String doctor_id, String patient_id) {

        return URL + "send_msg.php?doctor_id=" + doctor_id + "&patient_id=" + patient_id;

    }

    /**
     * 血压数据
     */
    public static String getXueYa(String patient_id) {
        // The builders from here to getOxygenSaturation all take only patient_id and differ solely
        // by script name.
        return URL + "xueya.php?patient_id=" + patient_id;
    }

    /**
     * 体重数据
     */
    public static String getWeight(String patient_id) {
        return URL + "tizhong.php?patient_id=" + patient_id;
    }

    /**
     * 空腹血糖
     */
    public static String getACXueTAng(String patient_id) {
        return URL + "xuetangqian.php?patient_id=" + patient_id;
    }

    /**
     * 餐后血糖
     */
    public static String getPCXueTAng(String patient_id) {
        return URL + "xuetanghou.php?patient_id=" + patient_id;
    }

    /**
     * 呼吸
     */
    public static String getBreathing(String patient_id) {
        return URL + "zbhx.php?patient_id=" + patient_id;
    }

    /**
     * 心率
     */
    public static String getThePulse(String patient_id) {
        return URL + "zbxl.php?patient_id=" + patient_id;
    }

    /**
     * 尿酸
     */
    public static String getBloodUricAcid(String patient_id) {
        return URL + "zbxns.php?patient_id=" + patient_id;
    }


    /**
     * 出量
     */
    public static String getUrineOutput(String patient_id) {
        return URL + "zbnl.php?patient_id=" + patient_id;
    }

    /**
     * 血氧饱和度
     */
    public static String getOxygenSaturation(String patient_id) {
        return URL + "zbxy.php?patient_id=" + patient_id;
    }

    /**
     * 未读消息
     */
    public static String getUnRead(String patient_id) {
        return URL + "wdmsg.php?patient_id=" + patient_id;
    }

    /**
     * 获取药品分类
     */
    public static String getDrugsClass(String act, String userId) {
        // The parameter is spelled userid in lower case, while getPrescriptionRecords uses userId;
        // the server receives exactly these spellings.
        return URL + "category.php?act=" + act + "&userid=" + userId;
    }

    /**
     * 获取药品列表
     */
    public static String getDrugsList(String act, String cat_id) {
        // getDrugsList and getDrugDetails share goods.php; act selects the mode, and the second
        // parameter is cat_id or goods_id.
        return URL + "goods.php?act=" + act + "&cat_id=" + cat_id;
    }

    /**
     * 获取药品详情
     */
    public static String getDrugDetails(String act, String goods_id) {
        return URL + "goods.php?act=" + act + "&goods_id=" + goods_id;
    }

    /**
     * 处方记录
     */
    public static String getPrescriptionRecords(String act, String doctorId, String userId, String chufangType, int page, int pageLimit) {
        // Ints are appended in decimal, so page 2 and pageLimit 20 end the query with
        // &page=2&pageLimit=20.
        return URL + "prescription.php?act=" + act + "&doctorId=" + doctorId + "&userId=" + userId + "&chufangType=" + chufangType + "&page=" + page + "&pageLimit=" + pageLimit;
    }

    /**
     * 处方集列表
     */
    public static String getChufangji(String doctorId) {
        // The three chufangji builders fix act to moban_list, moban_add or moban_info, so callers
        // cannot pick another mode.
        return URL + "chufangji.php?act=moban_list&doctorId=" + doctorId;
    }

    /**
     * 处方集新建模板提示
     */
    public static String getChufangjiAddTip(String doctorId) {
        return URL + "chufangji.php?act=moban_add&doctorId=" + doctorId;
    }

    /**
     * 处方集模板详情
     */
    public static String getTemplateInfo(String userId, String mobanId) {
        // Uses user_id and moban_id in snake case, unlike the doctorId of the two builders above.
        return URL + "chufangji.php?act=moban_info&user_id=" + userId + "&moban_id=" + mobanId;
    }

    /**
     * 待处方详情
     */
    public static String getPendingChufangDetail(String orderId) {
        return URL + "chufang.php?act=dai_chufang_detail&order_id=" + orderId;
    }

    /**
     * 个人信息修改
     */
    public static String modifyPersonInfo() {
        // These last builders take no arguments and always return the same address with no query
        // string.
        return URL + "modifyprofile.php";
    }

    /**
     * 获取时间段
     */
    public static String getVisitTime() {
        return URL + "getvisttime.php";
    }

    /**
     * 获取男女限约总段数
     */
    public static String getZongVisitTime() {
        return URL + "getvistslot.php";
    }

    /**
     * 修改男、女限约人数以及可预约的时间段
     */
    public static String modifyVisitTime() {
        return URL + "modifvisttime.php";
    }

}
