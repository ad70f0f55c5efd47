/*
 * Gson model of the gift-setting reply. The outer class has no fields of its own and only holds
 * DataBean, which carries one setting. Gson matches JSON keys to the field names, so renaming a
 * field changes the key it reads and writes.
 */
package com.obvatro.entity;

/**
 * Response of /serverType/getActivity.
 */
public class ActivityResEntity {

    /**
     * Sent back whole to /serverType/modActivity after editing, so id and userId
     * are kept as received (Strings, so that absent values stay out of the JSON).
     */
    public static class DataBean {

        private String id;
        private String userId;
        private String type;
        /**
         * A key missing from the JSON leaves the primitives at their defaults: enable false,
         * activityCount and indate 0.
         */
        private boolean enable;
        private int activityCount; //赠送次数
        private int indate; //有效天数

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getActivityCount() {
            return activityCount;
        }

        public void setActivityCount(int activityCount) {
            this.activityCount = activityCount;
        }

        public int getIndate() {
            return indate;
        }

        public void setIndate(int indate) {
            this.indate = indate;
        }
    }
}
