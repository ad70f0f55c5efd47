/*
 * Each DataBean is one report order with its patient's id, name, face image, sex, int age, start
 * time and unread report count. DataBean is Serializable, so one entry can be passed on whole;
 * values are stored without checks.
 */
package com.obvatro.entity;

import java.io.Serializable;

/**
 * Response element of /thirdPartyAgency/getOrderListByDoctor (报告单).
 */
public class ReportEntity {

    public static class DataBean implements Serializable {

        private String orderId;
        private String userId;
        private String userName;
        private String faceImage;
        private String sex; //"1" 男
        /**
         * An int here, unlike the String age in InquiryEntity.ListBean; if it is never set it
         * reads as 0.
         */
        private int age;
        /**
         * Text, not a number, so ordering by it as a String can mislead: "9".compareTo("10") is
         * positive, which puts "9" after "10".
         */
        private String startTime;
        /**
         * Stored as given; 0 and negative values are kept the same way.
         */
        private int unReadReportCount;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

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

        public int getAge() {
            return age;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getUnReadReportCount() {
            return unReadReportCount;
        }

        public void setUnReadReportCount(int unReadReportCount) {
            this.unReadReportCount = unReadReportCount;
        }
    }
}
