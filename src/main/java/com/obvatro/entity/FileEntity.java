/*
 * Holds the upload result envelope: an int code, a message, and a DataBean with the file address
 * plus a locally set slot number.
 */
package com.obvatro.entity;

/**
 * Response of /file/upload, parsed by hand with Gson (not through BaseResponse). code 0 means
 * success; msg is the server message otherwise.
 */
public class FileEntity {

    /**
     * A body without a code key also leaves 0, the success value, so a success check alone does
     * not prove that data is non-null.
     */
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        private String url; //文件地址
        /**
         * Set locally to the photo slot that started the upload.
         */
        private int type;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * type stays 0 until setType is called, unless the response itself carries a type key.
         */
        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
