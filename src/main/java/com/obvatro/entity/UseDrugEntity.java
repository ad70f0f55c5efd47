/*
 * DataBean holds a list of ListBean, which adds nothing to HotDrug but gives the list its own
 * element type.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response of /common/drug/get (常用药). ListBean carries the HotDrug fields.
 */
public class UseDrugEntity {

    public static class DataBean {

        /**
         * Null until set; check it before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public void setList(List<ListBean> list) {
            this.list = list;
        }

        public static class ListBean extends HotDrug {
        }
    }
}
