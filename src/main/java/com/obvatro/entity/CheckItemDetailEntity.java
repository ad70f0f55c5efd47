/*
 * One result file of a check report: its id, the file address and the doctor-read flag kept as a
 * string.
 */
package com.obvatro.entity;

/**
 * Response element of /checkReport/pathUrlList.
 */
public class CheckItemDetailEntity {

    public static class DataBean {

        private int id;
        private String pathUrl; //检查结果文件地址（图片或文档）
        private String doctorFlag; //"0" 医生未读

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getPathUrl() {
            return pathUrl;
        }

        public void setPathUrl(String pathUrl) {
            this.pathUrl = pathUrl;
        }

        /**
         * doctorFlag is a string flag. Compare with "0".equals(doctorFlag), which is also false
         * for null, instead of parsing it.
         */
        public String getDoctorFlag() {
            return doctorFlag;
        }

        public void setDoctorFlag(String doctorFlag) {
            this.doctorFlag = doctorFlag;
        }
    }
}
