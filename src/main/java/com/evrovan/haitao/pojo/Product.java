package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 购物车商品. status "0" means unavailable; price is in yuan as text. partner, source, select and
 * promotionGroup are set by the app.
 */
public class Product implements Serializable {
    private int goods_id;
    private int product_id;
    private String product_name;
    private String pic_url;
    private String price;
    private int quantity;
    private String spec_name_desc;
    private String status;
    private String sell_side;
    private String supplier_id;
    private String supplier_name;
    private String country_pic_url;
    private String partner;
    private String source;
    private boolean select;
    private PromotionGroup promotionGroup;

    public int getGoods_id() {
        return goods_id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getPic_url() {
        return pic_url;
    }

    public String getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSpec_name_desc() {
        return spec_name_desc;
    }

    public String getStatus() {
        return status;
    }

    public String getSell_side() {
        return sell_side;
    }

    public String getSupplier_id() {
        return supplier_id;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getCountry_pic_url() {
        return country_pic_url;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public PromotionGroup getPromotionGroup() {
        return promotionGroup;
    }

    public void setPromotionGroup(PromotionGroup promotionGroup) {
        this.promotionGroup = promotionGroup;
    }
}
