/*
 * Groups a category id and name with its list of Template objects. The getter returns the stored
 * list itself, so changes made through getMoban_list show up in this object.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * 处方集: one category and its templates.
 */
public class Chufangji {

    private String type_id;
    private String type_name;
    private List<Template> moban_list;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }

    public List<Template> getMoban_list() {
        return moban_list;
    }

    public void setMoban_list(List<Template> moban_list) {
        this.moban_list = moban_list;
    }
}
