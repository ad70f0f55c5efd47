/*
 * Extends HotDrug with one extra sort_order string.
 */
package com.obvatro.entity;

/**
 * 药品列表中的一项: the HotDrug fields plus sort_order (numeric text).
 * isAdd is local state only; it starts false.
 */
public class DrugList extends HotDrug {

    private String sort_order;

    /**
     * Compare with Integer.parseInt, because as strings "10" sorts before "9".
     */
    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
