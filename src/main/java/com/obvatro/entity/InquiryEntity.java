/*
 * Gives the shape of an inquiry-list result. The outer class holds nothing itself: DataBean
 * carries two counters and a list, and each ListBean describes one consultation with its patient,
 * doctor, kind, price, state and times. ListBean is Serializable, so a single row can be handed on
 * through Java serialization; DataBean is not. Every value goes in and out through plain getters
 * and setters, with no checks or conversion.
 */
package com.obvatro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of /admission/query (问诊列表).
 */
public class InquiryEntity {

    /**
     * The two counters are stored separately from list and are not computed from it, so they can
     * differ from list.size().
     */
    public static class DataBean {

        private int alreadyCount; //待接诊
        private int waitCount; //去预约
        /**
         * Null until set, so a caller that iterates it must guard against null as well as an empty
         * list.
         */
        private List<ListBean> list;

        public int getAlreadyCount() {
            return alreadyCount;
        }

        public void setAlreadyCount(int alreadyCount) {
            this.alreadyCount = alreadyCount;
        }

        public int getWaitCount() {
            return waitCount;
        }

        public void setWaitCount(int waitCount) {
            this.waitCount = waitCount;
        }

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Only this row type implements Serializable, and every field it holds is a String or a
         * primitive, so a serialized row carries all of its data.
         */
        public static class ListBean implements Serializable {

            private String id;
            private String patientId;
            private String doctorId;
            private String alias;
            private String sex;
            /**
             * Age is text here, so arithmetic needs Integer.parseInt first, which throws
             * NumberFormatException on null or non-digit text.
             */
            private String age;
            private String birthday;
            private String synopsis;
            private String face_img;
            private String mobile_phone;
            private String desc;
            private String type; //picture / voice / video
            /**
             * The amount is text, not a number; to add amounts, parse each one first, for example
             * "12.5" and "7.5" give 20.0.
             */
            private String amount;
            private int duration; //分钟
            /**
             * Stored without a range check, so any int in the input is kept as is.
             */
            private int status; //0..3
            private int hasDot; //未读数
            /**
             * Both times are long rather than int. Turning seconds into milliseconds needs a
             * multiplication by 1000L in long arithmetic: 2,000,000 × 1000 still fits in an int,
             * but 3,000,000 × 1000 = 3,000,000,000 is past the int maximum of 2,147,483,647 and
             * would wrap.
             */
            private long createTime; //秒
            private long appointmentTime; //秒

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getPatientId() {
                return patientId;
            }

            public void setPatientId(String patientId) {
                this.patientId = patientId;
            }

            public String getDoctorId() {
                return doctorId;
            }

            public void setDoctorId(String doctorId) {
                this.doctorId = doctorId;
            }

            public String getAlias() {
                return alias;
            }

            public void setAlias(String alias) {
                this.alias = alias;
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

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getSynopsis() {
                return synopsis;
            }

            public void setSynopsis(String synopsis) {
                this.synopsis = synopsis;
            }

            public String getFace_img() {
                return face_img;
            }

            public void setFace_img(String face_img) {
                this.face_img = face_img;
            }

            public String getMobile_phone() {
                return mobile_phone;
            }

            public void setMobile_phone(String mobile_phone) {
                this.mobile_phone = mobile_phone;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public int getDuration() {
                return duration;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            /**
             * Returns the stored int unchanged despite the is prefix; a count of 3 comes back as
             * 3, not as true.
             */
            public int isHasDot() {
                return hasDot;
            }

            public void setHasDot(int hasDot) {
                this.hasDot = hasDot;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public long getAppointmentTime() {
                return appointmentTime;
            }

            public void setAppointmentTime(long appointmentTime) {
                this.appointmentTime = appointmentTime;
            }
        }
    }
}
