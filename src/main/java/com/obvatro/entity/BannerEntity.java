/*
 * The empty DataBean lets Gson parse the carousel response while discarding every key.
 */
package com.obvatro.entity;

/**
 * Response of /carousel/get. No member is read yet.
 */
public class BannerEntity {

    public static class DataBean {
    }
}
