/*
 * Holds one item of an order's check details: its name and a double price.
 */
package com.obvatro.entity;

/**
 * Response element of /PatientCheckInfo/getItemInfoForOrder.
 */
public class CheckDetailEntity {

    public static class DataBean {

        private String checkItemName;
        private double price;

        public String getCheckItemName() {
            return checkItemName;
        }

        public void setCheckItemName(String checkItemName) {
            this.checkItemName = checkItemName;
        }

        /**
         * The price is a double, so sums can show rounding error; for example, 0.1 + 0.2 gives
         * 0.30000000000000004. Format the value before display.
         */
        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }
    }
}
