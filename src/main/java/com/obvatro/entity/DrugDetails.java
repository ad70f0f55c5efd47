/*
 * Receives a drug's full description as fifteen strings that Gson fills by key name. Each field
 * name must therefore match the server key exactly, even where the stored content differs from
 * what the name suggests. Nothing is parsed or checked here, and absent keys leave null.
 */
package com.obvatro.entity;

/**
 * 药品详情
 */
public class DrugDetails {

    /**
     * goods_name and tongyongmingchen are separate strings, and either may be null on its own.
     */
    private String goods_name;
    private String tongyongmingchen; //通用名称
    private String guige;
    /**
     * The price is text. Parse it with new BigDecimal(shop_price) for exact money arithmetic, so
     * "12.50" keeps both decimals, whereas Double.parseDouble gives only an approximate value.
     */
    private String shop_price;
    private String danwei;
    /**
     * otc is kept as the raw string from the server; no boolean conversion is done.
     */
    private String otc;
    private String chengfen; //成分
    private String xingzhuang; //性状
    private String goods_brief; //适应症
    private String jixingcheng; //剂型
    private String jinji; //禁忌
    private String zhuyishixiang; //注意事项
    private String buliangfanying; //不良反应
    private String hanyupinyin; //用法用量
    private String original_img; //图片地址(相对)

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public String getTongyongmingchen() {
        return tongyongmingchen;
    }

    public void setTongyongmingchen(String tongyongmingchen) {
        this.tongyongmingchen = tongyongmingchen;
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

    public String getDanwei() {
        return danwei;
    }

    public void setDanwei(String danwei) {
        this.danwei = danwei;
    }

    public String getOtc() {
        return otc;
    }

    public void setOtc(String otc) {
        this.otc = otc;
    }

    public String getChengfen() {
        return chengfen;
    }

    public void setChengfen(String chengfen) {
        this.chengfen = chengfen;
    }

    public String getXingzhuang() {
        return xingzhuang;
    }

    public void setXingzhuang(String xingzhuang) {
        this.xingzhuang = xingzhuang;
    }

    public String getGoods_brief() {
        return goods_brief;
    }

    public void setGoods_brief(String goods_brief) {
        this.goods_brief = goods_brief;
    }

    public String getJixingcheng() {
        return jixingcheng;
    }

    public void setJixingcheng(String jixingcheng) {
        this.jixingcheng = jixingcheng;
    }

    public String getJinji() {
        return jinji;
    }

    public void setJinji(String jinji) {
        this.jinji = jinji;
    }

    public String getZhuyishixiang() {
        return zhuyishixiang;
    }

    public void setZhuyishixiang(String zhuyishixiang) {
        this.zhuyishixiang = zhuyishixiang;
    }

    public String getBuliangfanying() {
        return buliangfanying;
    }

    public void setBuliangfanying(String buliangfanying) {
        this.buliangfanying = buliangfanying;
    }

    public String getHanyupinyin() {
        return hanyupinyin;
    }

    public void setHanyupinyin(String hanyupinyin) {
        this.hanyupinyin = hanyupinyin;
    }

    /**
     * The address is relative, so a base address has to be prepended before loading the image.
     * Null means the response had no image key.
     */
    public String getOriginal_img() {
        return original_img;
    }

    public void setOriginal_img(String original_img) {
        this.original_img = original_img;
    }
}
