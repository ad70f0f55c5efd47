/*
 * Carries one unread-message count inside DataBean.
 */
package com.obvatro.entity;

/**
 * Response of /message/unReadCount: how many of the doctor's messages are unread.
 */
public class MessageCountEntity {

    public static class DataBean {

        /**
         * No setter exists, so only reflective deserialization changes it from 0.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
