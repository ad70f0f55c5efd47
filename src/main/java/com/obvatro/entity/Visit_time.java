/*
 * One time period as an id and a slot string. It is Serializable, so it can be placed in an Intent
 * extra or a Bundle.
 */
package com.obvatro.entity;

import java.io.Serializable;

/**
 * 出诊时间段
 */
public class Visit_time implements Serializable {

    private String id;
    private String slot;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSlot() {
        return slot;
    }

    public void setSlot(String slot) {
        this.slot = slot;
    }
}
