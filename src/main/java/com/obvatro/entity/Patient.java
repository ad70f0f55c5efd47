/*
 * One patient record kept entirely as Strings plus a local boolean, filled either through the
 * nine-argument constructor or through the setters. It is Serializable and holds only Strings and
 * a boolean, so the whole object survives Java serialization. Because checked is not transient,
 * both Java serialization and Gson carry it along with the server fields. Nothing here parses the
 * birthday, the sex or the counts.
 */
package com.obvatro.entity;

import java.io.Serializable;

/**
 * 患者. Read with Gson from the patient lists and passed between screens as the "patient" extra.
 */
public class Patient implements Serializable {

    private String patient_id;
    private String alias;
    /**
     * Compare with "1".equals(sex); any other value, null included, gives false.
     */
    private String sex; //"1" 男
    /**
     * Kept as text without validation, so check for the unknown marker before parsing it as a
     * date.
     */
    private String birthday; //yyyy-MM-dd, "0000-00-00" 未知
    private String synopsis;
    private String face_img;
    private String relationship;
    private String mobile_phone;
    private String isAge;
    /**
     * Text, not a number: Integer.parseInt("3") gives 3, while null or non-digit text throws
     * NumberFormatException.
     */
    private String total; //未读消息数
    /**
     * Local selection state (BatchSendActivity); not part of the server data.
     */
    private boolean checked;

    public Patient() {
    }

    /**
     * Nine positional Strings; total stays null and checked false.
     */
    public Patient(String patient_id, String alias, String sex, String birthday, String synopsis, String face_img, String relationship, String mobile_phone, String isAge) {
        // Arguments are matched by position only, in the order patient_id, alias, sex, birthday,
        // synopsis, face_img, relationship, mobile_phone, isAge; because every one is a String,
        // swapping two of them still compiles.
        this.patient_id = patient_id;
        this.alias = alias;
        this.sex = sex;
        this.birthday = birthday;
        this.synopsis = synopsis;
        this.face_img = face_img;
        this.relationship = relationship;
        this.mobile_phone = mobile_phone;
        this.isAge = isAge;
    }

    public String getPatient_id() {
        return patient_id;
    }

    public void setPatient_id(String patient_id) {
        this.patient_id = patient_id;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getFace_img() {
        return face_img;
    }

    public void setFace_img(String face_img) {
        this.face_img = face_img;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getMobile_phone() {
        return mobile_phone;
    }

    public void setMobile_phone(String mobile_phone) {
        this.mobile_phone = mobile_phone;
    }

    public String getIsAge() {
        return isAge;
    }

    public void setIsAge(String isAge) {
        this.isAge = isAge;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
