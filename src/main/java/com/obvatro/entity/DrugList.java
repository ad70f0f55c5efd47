package com.obvatro.entity;

/**
 * 药品列表中的一项: the HotDrug fields plus sort_order (numeric text).
 * isAdd is local state only; it starts false.
 */
public class DrugList {

    private String goods_id;
    private String goods_name;
    private String guige;
    private String shop_price;
    private String goods_img;
    private String otc;
    private String goods_number;
    private String hanyupinyin;
    private String fuyongtianshu;
    private String danwei;
    private String goods_thumb;
    private String cpzl;
    private String goods_grade;
    private String sort_order;
    private boolean isAdd;

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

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

    public String getShop_price() {
        return shop_price;
    }

    public void setShop_price(String shop_price) {
        this.shop_price = shop_price;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public void setGoods_img(String goods_img) {
        this.goods_img = goods_img;
    }

    public String getOtc() {
        return otc;
    }

    public void setOtc(String otc) {
        this.otc = otc;
    }

    public String getGoods_number() {
        return goods_number;
    }

    public void setGoods_number(String goods_number) {
        this.goods_number = goods_number;
    }

    public String getHanyupinyin() {
        return hanyupinyin;
    }

    public void setHanyupinyin(String hanyupinyin) {
        this.hanyupinyin = hanyupinyin;
    }

    public String getFuyongtianshu() {
        return fuyongtianshu;
    }

    public void setFuyongtianshu(String fuyongtianshu) {
        this.fuyongtianshu = fuyongtianshu;
    }

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getGoods_thumb() {
        return goods_thumb;
    }

    public void setGoods_thumb(String goods_thumb) {
        this.goods_thumb = goods_thumb;
    }

    public String getCpzl() {
        return cpzl;
    }

    public void setCpzl(String cpzl) {
        this.cpzl = cpzl;
    }

    public String getGoods_grade() {
        return goods_grade;
    }

    public void setGoods_grade(String goods_grade) {
        this.goods_grade = goods_grade;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    @Override
    public String toString() {
        return "DrugList{" +
                "goods_id='" + goods_id + '\'' +
                ", goods_name='" + goods_name + '\'' +
                ", guige='" + guige + '\'' +
                ", shop_price='" + shop_price + '\'' +
                ", goods_img='" + goods_img + '\'' +
                ", otc='" + otc + '\'' +
                ", goods_number='" + goods_number + '\'' +
                ", hanyupinyin='" + hanyupinyin + '\'' +
                ", fuyongtianshu='" + fuyongtianshu + '\'' +
                ", danwei='" + danwei + '\'' +
                ", goods_thumb='" + goods_thumb + '\'' +
                ", cpzl='" + cpzl + '\'' +
                ", goods_grade='" + goods_grade + '\'' +
                ", sort_order='" + sort_order + '\'' +
                ", isAdd=" + isAdd +
                '}';
    }
}
