/*
 * Seven independent String fields, each only set and returned and null until set; no field is
 * derived from or checked against another.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 订单、优惠券等信息的实体类
 */
public class UserBean implements Serializable {

	/**
	 * The four orderlist fields share no state; the suffixes 1, 2 and 4 are only part of their
	 * names, and nothing here maps an index number to a field.
	 */
	private String orderlist;
	private String orderlist_1;
	private String orderlist_2;
	private String orderlist_4;

	private String submitOrder;
	private String coupon;
	private String address;

	public String getOrderlist() {
		return orderlist;
	}

	public void setOrderlist(String orderlist) {
		this.orderlist = orderlist;
	}

	public String getOrderlist_1() {
		return orderlist_1;
	}

	public void setOrderlist_1(String orderlist_1) {
		this.orderlist_1 = orderlist_1;
	}

	public String getOrderlist_2() {
		return orderlist_2;
	}

	public void setOrderlist_2(String orderlist_2) {
		this.orderlist_2 = orderlist_2;
	}

	public String getOrderlist_4() {
		return orderlist_4;
	}

	public void setOrderlist_4(String orderlist_4) {
		this.orderlist_4 = orderlist_4;
	}

	public String getSubmitOrder() {
		return submitOrder;
	}

	public void setSubmitOrder(String submitOrder) {
		this.submitOrder = submitOrder;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

}
