/*
 * Each DataBean is one selectable check item: two ids, a name, an org id, a double price, a
 * selection status and a type, all plain stored values. DataBean is Serializable, so a chosen list
 * can travel through Java serialization.
 */
package com.obvatro.entity;

import java.io.Serializable;

/**
 * Response element of /PatientCheckInfo/checkList (检查项目).
 */
public class NewCheckKindListEntity {

    public static class DataBean implements Serializable {

        private int id;
        private int itemId;
        private String itemName;
        private int orgId;
        /**
         * A double, so sums can drift: 0.1 + 0.2 gives 0.30000000000000004, and totals meant for
         * display need rounding or BigDecimal.
         */
        private double price;
        /**
         * Stored as an int with no check, so a value outside the two listed is kept as is.
         */
        private int status; //0 未选, 1 已选
        private int type;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getItemId() {
            return itemId;
        }

        public void setItemId(int itemId) {
            this.itemId = itemId;
        }

        public String getItemName() {
            return itemName;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public int getOrgId() {
            return orgId;
        }

        public void setOrgId(int orgId) {
            this.orgId = orgId;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }
}
