/*
 * Carries the relationNum string from the call-start response. It stays null if the response lacks
 * that key.
 */
package com.obvatro.entity;

/**
 * Response of /admission/call/start.
 */
public class CallEntity {

    public static class DataBean {

        private String relationNum; //中间号

        public String getRelationNum() {
            return relationNum;
        }

        public void setRelationNum(String relationNum) {
            this.relationNum = relationNum;
        }
    }
}
