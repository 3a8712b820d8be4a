package com.evrovan.haitao.pojo;

/**
 * 购物车商品id: goods id and quantity.
 */
public class ProductId {
    private int id;
    private int quantity;

    public int getId() {
        return id;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }
}
