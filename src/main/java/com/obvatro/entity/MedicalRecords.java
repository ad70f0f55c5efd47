/*
 * Holds one visit-record entry as three Strings with no parsing, so callers convert time to a
 * number and interpret state themselves.
 */
package com.obvatro.entity;

/**
 * 就诊记录. time is seconds since the epoch as text; state "0" marks an unread record.
 */
public class MedicalRecords {

    private String bingli_id;
    private String time;
    /**
     * Compare with "0".equals(state), which also handles a null state without throwing.
     */
    private String state;

    public String getBingli_id() {
        return bingli_id;
    }

    public void setBingli_id(String bingli_id) {
        this.bingli_id = bingli_id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
