/*
 * Groups a code, hospital text, a UserInfo, a DoctorInfo, a time string and a list of strings
 * named danweiArr into one record. It is set either by the six-argument constructor or by setters.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * 处方
 */
public class Prescription {

    //处方
    private String code;
    private  String cfHospital;
    private  UserInfo userInfo; //处方上病人信息
    private  DoctorInfo doctorInfo; //处方上医生信息
    private  String time;
    private List<String> danweiArr;

    public Prescription() {
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * up through getDanweiArr.
     */
    public Prescription(String code, String cfHospital, UserInfo userInfo, DoctorInfo doctorInfo, String time, List<String> danweiArr) {
        this.code = code;
        this.cfHospital = cfHospital;
        this.userInfo = userInfo;
        this.doctorInfo = doctorInfo;
        this.time = time;
        this.danweiArr = danweiArr;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public DoctorInfo getDoctorInfo() {
        return doctorInfo;
    }

    public void setDoctorInfo(DoctorInfo doctorInfo) {
        this.doctorInfo = doctorInfo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCfHospital() {
        return cfHospital;
    }

    public void setCfHospital(String cfHospital) {
        this.cfHospital = cfHospital;
    }

    /**
     * Returns the same list object held here, so changes made through it alter this record's
     * contents.
     */
    public List<String> getDanweiArr() {
        return danweiArr;
    }

    public void setDanweiArr(List<String> danweiArr) {
        this.danweiArr = danweiArr;
    }

    @Override
    public String toString() {
        // Prints userInfo, doctorInfo and danweiArr through their own toString methods, or as null
        // when unset.
        return "Prescription{" +
                "code='" + code + '\'' +
                ", cfHospital='" + cfHospital + '\'' +
                ", userInfo=" + userInfo +
                ", doctorInfo=" + doctorInfo +
                ", time='" + time + '\'' +
                ", danweiArr=" + danweiArr +
                '}';
    }
}
