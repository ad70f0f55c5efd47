/*
 * Each DataBean pairs an int id and a name with a list of GoodsListBean entries, and each entry
 * carries three text fields. Values pass through the getters and setters untouched.
 */
package com.obvatro.entity;

import java.util.List;

/**
 * Response element of /moban/get (处方模板).
 */
public class MobanEntity {

    /**
     * Neither this class nor GoodsListBean implements Serializable, so they cannot go through Java
     * serialization as they stand.
     */
    public static class DataBean {

        private int moban_id;
        private String moban_name;
        /**
         * Null until set; check an entry for both null and an empty list before reading its goods.
         */
        private List<GoodsListBean> goodsList;

        public int getMoban_id() {
            return moban_id;
        }

        public void setMoban_id(int moban_id) {
            this.moban_id = moban_id;
        }

        public String getMoban_name() {
            return moban_name;
        }

        public void setMoban_name(String moban_name) {
            this.moban_name = moban_name;
        }

        public List<GoodsListBean> getGoodsList() {
            return goodsList;
        }

        public void setGoodsList(List<GoodsListBean> goodsList) {
            this.goodsList = goodsList;
        }

        public static class GoodsListBean {

            /**
             * All three are free text, and no unit or format is enforced here.
             */
            private String goods_name;
            private String guige;
            private String danwei;

            public String getGoods_name() {
                return goods_name;
            }

            public void setGoods_name(String goods_name) {
                this.goods_name = goods_name;
            }

            public String getGuige() {
                return guige;
            }

            public void setGuige(String guige) {
                this.guige = guige;
            }

            public String getDanwei() {
                return danwei;
            }

            public void setDanwei(String danwei) {
                this.danwei = danwei;
            }
        }
    }
}
