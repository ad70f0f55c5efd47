/*
 * One exam returned by the type-and-level queries, with an int id, a name, a double price and an
 * int status.
 */
package com.obvatro.entity;

/**
 * Response element of /examine/queryByTypeAndLevel and /examine/queryExamineByTypeAndId.
 */
public class CheckEntity {

    public static class DataBean {

        private int id;
        private String name;
        private double price;
        private int status; //0 可选

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        /**
         * A missing status key also leaves 0 through Java's default, so an item sent without
         * status reads the same as one marked selectable.
         */
        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
