/*
 * Holds four unread counters, which are read through getters only.
 */
package com.obvatro.entity;

/**
 * Response of /message/home/page/info: the unread counts of the home tab's modules.
 */
public class HomeMessageEntity {

    /**
     * There are no setters: Gson writes the fields by reflection, and any count missing from the
     * JSON stays 0.
     */
    public static class DataBean {

        private int pictureCount; //图文问诊
        private int voiceCount; //电话问诊
        private int videoCount; //视频问诊
        private int reportCount; //检查报告

        public int getPictureCount() {
            return pictureCount;
        }

        public int getVoiceCount() {
            return voiceCount;
        }

        public int getVideoCount() {
            return videoCount;
        }

        public int getReportCount() {
            return reportCount;
        }
    }
}
