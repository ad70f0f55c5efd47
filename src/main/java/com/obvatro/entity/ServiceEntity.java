/*
 * Service settings rows: DataBean holds one row's id, owner, switch, whole-number price, kind and
 * times, and getDefaultData builds a starting set of four disabled rows. The same DataBean type
 * also goes out inside ServicePostEntity, so any field added here also appears in that body when
 * it is serialized.
 */
package com.obvatro.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response element of /serverType/get (服务设置). DataBean is also posted back through
 * ServicePostEntity to /serverType/set.
 */
public class ServiceEntity {

    public static class DataBean implements Serializable {

        private int id; //0 for a row not yet saved
        private String userId;
        private boolean enable;
        /**
         * An int, so a fractional price cannot be held.
         */
        private int price;
        private String type; //picture / voice / video / activity (BaseConstant.ServiceType)
        /**
         * Text whose meaning depends on type; parse it before any arithmetic.
         */
        private String times; //次数(picture) 或 分钟(voice/video)

        public DataBean() {
        }

        /**
         * Does not set id, so rows built here keep id 0.
         */
        public DataBean(String userId, boolean enable, int price, String type, String times) {
            this.userId = userId;
            this.enable = enable;
            this.price = price;
            this.type = type;
            this.times = times;
        }

        /**
         * The fixed rows of the service settings screen, one per BaseConstant.ServiceType value:
         * picture, voice, video and activity. Returns a new list on every call.
         */
        public static List<DataBean> getDefaultData() {
            // Each row starts with userId and times null, enable false, price 0 and id 0. The
            // result is an ArrayList, so callers may add, remove or edit rows.
            List<DataBean> list = new ArrayList<>();
            list.add(new DataBean(null, false, 0, "picture", null));
            list.add(new DataBean(null, false, 0, "voice", null));
            list.add(new DataBean(null, false, 0, "video", null));
            list.add(new DataBean(null, false, 0, "activity", null));
            return list;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTimes() {
            return times;
        }

        public void setTimes(String times) {
            this.times = times;
        }
    }
}
