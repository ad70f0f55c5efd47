/*
 * Holds one row of a doctor's check records: order id, patient name, sex, age, product text, start
 * time, office, doctor and title, all as strings. Only DataBean is Serializable. Because it is a
 * static nested class, it carries no hidden reference to CheckRecordEntity, so the outer class
 * does not need to be serializable too.
 */
package com.obvatro.entity;

import java.io.Serializable;

/**
 * Response element of /PatientCheckInfo/getCheckRecordForDoctor (检查记录).
 */
public class CheckRecordEntity {

    /**
     * Every field is a String, so Java serialization needs nothing beyond the interface. No
     * serialVersionUID is declared, so adding or removing fields changes the computed one.
     */
    public static class DataBean implements Serializable {

        private String orderId;
        private String patientName;
        private String sex; //"1" 男
        private String age;
        private String productDesc;
        private String startTime;
        private String officeName;
        private String doctorName;
        private String title;

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getPatientName() {
            return patientName;
        }

        public void setPatientName(String patientName) {
            this.patientName = patientName;
        }

        /**
         * Use "1".equals(sex) so that a null sex yields false instead of throwing.
         */
        public String getSex() {
            return sex;
        }

        public void setSex(String sex) {
            this.sex = sex;
        }

        /**
         * Age is text, so parse it with Integer.parseInt before any arithmetic.
         */
        public String getAge() {
            return age;
        }

        public void setAge(String age) {
            this.age = age;
        }

        public String getProductDesc() {
            return productDesc;
        }

        public void setProductDesc(String productDesc) {
            this.productDesc = productDesc;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getOfficeName() {
            return officeName;
        }

        public void setOfficeName(String officeName) {
            this.officeName = officeName;
        }

        public String getDoctorName() {
            return doctorName;
        }

        public void setDoctorName(String doctorName) {
            this.doctorName = doctorName;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
