/*
 * Shapes a message list: DataBean holds the rows, and each Serializable ListBean carries one
 * message's id, title, content, kind, creation time and read flag. Fields are only stored and
 * returned; nothing here sorts, filters or marks messages.
 */
package com.obvatro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of /message/query (消息).
 */
public class MsgEntity {

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean implements Serializable {

            /**
             * The id has a getter but no setter, so on rows built with new it stays null.
             */
            private String id;
            private String title;
            private String content;
            /**
             * Kind is free text; compare it with equals, because a switch on a null String throws
             * NullPointerException.
             */
            private String type; //system / pay / picture / voice / video / check
            private long createTime; //秒
            /**
             * Defaults to false, so a row whose input lacks this key reads as unread.
             */
            private boolean readFlag;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            public boolean isReadFlag() {
                return readFlag;
            }

            public void setReadFlag(boolean readFlag) {
                this.readFlag = readFlag;
            }
        }
    }
}
