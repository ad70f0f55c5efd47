/*
 * One past prescription kept as eight Strings, including three money amounts, with no parsing or
 * arithmetic.
 */
package com.obvatro.entity;

/**
 * 处方记录. data holds the drug names as one text.
 */
public class PrescriptionRecord {

    private String id;
    private String name;
    private String diagnosis;
    /**
     * One String, not a list; this class does not split it into single drugs.
     */
    private String data;
    private String time;
    /**
     * The three amounts are stored separately, and nothing here ties price to the other two; if a
     * sum is needed, new BigDecimal("10.00").add(new BigDecimal("5.50")) gives 15.50 exactly.
     */
    private String price; //合计总价
    private String yaopin_price; //药品总价
    private String zhenjin; //诊金

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDiagnosis() {
        return diagnosis;
    }

    public void setDiagnosis(String diagnosis) {
        this.diagnosis = diagnosis;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getYaopin_price() {
        return yaopin_price;
    }

    public void setYaopin_price(String yaopin_price) {
        this.yaopin_price = yaopin_price;
    }

    public String getZhenjin() {
        return zhenjin;
    }

    public void setZhenjin(String zhenjin) {
        this.zhenjin = zhenjin;
    }
}
