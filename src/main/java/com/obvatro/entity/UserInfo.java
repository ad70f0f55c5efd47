/*
 * Three Strings for a patient's name, sex and birthday, with toString printing all three.
 */
package com.obvatro.entity;

/**
 * 处方上病人信息
 */
public class UserInfo {

    private String userName;
    /**
     * Stored as given; no mapping to a code or label happens here.
     */
    private String userSex;
    private String userBirthday;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getUserBirthday() {
        return userBirthday;
    }

    public void setUserBirthday(String userBirthday) {
        this.userBirthday = userBirthday;
    }

    @Override
    public String toString() {
        // Null fields print as 'null' inside quotes, for example userName='null' when no name was
        // set.
        return "UserInfo{" +
                "userName='" + userName + '\'' +
                ", userSex='" + userSex + '\'' +
                ", userBirthday='" + userBirthday + '\'' +
                '}';
    }
}
