/*
 * Holds the data part of the consultation-details response as a plain bean. Gson fills it by
 * matching field names, so face_img, createTime and imageList must keep the exact spelling of the
 * JSON keys.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response of /admission/get/details (问诊详情).
 */
public class AdmissionEntity {

    /**
     * Missing numeric keys stay 0, while missing strings and the image list stay null. Check
     * imageList for null before iterating it.
     */
    public static class DataBean {

        private int id;
        private String alias;
        private String sex; //"1" 男
        private int age;
        private String face_img;
        private String desc;
        private long createTime; //秒
        private List<String> imageList;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        /**
         * sex is a String, so compare with "1".equals(sex). That form also returns false instead
         * of throwing when sex is null.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getFace_img() {
            return face_img;
        }

        public void setFace_img(String face_img) {
            this.face_img = face_img;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        /**
         * The value is in seconds, so multiply by 1000L before building a java.util.Date; for
         * example, 60 becomes 60000 ms.
         */
        public long getCreateTime() {
            return createTime;
        }

        public void setCreateTime(long createTime) {
            this.createTime = createTime;
        }

        public List<String> getImageList() {
            return imageList;
        }

        public void setImageList(List<String> imageList) {
            this.imageList = imageList;
        }
    }
}
