/*
 * Holds the check items of one order: DataBean wraps a list of PatientCheckInfoListBean, each with
 * an int id, an item name, a result text and a per-doctor unread number. None of these types
 * implements Serializable, and none checks its values.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response of /thirdPartyAgency/getOrderById.
 */
public class OrderInfoEntity {

    public static class DataBean {

        /**
         * Null until set, so test for null before iterating.
         */
        private List<PatientCheckInfoListBean> patientCheckInfoList;

        public List<PatientCheckInfoListBean> getPatientCheckInfoList() {
            return patientCheckInfoList;
        }

        public void setPatientCheckInfoList(List<PatientCheckInfoListBean> patientCheckInfoList) {
            this.patientCheckInfoList = patientCheckInfoList;
        }

        public static class PatientCheckInfoListBean {

            private int id;
            private String checkItemName;
            /**
             * Free text with no format enforced by this class.
             */
            private String checkResult;
            /**
             * Held as an int, so any count comes back unchanged; 2 set is 2 read.
             */
            private int checkItemReadFlagForDoctor; //未读数

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getCheckItemName() {
                return checkItemName;
            }

            public void setCheckItemName(String checkItemName) {
                this.checkItemName = checkItemName;
            }

            public String getCheckResult() {
                return checkResult;
            }

            public void setCheckResult(String checkResult) {
                this.checkResult = checkResult;
            }

            public int getCheckItemReadFlagForDoctor() {
                return checkItemReadFlagForDoctor;
            }

            public void setCheckItemReadFlagForDoctor(int checkItemReadFlagForDoctor) {
                this.checkItemReadFlagForDoctor = checkItemReadFlagForDoctor;
            }
        }
    }
}
