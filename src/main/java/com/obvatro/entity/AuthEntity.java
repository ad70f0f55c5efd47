/*
 * Carries the real-name verification state as two strings: status and the failure reason.
 */
package com.obvatro.entity;

/**
 * Response of /realNameAuth/status (实名认证状态).
 */
public class AuthEntity {

    public static class DataBean {

        private String status; //never / wait / not_pass / finish
        private String reason; //审核失败原因

        /**
         * Compare with equals against never, wait, not_pass or finish. A null status means the key
         * was absent.
         */
        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
