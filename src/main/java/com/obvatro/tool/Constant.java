/*
 * Holds string keys, nested in LiveDataEventBusKey, whose values equal their constant names, so
 * two keys collide only if their names do.
 */
package com.obvatro.tool;

public interface Constant {

    interface LiveDataEventBusKey {
        String NEXT_STEP = "NEXT_STEP";
        String POST_ADMISSION_NUM = "POST_ADMISSION_NUM";
        String POST_ADVICE = "POST_ADVICE";
        String POST_CHECK_ITEM = "POST_CHECK_ITEM";
        String SEARCH_CHECK = "SEARCH_CHECK";
        String CLEAR_UNREAD_COUNT = "CLEAR_UNREAD_COUNT";
        String REFRESH_MESSAGE_COUNT = "REFRESH_MESSAGE_COUNT";
        String CLEAR_UNREAD_PIC = "CLEAR_UNREAD_PIC";
    }
}
