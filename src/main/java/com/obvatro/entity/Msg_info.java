/*
 * One chat message held as three Strings, built with the empty constructor and then filled through
 * the setters.
 */
package com.obvatro.entity;

/**
 * 咨询消息
 * msg_type: "0" patient to doctor, "1" doctor to patient. msg_time: seconds since the epoch as text.
 */
public class Msg_info {

    /**
     * Test the side with "1".equals(msg_type), which gives false for null instead of throwing.
     */
    private String msg_type;
    private String msg_time;
    private String msg_content;

    public Msg_info() {
    }

    public String getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public void setMsg_content(String msg_content) {
        this.msg_content = msg_content;
    }
}
