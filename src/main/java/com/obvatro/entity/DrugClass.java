/*
 * One drug category with an id, name, image address and count, all kept as the strings the server
 * sends.
 */
package com.obvatro.entity;

/**
 * 药品分类. count is passed on as a String extra.
 */
public class DrugClass {

    private String cat_id;
    private String cat_name;
    private String cat_img;
    private String count;

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_img() {
        return cat_img;
    }

    public void setCat_img(String cat_img) {
        this.cat_img = cat_img;
    }

    /**
     * count stays text. Parse it with Integer.parseInt before any arithmetic, so "12" becomes 12.
     */
    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
