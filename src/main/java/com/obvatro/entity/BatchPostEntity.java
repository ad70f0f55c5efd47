/*
 * Request bean for a batch gift: Gson turns its five fields into the JSON body keys type, counts,
 * indate, doctorId and userIdList.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Body of inactive/give/batchSend (批量赠送), sent through Gson.
 */
public class BatchPostEntity {

    private String type;
    private int counts; //赠送次数
    private int indate; //有效天数
    private String doctorId;
    /**
     * Gson omits a null list by default, while an empty list is written as [].
     */
    private List<String> userIdList; //患者id列表

    /**
     * No-argument constructor for filling through setters. counts and indate go out as 0 if they
     * are never set.
     */
    public BatchPostEntity() {
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    public int getIndate() {
        return indate;
    }

    public void setIndate(int indate) {
        this.indate = indate;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public List<String> getUserIdList() {
        return userIdList;
    }

    public void setUserIdList(List<String> userIdList) {
        this.userIdList = userIdList;
    }
}
