/*
 * Holds one prescription record as twenty fields: nineteen strings plus a list of Pharmacy entries
 * in data. The long constructor fills every field except age, which only setAge sets, so a record
 * built that way reports a null age until then. The empty constructor leaves all fields null for
 * filling through setters. No value is checked, converted or derived from another.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * 根据 开处方的ID来获取处方详情/常用处方信息
 */
public class PrescriptionInfo {

    private String id;
    private String time;
    private String code;
    private String hospital_name;
    private String chufang_type;
    private String user_id;
    private String doctor_id;
    private String doctor_advice;
    private String diagnosis;
    /**
     * Holds the list reference passed to the constructor or setData, not a copy, so edits made
     * through that reference change this record.
     */
    private List<Pharmacy> data;
    private String num_number;
    private String yongfa_yongliang;
    /**
     * Free text here; nothing in this class limits which values it may take.
     */
    private String status;
    private String user_name;
    private String user_sex;
    private String doctor_name;
    /**
     * price, zhenjin and yaopin_price are three independent strings, and none is computed from the
     * others here. A caller that sums or compares them must parse each one and keep them
     * consistent itself.
     */
    private String price;
    private String zhenjin;
    private String yaopin_price;
    /**
     * Declared last and left out of the long constructor, it is not printed by toString either, so
     * its value is visible only through getAge.
     */
    private String age;

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    /**
     * Nineteen positional arguments go straight into their fields. Since neighbouring parameters
     * mostly share the String type, swapping two of them at a call site still compiles and quietly
     * puts values in the wrong fields. age is not among them.
     */
    public PrescriptionInfo(String id,String time,String code, String hospital_name, String chufang_type, String user_id, String doctor_id, String doctor_advice, String diagnosis, List<Pharmacy> data, String num_number, String yongfa_yongliang, String status, String user_name, String user_sex, String doctor_name, String price, String zhenjin, String yaopin_price) {
        this.id = id;
        this.time=time;
        this.code = code;
        this.hospital_name = hospital_name;
        this.chufang_type = chufang_type;
        this.user_id = user_id;
        this.doctor_id = doctor_id;
        this.doctor_advice = doctor_advice;
        this.diagnosis = diagnosis;
        this.data = data;
        this.num_number = num_number;
        this.yongfa_yongliang = yongfa_yongliang;
        this.status = status;
        this.user_name = user_name;
        this.user_sex = user_sex;
        this.doctor_name = doctor_name;
        this.price = price;
        this.zhenjin = zhenjin;
        this.yaopin_price = yaopin_price;
    }

    /**
     * Leaves every field null, including data, so callers reading getData must handle null before
     * iterating.
     */
    public PrescriptionInfo() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHospital_name() {
        return hospital_name;
    }

    public void setHospital_name(String hospital_name) {
        this.hospital_name = hospital_name;
    }

    public String getChufang_type() {
        return chufang_type;
    }

    public void setChufang_type(String chufang_type) {
        this.chufang_type = chufang_type;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getDoctor_advice() {
        return doctor_advice;
    }

    public void setDoctor_advice(String doctor_advice) {
        this.doctor_advice = doctor_advice;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it alters this record.
     */
    public List<Pharmacy> getData() {
        return data;
    }

    public void setData(List<Pharmacy> data) {
        this.data = data;
    }

    public String getNum_number() {
        return num_number;
    }

    public void setNum_number(String num_number) {
        this.num_number = num_number;
    }

    public String getYongfa_yongliang() {
        return yongfa_yongliang;
    }

    public void setYongfa_yongliang(String yongfa_yongliang) {
        this.yongfa_yongliang = yongfa_yongliang;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getUser_sex() {
        return user_sex;
    }

    public void setUser_sex(String user_sex) {
        this.user_sex = user_sex;
    }

    public String getDoctor_name() {
        return doctor_name;
    }

    public void setDoctor_name(String doctor_name) {
        this.doctor_name = doctor_name;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getZhenjin() {
        return zhenjin;
    }

    public void setZhenjin(String zhenjin) {
        this.zhenjin = zhenjin;
    }

    public String getYaopin_price() {
        return yaopin_price;
    }

    public void setYaopin_price(String yaopin_price) {
        this.yaopin_price = yaopin_price;
    }

    @Override
    public String toString() {
        // Lists nineteen fields in declaration order, with strings quoted. data is printed through
        // the list's own toString, which in turn uses each Pharmacy entry's toString.
        return "PrescriptionInfo{" +
                "id='" + id + '\'' +
                ", time='" + time + '\'' +
                ", code='" + code + '\'' +
                ", hospital_name='" + hospital_name + '\'' +
                ", chufang_type='" + chufang_type + '\'' +
                ", user_id='" + user_id + '\'' +
                ", doctor_id='" + doctor_id + '\'' +
                ", doctor_advice='" + doctor_advice + '\'' +
                ", diagnosis='" + diagnosis + '\'' +
                ", data=" + data +
                ", num_number='" + num_number + '\'' +
                ", yongfa_yongliang='" + yongfa_yongliang + '\'' +
                ", status='" + status + '\'' +
                ", user_name='" + user_name + '\'' +
                ", user_sex='" + user_sex + '\'' +
                ", doctor_name='" + doctor_name + '\'' +
                ", price='" + price + '\'' +
                ", zhenjin='" + zhenjin + '\'' +
                ", yaopin_price='" + yaopin_price + '\'' +
                '}';
    }

}
