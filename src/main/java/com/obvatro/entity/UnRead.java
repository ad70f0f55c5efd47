/*
 * A plain mutable holder for nine health readings, whose meanings are given by the field comments.
 * Every value is a String, with no units, parsing or range checks. An instance can be made empty
 * and filled through setters, or filled all at once by the nine-argument constructor.
 */
package com.obvatro.entity;

public class UnRead {
    private String tizhong;//体重
    private String xuetangqian;//空腹血糖
    private String xuetanghou;//餐后血糖
    /**
     * Per the field comments, this holds only the systolic value, while zbxy holds both pressures,
     * so the two can carry overlapping data.
     */
    private String xueya;//血压收缩压
    private String zbhx;//呼吸
    private String zbnl;//脉率
    private String zbxl;//心率
    private String zbxns;//血氧
    private String zbxy;//血压(包括收缩压和舒张压)

    /**
     * Leaves every reading null until a setter is called.
     */
    public UnRead() {
        super();
    }

    /**
     * Parameter order matches field order. Because all nine are Strings, swapping two arguments
     * compiles without error and stores readings under the wrong fields.
     */
    public UnRead(String tizhong, String xuetangqian, String xuetanghou, String xueya, String zbhx, String zbnl,
                  String zbxl, String zbxns, String zbxy) {
        super();
        this.tizhong = tizhong;
        this.xuetangqian = xuetangqian;
        this.xuetanghou = xuetanghou;
        this.xueya = xueya;
        this.zbhx = zbhx;
        this.zbnl = zbnl;
        this.zbxl = zbxl;
        this.zbxns = zbxns;
        this.zbxy = zbxy;
    }

    public String getTizhong() {
        return tizhong;
    }

    public void setTizhong(String tizhong) {
        this.tizhong = tizhong;
    }

    public String getXuetangqian() {
        return xuetangqian;
    }

    public void setXuetangqian(String xuetangqian) {
        this.xuetangqian = xuetangqian;
    }

    public String getXuetanghou() {
        return xuetanghou;
    }

    public void setXuetanghou(String xuetanghou) {
        this.xuetanghou = xuetanghou;
    }

    public String getXueya() {
        return xueya;
    }

    public void setXueya(String xueya) {
        this.xueya = xueya;
    }

    public String getZbhx() {
        return zbhx;
    }

    public void setZbhx(String zbhx) {
        this.zbhx = zbhx;
    }

    public String getZbnl() {
        return zbnl;
    }

    public void setZbnl(String zbnl) {
        this.zbnl = zbnl;
    }

    public String getZbxl() {
        return zbxl;
    }

    public void setZbxl(String zbxl) {
        this.zbxl = zbxl;
    }

    public String getZbxns() {
        return zbxns;
    }

    public void setZbxns(String zbxns) {
        this.zbxns = zbxns;
    }

    public String getZbxy() {
        return zbxy;
    }

    public void setZbxy(String zbxy) {
        this.zbxy = zbxy;
    }

    @Override
    public String toString() {
        // Values are printed unquoted, so a null reading shows as null and an empty one shows as
        // nothing after the equals sign.
        return "UnRead [tizhong=" + tizhong + ", xuetangqian=" + xuetangqian + ", xuetanghou=" + xuetanghou + ", xueya="
                + xueya + ", zbhx=" + zbhx + ", zbnl=" + zbnl + ", zbxl=" + zbxl + ", zbxns=" + zbxns + ", zbxy=" + zbxy
                + "]";
    }
}
