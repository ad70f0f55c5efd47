/*
 * Pairs a mobile number with its code, both as plain strings with no check on format or length.
 */
package com.obvatro.entity;

/**
 * 验证码
 */
public class YanZhengMa {

    private String mobile;
    private String mobile_code;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile_code() {
        return mobile_code;
    }

    public void setMobile_code(String mobile_code) {
        this.mobile_code = mobile_code;
    }
}
