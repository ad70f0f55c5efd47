/*
 * Maps the assistant list response into DataBean, whose list holds one ListBean per person with
 * avatar, alias, role type, user name and attending text. Gson fills the fields by name, so the
 * underscored names mirror the JSON keys and can only be renamed together with them.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response of /assistant/list (我的助手).
 */
public class AssistantEntity {

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private String face_img;
            private String alias;
            private String type; //doctor / assistant / nurse
            private String user_name;
            private String attending;

            public String getFace_img() {
                return face_img;
            }

            public void setFace_img(String face_img) {
                this.face_img = face_img;
            }

            public String getAlias() {
                return alias;
            }

            public void setAlias(String alias) {
                this.alias = alias;
            }

            /**
             * Returns the raw role string. Compare it with equals against the values noted on the
             * field, and expect null when the key is absent.
             */
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getUser_name() {
                return user_name;
            }

            public void setUser_name(String user_name) {
                this.user_name = user_name;
            }

            public String getAttending() {
                return attending;
            }

            public void setAttending(String attending) {
                this.attending = attending;
            }
        }
    }
}
