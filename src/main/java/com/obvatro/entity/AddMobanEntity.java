/*
 * Request model for saving a drug template: a caller fills it through the setters, and Gson turns
 * it into the JSON body. Gson leaves null fields out by default, so unset Strings and an unset
 * goodsIdList are dropped from the body.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Body of /moban/add, sent through Gson, so the field names are the JSON keys.
 * yaopin_type: 1 west, 2 TCM, 3 TCM decoction.
 */
public class AddMobanEntity {

    private String doctor_id; //医生id
    private String moban_name; //模板名称
    /**
     * Stays 0, outside the values 1 to 3, unless it is set.
     */
    private int yaopin_type; //药品类型
    /**
     * Holds the goods ids as numbers, so ids kept as Strings elsewhere must be parsed before they
     * are added.
     */
    private List<Integer> goodsIdList; //药品id列表

    public AddMobanEntity() {
    }

    public String getDoctor_id() {
        return doctor_id;
    }

    public void setDoctor_id(String doctor_id) {
        this.doctor_id = doctor_id;
    }

    public String getMoban_name() {
        return moban_name;
    }

    public void setMoban_name(String moban_name) {
        this.moban_name = moban_name;
    }

    public int getYaopin_type() {
        return yaopin_type;
    }

    public void setYaopin_type(int yaopin_type) {
        this.yaopin_type = yaopin_type;
    }

    public List<Integer> getGoodsIdList() {
        return goodsIdList;
    }

    public void setGoodsIdList(List<Integer> goodsIdList) {
        this.goodsIdList = goodsIdList;
    }
}
