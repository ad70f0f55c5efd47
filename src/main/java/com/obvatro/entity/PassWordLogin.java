/*
 * Wraps one Login under DataBean.userInfo with no checks.
 */
package com.obvatro.entity;

/**
 * Response of /doctor/login, read as BaseResponse<PassWordLogin.DataBean>.
 */
public class PassWordLogin {

    public static class DataBean {

        /**
         * Stays null until set; check it before use.
         */
        private Login userInfo;

        public Login getUserInfo() {
            return userInfo;
        }

        public void setUserInfo(Login userInfo) {
            this.userInfo = userInfo;
        }
    }
}
