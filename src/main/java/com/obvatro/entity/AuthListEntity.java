/*
 * Describes the verification records. DataBean wraps the fetched list, and each ListBean is both
 * read from the list response and posted back through Gson as a request body, so its field names
 * double as JSON keys in both directions. A record goes out to add with a null id and to mod with
 * the id it was fetched with. ListBean is Serializable, so a whole record can be handed between
 * components as one object.
 */
package com.obvatro.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Response of /realNameAuth/list.
 */
public class AuthListEntity {

    /**
     * The list is null when the response lacks a list key.
     */
    public static class DataBean {

        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        /**
         * Posted through Gson as the body of /realNameAuth/add and /realNameAuth/mod,
         * so the field names are the JSON keys.
         */
        public static class ListBean implements Serializable {

            private String id; //kept for /realNameAuth/mod; null on a new record
            /**
             * user_id is an int, unlike id, which is a String. Gson always writes primitive
             * fields, so a user_id that was never set goes out as 0.
             */
            private int user_id;
            private String face_img;
            private String alias;
            private int sex; //1 男, 0 女
            private String birthday;
            private String hospital_name;
            /**
             * hospital_id and keshi_id are ints and are sent as 0 when never set. Null strings
             * such as hospital_name are left out of Gson's output by default, so the two kinds of
             * field behave differently in the posted body.
             */
            private int hospital_id;
            private int keshi_id;
            private String zhicheng;
            private String attending;
            private String synopsis;
            private String id_card;
            /**
             * The image fields from idcard_front to qualification_hand are plain strings that are
             * sent as given. Nothing here checks them, and null ones are dropped from the JSON.
             */
            private String idcard_front;
            private String idcard_back;
            private String job_title;
            private String practicing_front;
            private String practicing_back;
            private String qualification_front;
            private String qualification_back;
            private String qualification_hand;

            /**
             * Explicit no-argument constructor. A new record starts with null strings and zero
             * ints and is filled through setters before it is posted.
             */
            public ListBean() {
            }

            public String getId() {
                return id;
            }

            /**
             * Gson skips null fields by default, so a record whose id is left null produces a body
             * with no id key at all.
             */
            public void setId(String id) {
                this.id = id;
            }

            public int getUser_id() {
                return user_id;
            }

            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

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
             * A new ListBean holds 0 here, which the field note reads as 女. Set sex explicitly
             * before posting a new record.
             */
            public int getSex() {
                return sex;
            }

            public void setSex(int sex) {
                this.sex = sex;
            }

            public String getBirthday() {
                return birthday;
            }

            public void setBirthday(String birthday) {
                this.birthday = birthday;
            }

            public String getHospital_name() {
                return hospital_name;
            }

            public void setHospital_name(String hospital_name) {
                this.hospital_name = hospital_name;
            }

            public int getHospital_id() {
                return hospital_id;
            }

            public void setHospital_id(int hospital_id) {
                this.hospital_id = hospital_id;
            }

            public int getKeshi_id() {
                return keshi_id;
            }

            public void setKeshi_id(int keshi_id) {
                this.keshi_id = keshi_id;
            }

            public String getZhicheng() {
                return zhicheng;
            }

            public void setZhicheng(String zhicheng) {
                this.zhicheng = zhicheng;
            }

            public String getAttending() {
                return attending;
            }

            public void setAttending(String attending) {
                this.attending = attending;
            }

            public String getSynopsis() {
                return synopsis;
            }

            public void setSynopsis(String synopsis) {
                this.synopsis = synopsis;
            }

            public String getId_card() {
                return id_card;
            }

            public void setId_card(String id_card) {
                this.id_card = id_card;
            }

            public String getIdcard_front() {
                return idcard_front;
            }

            public void setIdcard_front(String idcard_front) {
                this.idcard_front = idcard_front;
            }

            public String getIdcard_back() {
                return idcard_back;
            }

            public void setIdcard_back(String idcard_back) {
                this.idcard_back = idcard_back;
            }

            public String getJob_title() {
                return job_title;
            }

            public void setJob_title(String job_title) {
                this.job_title = job_title;
            }

            public String getPracticing_front() {
                return practicing_front;
            }

            public void setPracticing_front(String practicing_front) {
                this.practicing_front = practicing_front;
            }

            public String getPracticing_back() {
                return practicing_back;
            }

            public void setPracticing_back(String practicing_back) {
                this.practicing_back = practicing_back;
            }

            public String getQualification_front() {
                return qualification_front;
            }

            public void setQualification_front(String qualification_front) {
                this.qualification_front = qualification_front;
            }

            public String getQualification_back() {
                return qualification_back;
            }

            public void setQualification_back(String qualification_back) {
                this.qualification_back = qualification_back;
            }

            public String getQualification_hand() {
                return qualification_hand;
            }

            public void setQualification_hand(String qualification_hand) {
                this.qualification_hand = qualification_hand;
            }
        }
    }
}
