/*
 * Holds one code String with a getter and a setter.
 */
package com.obvatro.entity;

/**
 * 图形/短信验证码
 */
public class PinCode {

    private String code;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
