/*
 * Holds one goods record as plain strings plus an isAdd flag, and defines identity by goods_id
 * alone, so lists, sets and maps treat two records with the same goods_id as one item whatever
 * their other fields hold. The nine-argument constructor fills most fields. It leaves
 * fuyongtianshu, danwei, goods_thumb and cpzl at null and isAdd at false until their setters run.
 * Being Serializable lets an instance be written out whole. Both equals and hashCode need goods_id
 * to be set before they are used.
 */
package com.obvatro.entity;

import java.io.Serializable;

public class HotDrug implements Serializable{

private	String goods_id	;		
private	String goods_name	;		
private	String guige	;		
/**
 * The price is text, not a number, so callers must parse it before comparing or summing, and a
 * non-numeric value fails at that parse, not here.
 */
private	String shop_price	;		
private	String goods_img	;		
private	String otc	;	
/**
 * Also text, so the same parsing rule applies before any arithmetic on it.
 */
private String goods_number;			
private	String hanyupinyin	;		
private	String fuyongtianshu	;	
private	String danwei	;	
private	String goods_thumb	;	
private	String cpzl	;	
/**
 * Neither constructor sets it, so it starts false. Only setAdd changes it, and it plays no part in
 * equals or hashCode.
 */
private  boolean isAdd ;
private String goods_grade;

    public HotDrug(){}

    public HotDrug(String goods_id, String goods_name, String guige, String shop_price, String goods_img, String otc, String goods_number, String hanyupinyin, String goods_grade) {
        this.goods_id = goods_id;
        this.goods_name = goods_name;
        this.guige = guige;
        this.shop_price = shop_price;
        this.goods_img = goods_img;
        this.otc = otc;
        this.goods_number=goods_number;
        this.hanyupinyin = hanyupinyin;
        this.goods_grade = goods_grade;
    }

    public boolean isAdd() {
        return isAdd;
    }

    /**
     * The accessor pair is named isAdd and setAdd, which is how the JavaBeans convention spells a
     * boolean property called add.
     */
    public void setAdd(boolean add) {
        isAdd = add;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getGuige() {
        return guige;
    }

    public void setGuige(String guige) {
        this.guige = guige;
    }

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getOtc() {
        return otc;
    }

    public void setOtc(String otc) {
        this.otc = otc;
    }

    public String getFuyongtianshu() {
        return fuyongtianshu;
    }

    public void setFuyongtianshu(String fuyongtianshu) {
        this.fuyongtianshu = fuyongtianshu;
    }

    public String getHanyupinyin() {
        return hanyupinyin;
    }

    public void setHanyupinyin(String hanyupinyin) {
        this.hanyupinyin = hanyupinyin;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getCpzl() {
        return cpzl;
    }

    public void setCpzl(String cpzl) {
        this.cpzl = cpzl;
    }

    public String getGoods_grade() {
        return goods_grade;
    }

    public void setGoods_grade(String goods_grade) {
        this.goods_grade = goods_grade;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }

    @Override
    public String toString() {
        // Wraps every string value in single quotes and prints null fields as 'null'; isAdd
        // appears unquoted as true or false.
        return "HotDrug{" +
                "goods_id='" + goods_id + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", guige='" + guige + '\'' +
                ", shop_price='" + shop_price + '\'' +
                ", goods_img='" + goods_img + '\'' +
                ", otc='" + otc + '\'' +
                ", goods_number='" + goods_number + '\'' +
                ", hanyupinyin='" + hanyupinyin + '\'' +
                ", fuyongtianshu='" + fuyongtianshu + '\'' +
                ", danwei='" + danwei + '\'' +
                ", goods_thumb='" + goods_thumb + '\'' +
                ", cpzl='" + cpzl + '\'' +
                ", isAdd=" + isAdd +
                ", goods_grade='" + goods_grade + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Compares with getClass rather than instanceof, so an instance of a subclass is never
        // equal to a plain HotDrug, even with the same goods_id.
        if (o == null || getClass() != o.getClass()) return false;

        HotDrug hotDrug = (HotDrug) o;

        // Only goods_id is compared. Two records with goods_id "12" but different names or isAdd
        // flags are equal, so contains on a list finds either one. A null goods_id on this side
        // throws NullPointerException.
        return goods_id.equals(hotDrug.goods_id);
    }

    @Override
    public int hashCode() {
        // Hashes goods_id only, to match equals, which keeps equal records in the same hash
        // bucket; a null goods_id throws NullPointerException here too.
        return goods_id.hashCode();
    }
}
