package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 购物车推荐商品. price is in cents as text.
 */
public class RecommendGoods implements Serializable {
    private String title;
    private String price;
    private String first_pic;
    private String country_pic;
    private String supplier_name;
    private String product_url;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getFirst_pic() {
        return first_pic;
    }

    public String getCountry_pic() {
        return country_pic;
    }

    public String getSupplier_name() {
        return supplier_name;
    }

    public String getProduct_url() {
        return product_url;
    }
}
