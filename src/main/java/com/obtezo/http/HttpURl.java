/*
 * Builds full request addresses for a clinic backend by joining the base `URL` with a script path
 * under `app_api/` and, for most methods, query parameters. The `String` constants hold only the
 * relative path, so callers must prepend `URL` themselves; every method returns an already
 * complete address. Parameter values are concatenated exactly as given, with no URL encoding, and
 * a null argument becomes the text "null" through Java string concatenation.
 */
package com.obtezo.http;

public class HttpURl {
    public static final String URL = "https://api.clinic-app.example/";

    public static final String REGISTER = "app_api/register.php";
    public static final String RETRIEVE_PASSWORD = "app_api/retrieve_password.php";
    /**
     * Holds the same relative path as REGISTER.
     */
    public static final String REGISTER_CODE = "app_api/register.php";
    /**
     * Holds the same relative path as RETRIEVE_PASSWORD.
     */
    public static final String RETRIEVE_PASSWORD_CODE = "app_api/retrieve_password.php";
    public static final String LOGIN = "app_api/login.php";


    // 获取病人列表
    public static String getPatientList(String doctor_id){
        String uri=URL+"app_api/patient_list.php?doctor_id="+doctor_id;
        return uri;
    }
    // 医生搜索病人
    public static String searchPatient(String doctor_id){
        String uri=URL+"app_api/patient_search.php?doctor_id="+doctor_id;
        return uri;
    }

    // 获取病人信息
    public static String getPatientInfo(String patient_id,String doctor_id){
        String uri=URL+"app_api/patient_info.php?patient_id="+patient_id+"&doctor_id="+doctor_id;
        return uri;
    }

    // 获取病人病历列表
    public static String getPatientRecords(String patient_id){
        // Uses the same script as getConsultList, but keyed by patient_id instead of doctor_id.
        String uri=URL+"app_api/bingli_list.php?patient_id="+patient_id;
        return uri;
    }

    // 获取病历详情
    public static String getPatientMedicalRecordDetails(String bingli_id){
        String uri=URL+"app_api/bingli_info.php?bingli_id="+bingli_id;
        return uri;
    }

    // 获取咨询内容
    public static String getConsultContent(String doctor_id,String patient_id){
        String uri=URL+"app_api/msg_info.php?doctor_id="+doctor_id+"&patient_id="+patient_id;
        return uri;
    }
    //病历列表
    public static String getConsultList(String doctor_id){
        // Points at bingli_list.php, like getPatientRecords, but filtered by doctor_id.
        String uri=URL+"app_api/bingli_list.php?doctor_id="+doctor_id;
        return uri;
    }

    // 发送消息
    public static String sendInfo(String doctor_id,String patient_id){
        // Both IDs travel in the query string; the method sets nothing else about the request.
        String uri=URL+"app_api/send_msg.php?doctor_id="+doctor_id+"&patient_id="+patient_id;
        return uri;
    }

    //获取血压
    public static String getXueYa(String patient_id){
        // Each vital-sign getter from here on differs only in script name and takes the patient_id
        // as its single query parameter.
        String uri =URL+"app_api/xueya.php?patient_id="+patient_id;
        return uri;
    }

    //体重
    public static String getWeight(String patient_id){
        String uri=URL+"app_api/tizhong.php?patient_id="+patient_id;
        return uri;
    }

    //空腹血糖
    public static String getACXueTAng(String patient_id){
        String uri=URL+"app_api/xuetangqian.php?patient_id="+patient_id;
        return uri;
    }

    //餐后血糖
    public static String getPCXueTAng(String patient_id){
        String uri=URL+"app_api/xuetanghou.php?patient_id="+patient_id;
        return uri;
    }


    public static String modifyPersonInfo(){
        // Returns the bare script address with no query string, as do the three visit-time methods
        // below.
        String uri=URL+"app_api/modifyprofile.php";
        return uri;
    }

    //获取病人的呼吸数据
    public static String getBreathing(String patient_id){
        String uri=URL+"app_api/zbhx.php?patient_id="+patient_id;
        return uri;
    }
    //获取病人的心率
    public static String getThePulse(String patient_id){
        String uri=URL+"app_api/zbxl.php?patient_id="+patient_id;
        return uri;
    }

    //获取病人的血尿酸
    public static String getBloodUricAcid(String patient_id){
        String uri=URL+"app_api/zbxns.php?patient_id="+patient_id;
        return uri;
    }
    //获取病人的尿量
    public static String getUrineOutput(String patient_id){
        String uri=URL+"app_api/zbnl.php?patient_id="+patient_id;
        return uri;
    }
    //获取病人的血氧
    public static String getOxygenSaturation(String patient_id){
        String uri=URL+"app_api/zbxy.php?patient_id="+patient_id;
        return uri;
    }
    public static String getUnRead(String patient_id) {
        String uri =URL+"app_api/wdmsg.php?patient_id="+patient_id;

        return uri;
    }

    //获取医生空闲时段
    public static String getZongVisitTime(){
        String uri = URL+"app_api/getvistslot.php";
        return uri;
    }
    //获取医生工作时段
    public static String getVisitTime(){
        String uri = URL+"app_api/getvisttime.php";
        return uri;
    }
    //更改医生工作时段
    public static String modifyVisitTime(){
        String uri=URL+"app_api/modifvisttime.php";
        return uri;
    }
}
