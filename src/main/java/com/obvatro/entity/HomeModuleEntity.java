/*
 * Plain holder for one home tile, filled either through the three-argument constructor or field by
 * field through the no-arg constructor and setters; nothing here checks or derives values.
 */
package com.obvatro.entity;

/**
 * One module tile of the home page: a background drawable, a name and an unread count (0 or less
 * hides the badge). Built locally, not read from the server.
 */
public class HomeModuleEntity {

    private int resId; //drawable
    private String name;
    /**
     * Stored as given, even if negative; whatever badge rule applies lives with the code that
     * reads getNum.
     */
    private int num; //未读数

    public HomeModuleEntity() {
    }

    public HomeModuleEntity(int resId, String name, int num) {
        this.resId = resId;
        this.name = name;
        this.num = num;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
