/*
 * A mutable holder for one template record, made of seven string fields. The constructor fills all
 * seven at once, and each field can then be read or replaced on its own. No field is checked or
 * converted, so a null or blank value passed in is kept exactly as given.
 */
package com.obvatro.entity;

//模板实体类
public class Template {
    private String moban_id;//模板id
    private String moban_name;//模板名称
    private String moban_describe;//模板描述
    /**
     * The creation time is kept as raw text and is never parsed, so any format the caller supplies
     * is stored unchanged.
     */
    private String create_time;//创建时间
    private String status;//状态
    private String user_name;//创建人
    private String moban_type;//类型

    /**
     * Arguments are assigned in the same order the fields are declared. Every parameter is a
     * String, so passing two of them in swapped order still compiles and stores them silently in
     * the wrong fields.
     */
    public Template(String moban_id, String moban_name, String moban_describe, String create_time, String status, String user_name, String moban_type) {
        this.moban_id = moban_id;
        this.moban_name = moban_name;
        this.moban_describe = moban_describe;
        this.create_time = create_time;
        this.status = status;
        this.user_name = user_name;
        this.moban_type = moban_type;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes. A null field prints as 'null', so a missing
        // value and a blank one can be told apart in logs.
        return "Template{" +
                "moban_id='" + moban_id + '\'' +
                ", moban_name='" + moban_name + '\'' +
                ", moban_describe='" + moban_describe + '\'' +
                ", create_time='" + create_time + '\'' +
                ", status='" + status + '\'' +
                ", user_name='" + user_name + '\'' +
                ", moban_type='" + moban_type + '\'' +
                '}';
    }

    // 获取器 / 设置器
    public String getMoban_id() {
        return moban_id;
    }

    public void setMoban_id(String moban_id) {
        this.moban_id = moban_id;
    }

    public String getMoban_name() {
        return moban_name;
    }

    public void setMoban_name(String moban_name) {
        this.moban_name = moban_name;
    }

    public String getMoban_describe() {
        return moban_describe;
    }

    public void setMoban_describe(String moban_describe) {
        this.moban_describe = moban_describe;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getMoban_type() {
        return moban_type;
    }

    public void setMoban_type(String moban_type) {
        this.moban_type = moban_type;
    }
}
