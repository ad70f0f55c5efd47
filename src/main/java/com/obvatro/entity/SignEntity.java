/*
 * Carries one signature image as text inside DataBean.
 */
package com.obvatro.entity;

/**
 * Response of /sign/get.
 */
public class SignEntity {

    public static class DataBean {

        /**
         * Must be decoded from text to bytes before it can be drawn.
         */
        private String signImg; //Base64 签名图片

        public String getSignImg() {
            return signImg;
        }

        public void setSignImg(String signImg) {
            this.signImg = signImg;
        }
    }
}
