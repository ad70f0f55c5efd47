/*
 * Wraps the health-memo list response: DataBean carries a list of ListBean items, and each item
 * holds one advice text.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response of /advice/list (健康备忘).
 */
public class AdviceEntity {

    public static class DataBean {

        /**
         * This stays null when the response has no list key; no empty list is created by default.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean {

            private String advice;

            public String getAdvice() {
                return advice;
            }

            public void setAdvice(String advice) {
                this.advice = advice;
            }
        }
    }
}
