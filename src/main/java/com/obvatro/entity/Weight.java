/*
 * Holds one reading as two strings, time and value. Nothing here parses or checks them, so callers
 * convert the seconds and the number themselves.
 */
package com.obvatro.entity;

/**
 * One reading (weight, pulse, blood sugar, ...). time is seconds since the epoch as text.
 */
public class Weight {

    private String time;
    private String val;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
