/*
 * Keeps the time and both pressure values as strings, so sorting or plotting needs numeric parsing
 * first.
 */
package com.obvatro.entity;

/**
 * One blood pressure reading. time is seconds since the epoch, held as text.
 */
public class BloodPressure {

    private String time;
    private String gaoYa; //收缩压
    private String diYa; //舒张压

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Parse this before comparing, because as strings "120" sorts before "90".
     */
    public String getGaoYa() {
        return gaoYa;
    }

    public void setGaoYa(String gaoYa) {
        this.gaoYa = gaoYa;
    }

    public String getDiYa() {
        return diYa;
    }

    public void setDiYa(String diYa) {
        this.diYa = diYa;
    }
}
