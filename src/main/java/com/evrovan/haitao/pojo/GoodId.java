package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 结算商品: goods id and quantity.
 */
public class GoodId implements Serializable {
    private int goods_id;
    private int quantity;

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
