package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 一个商品的促销: id is the product id, list its promotions.
 */
public class PromotionGroup implements Serializable {
    private int id;
    private List<Promotion> list;

    public int getId() {
        return id;
    }

    public List<Promotion> getList() {
        return list;
    }
}
