/*
 * Request element for opening a check order. Callers build one per chosen item, fill it through
 * setters, and let Gson write the whole list as a JSON array. Identifiers arrive in mixed types,
 * so some fields are ints and some are strings.
 */
package com.obvatro.entity;

/**
 * One element of the JSON array posted to /PatientCheckInfo/addOrderAndCheckInfo (开单).
 * checkItemId and orgId come from NewCheckKindListEntity.DataBean, jiezhenId from AdmissionEntity.DataBean.
 */
public class CheckItemEntity {

    private int checkItemId;
    private String checkItemName;
    private int checkType;
    /**
     * doctorId and patientId are strings, while checkItemId, jiezhenId and orgId are ints. Unset
     * ints are written as 0, but null strings vanish from Gson's output.
     */
    private String doctorId;
    private int jiezhenId;
    private String patientId;
    private int orgId;

    /**
     * No-argument constructor for building elements with setters. Nothing is validated here, and
     * checkType stays 0 unless it is set.
     */
    public CheckItemEntity() {
    }

    public int getCheckItemId() {
        return checkItemId;
    }

    public void setCheckItemId(int checkItemId) {
        this.checkItemId = checkItemId;
    }

    public String getCheckItemName() {
        return checkItemName;
    }

    public void setCheckItemName(String checkItemName) {
        this.checkItemName = checkItemName;
    }

    public int getCheckType() {
        return checkType;
    }

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public int getJiezhenId() {
        return jiezhenId;
    }

    public void setJiezhenId(int jiezhenId) {
        this.jiezhenId = jiezhenId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }
}
