/*
 * Holds one string, the QR code address. It is null until Gson or the setter fills it.
 */
package com.obvatro.entity;

/**
 * 医生二维码地址
 */
public class CodeUrl {

    private String qrcodeUrl;

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }
}
