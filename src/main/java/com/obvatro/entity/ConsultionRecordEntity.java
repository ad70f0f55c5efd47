/*
 * Maps the consultation-record response for one patient. DataBean wraps a list of ListBean
 * entries, each with a creation time in seconds, a type string, a description, an image list and a
 * nested UsersBean for the patient. ListBean and UsersBean are Serializable, so a whole entry,
 * patient included, can be passed on as one object; DataBean is not Serializable.
 */
package com.obvatro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of /admission/jiezhenInfoByPatientId (问诊记录).
 */
public class ConsultionRecordEntity {

    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Serializing an entry succeeds only if the runtime imageList is serializable. Gson fills
         * List fields with ArrayList, which is.
         */
        public static class ListBean implements Serializable {

            private long createTime; //秒
            private String type; //voice / picture ...
            private String desc;
            private List<String> imageList;
            /**
             * users is null when the entry has no users object, so check it before reading alias
             * or face_img.
             */
            private UsersBean users;

            /**
             * The value is in seconds, so multiply by 1000L for java.util.Date; for example, 90
             * becomes 90000 ms.
             */
            public long getCreateTime() {
                return createTime;
            }

            public void setCreateTime(long createTime) {
                this.createTime = createTime;
            }

            /**
             * Compare with equals, for example "voice".equals(type). The field note shows that
             * other values also occur.
             */
            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getDesc() {
                return desc;
            }

            public void setDesc(String desc) {
                this.desc = desc;
            }

            public List<String> getImageList() {
                return imageList;
            }

            public void setImageList(List<String> imageList) {
                this.imageList = imageList;
            }

            public UsersBean getUsers() {
                return users;
            }

            public void setUsers(UsersBean users) {
                this.users = users;
            }

            /**
             * As a static nested class it carries no reference to the enclosing ListBean. sex and
             * age are strings here, unlike the int age in AdmissionEntity.DataBean.
             */
            public static class UsersBean implements Serializable {

                private String alias;
                private String sex;
                private String age;
                private String face_img;

                public String getAlias() {
                    return alias;
                }

                public void setAlias(String alias) {
                    this.alias = alias;
                }

                public String getSex() {
                    return sex;
                }

                public void setSex(String sex) {
                    this.sex = sex;
                }

                public String getAge() {
                    return age;
                }

                public void setAge(String age) {
                    this.age = age;
                }

                public String getFace_img() {
                    return face_img;
                }

                public void setFace_img(String face_img) {
                    this.face_img = face_img;
                }
            }
        }
    }
}
