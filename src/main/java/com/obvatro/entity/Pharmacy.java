/*
 * One drug line of a prescription, with all seven fields held as text. The two shorter
 * constructors fill only some fields and leave the rest null, the setters fill the others, and
 * toString prints every field.
 */
package com.obvatro.entity;

/**
 * 处方上的一味药. Read with Gson inside PrescriptionInfo.data and serialized with Gson into the
 * prescription "data" sent to the server, so the field names are the JSON keys.
 */
public class Pharmacy {

    private String id; //goods_id
    private String name;
    private String dosage; //规格
    private String usage; //用法
    private String total; //数量
    private String danwei;
    /**
     * Text, so any total built from it needs parsing first.
     */
    private String dan_price; //单价

    public Pharmacy() {
    }

    /**
     * Leaves id, danwei and dan_price null, and Gson with default settings omits null fields from
     * the JSON it writes.
     */
    public Pharmacy(String name, String dosage, String usage, String total) {
        this.name = name;
        this.dosage = dosage;
        this.usage = usage;
        this.total = total;
    }

    /**
     * Parameter order differs from field order: id comes fifth and danwei sixth, after total,
     * while dan_price stays null.
     */
    public Pharmacy(String name, String dosage, String usage, String total, String id, String danwei) {
        this.name = name;
        this.dosage = dosage;
        this.usage = usage;
        this.total = total;
        this.id = id;
        this.danwei = danwei;
    }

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

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getDan_price() {
        return dan_price;
    }

    public void setDan_price(String dan_price) {
        this.dan_price = dan_price;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside quotes; for example, an object from the four-argument
        // constructor shows id='null', which looks the same as an id whose text really is null.
        return "Pharmacy{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", dosage='" + dosage + '\'' +
                ", usage='" + usage + '\'' +
                ", total='" + total + '\'' +
                ", danwei='" + danwei + '\'' +
                ", dan_price='" + dan_price + '\'' +
                '}';
    }
}
