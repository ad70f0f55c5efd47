/*
 * DataBean carries profile data: an int hospital id, the hospital name, an alias and a follower
 * figure, all passed through getters and setters unchanged.
 */
package com.obvatro.entity;

/**
 * Response of /doctor/myInfo.
 */
public class MyInfoEntity {

    public static class DataBean {

        private int hospital_id;
        private String hospital_name;
        private String alias;
        /**
         * Kept as text, so showing it needs no conversion, but comparing or adding needs
         * Integer.parseInt first; for example, "120" gives 120.
         */
        private String fans; //粉丝数

        public int getHospital_id() {
            return hospital_id;
        }

        public void setHospital_id(int hospital_id) {
            this.hospital_id = hospital_id;
        }

        public String getHospital_name() {
            return hospital_name;
        }

        public void setHospital_name(String hospital_name) {
            this.hospital_name = hospital_name;
        }

        public String getAlias() {
            return alias;
        }

        public void setAlias(String alias) {
            this.alias = alias;
        }

        public String getFans() {
            return fans;
        }

        public void setFans(String fans) {
            this.fans = fans;
        }
    }
}
