/*
 * Bundles the cart list, promotion data and recommendation result into one serializable holder.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 购物车 数据实体类.<br/>
 */

public class CartInfo implements Serializable {

	public CartList cartList;

	public PromotionAll promotion;

	public DataInfo<CartRecommend> dataInfo;
}
