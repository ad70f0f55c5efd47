/*
 * Holds a user's name, face image, sex and age as plain strings inside the nested DataBean. The
 * outer class declares no fields of its own, so every value lives in DataBean.
 */
package com.obvatro.entity;

/**
 * Response of /doctor/userInfo.
 */
public class UserInfoEntity {

    /**
     * Static, so it can be created without an enclosing UserInfoEntity instance.
     */
    public static class DataBean {

        private String userName;
        private String faceImage;
        private String sex;
        private String age;

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getFaceImage() {
            return faceImage;
        }

        public void setFaceImage(String faceImage) {
            this.faceImage = faceImage;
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
    }
}
