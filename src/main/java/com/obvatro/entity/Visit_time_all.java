/*
 * Same id and slot pair as Visit_time plus a check flag. Unlike Visit_time, it is not
 * Serializable.
 */
package com.obvatro.entity;

/**
 * 可选的出诊时间段. check is local state only.
 */
public class Visit_time_all {

    private String id;
    private String slot;
    /**
     * A new instance starts unchecked, because a boolean field defaults to false.
     */
    private boolean check;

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

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    @Override
    public String toString() {
        return "Visit_time_all{" +
                "id='" + id + '\'' +
                ", slot='" + slot + '\'' +
                ", check=" + check +
                '}';
    }
}
