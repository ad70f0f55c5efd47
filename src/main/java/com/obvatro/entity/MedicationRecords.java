/*
 * Holds one medication-record entry as three Strings; nothing here parses time or interprets
 * state, so those conversions fall to the caller.
 */
package com.obvatro.entity;

/**
 * 用药记录. time is seconds since the epoch as text; state "0" marks an unread record.
 */
public class MedicationRecords {

    private String yongyao_id;
    /**
     * Long.parseLong throws NumberFormatException on null or non-digit text such as "12a", while
     * "1500" gives 1500.
     */
    private String time;
    private String state;

    public String getYongyao_id() {
        return yongyao_id;
    }

    public void setYongyao_id(String yongyao_id) {
        this.yongyao_id = yongyao_id;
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
