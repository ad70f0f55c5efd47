/*
 * A holder for one prescription's details, built in a single call by the fourteen-argument
 * constructor. Two getters smooth over fields that may arrive under either of two names. getName
 * prefers name, then user_name, then returns an empty string. getGood_list prefers good_list, then
 * goods_list, then returns a new empty list. Neither user_name nor goods_list has a setter, so
 * they can only be supplied through the constructor.
 */
package com.obvatro.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

//模板信息实体类
public class TemplateInfo {
    private String hospital;//医院
    private String type;//类型
    private String chufang_type;//处方类型
    private String cf_nub;//处方号
    private String name;//名字
    /**
     * Read only as the fallback inside getName; it has no getter or setter of its own.
     */
    private String user_name;//名字
    private String sex;//性别
    private String age;//年龄
    private String time;//时间
    private String zhenduan;//诊断
    private List<HotDrug> good_list;
    /**
     * Only consulted when good_list is null, and settable only through the constructor.
     */
    private List<HotDrug> goods_list;
    private String price;//价格
    private List<String> danwei;

    public List<String> getDanwei() {
        return danwei;
    }

    public void setDanwei(List<String> danwei) {
        this.danwei = danwei;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getChufang_type() {
        return chufang_type;
    }

    public void setChufang_type(String chufang_type) {
        this.chufang_type = chufang_type;
    }

    public String getCf_nub() {
        return cf_nub;
    }

    public void setCf_nub(String cf_nub) {
        this.cf_nub = cf_nub;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so an empty name falls through to user_name. For
     * example, name "" and user_name "Li" returns "Li". If both are null or empty, the result is
     * "", so callers never receive null.
     */
    public String getName() {
        if (!TextUtils.isEmpty(name)) {
            return name;
        } else if (!TextUtils.isEmpty(user_name)) {
            return user_name;
        } else {
            return "";
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getZhenduan() {
        return zhenduan;
    }

    public void setZhenduan(String zhenduan) {
        this.zhenduan = zhenduan;
    }


    /**
     * The test is for null, not emptiness, so a non-null but empty good_list still wins over a
     * filled goods_list. When both are null, each call returns a fresh list, so items added to it
     * are not kept on this object.
     */
    public List<HotDrug> getGood_list() {
        if (good_list != null) {
            return good_list;
        } else if (goods_list != null) {
            return goods_list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Setting null here makes the getter fall back to goods_list again.
     */
    public void setGood_list(List<HotDrug> good_list) {
        this.good_list = good_list;
    }

    public TemplateInfo(String hospital, String type, String chufang_type, String cf_nub, String name, String user_name, String sex, String age, String time, String zhenduan, List<HotDrug> good_list, List<HotDrug> goods_list, String price, List<String> danwei) {
        this.hospital = hospital;
        this.type = type;
        this.chufang_type = chufang_type;
        this.cf_nub = cf_nub;
        this.name = name;
        this.user_name = user_name;
        this.sex = sex;
        this.age = age;
        this.time = time;
        this.zhenduan = zhenduan;
        this.good_list = good_list;
        this.goods_list = goods_list;
        this.price = price;
        this.danwei = danwei;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters' fallbacks, so name may show null here
        // while getName returns user_name or "".
        return "TemplateInfo{" +
                "hospital='" + hospital + '\'' +
                ", type='" + type + '\'' +
                ", chufang_type='" + chufang_type + '\'' +
                ", cf_nub='" + cf_nub + '\'' +
                ", name='" + name + '\'' +
                ", user_name='" + user_name + '\'' +
                ", sex='" + sex + '\'' +
                ", age='" + age + '\'' +
                ", time='" + time + '\'' +
                ", zhenduan='" + zhenduan + '\'' +
                ", good_list=" + good_list +
                ", goods_list=" + goods_list +
                ", price='" + price + '\'' +
                ", danwei=" + danwei +
                '}';
    }
}
