/*
 * Receives a doctor's profile as six strings: synopsis, attending, alias, sex, age and zhicheng.
 */
package com.obvatro.entity;

/**
 * 接收医生个人信息
 */
public class Doctor_info {

    private String synopsis;
    private String attending;
    private String alias;
    private String sex;
    private String age;
    private String zhicheng;

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public String getAttending() {
        return attending;
    }

    public void setAttending(String attending) {
        this.attending = attending;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * sex is returned unchanged as text; no mapping to a label is done here.
     */
    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Age is text, so arithmetic needs Integer.parseInt, which throws NumberFormatException when
     * the value is null or not a number.
     */
    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getZhicheng() {
        return zhicheng;
    }

    public void setZhicheng(String zhicheng) {
        this.zhicheng = zhicheng;
    }
}
