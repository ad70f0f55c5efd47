/*
 * Plain bean for one medical record: a list of image addresses plus the visit time and the
 * patient's name, age and sex, all as text.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * 接收病历详情
 * time is seconds since the epoch, held as text.
 */
public class Bingli_info {

    private List<String> imgs; //病历图片地址
    private String time; //就诊时间(秒)
    private String name;
    private String age;
    private String sex;

    public List<String> getImgs() {
        return imgs;
    }

    public void setImgs(List<String> imgs) {
        this.imgs = imgs;
    }

    /**
     * The time is seconds held as text. Use Long.parseLong, then multiply by 1000L for
     * milliseconds, so "60" becomes 60000. Parsing throws NumberFormatException on null or
     * non-numeric text.
     */
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
