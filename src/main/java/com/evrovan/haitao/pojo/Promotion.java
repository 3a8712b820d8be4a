/*
 * Stores 16 String fields that are only set and returned, with no checks, conversions or defaults,
 * so each is null until its setter runs. Times, counts and rule data are all plain text, and
 * turning them into dates or numbers is left to callers.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 *	我的优惠券和推广中心优惠券的实体类 
 */
public class Promotion implements Serializable{
	/**
	 * Nothing ties begin_time to end_time; an end earlier than the begin is stored as given.
	 */
	private String begin_time;
	private String discount_rule;
	/**
	 * 满多少减多少
	 */
	private String discount_tip;
	/**
	 * 满多少减多少新字段
	 */
	private String discount_tip_new;
	private String end_time;
	/**
	 * Stored exactly as passed, with no trimming or case folding, so " AB1" and "AB1" are
	 * different values here.
	 */
	private String exchange_code;
	private String id;
	private String name;
	/**
	 * Kept as one opaque String; this class never parses it and never relates it to
	 * promotion_rule_type, so any pairing of the two is up to the code that reads them.
	 */
	private String promotion_rule_data;
	private String promotion_rule_type;
	private String shopping_cart_tip;
	private String target_goods;
	private String target_url;
	private String target_user;
	private String type;
	/**
	 * Because this is a String, null and "0" differ: null means the setter never ran, while "0" is
	 * an explicit count; Integer.parseInt throws NumberFormatException on null or non-digit text.
	 */
	private String usable_count;

	public String getBegin_time() {
		return begin_time;
	}

	public void setBegin_time(String begin_time) {
		this.begin_time = begin_time;
	}

	public String getDiscount_rule() {
		return discount_rule;
	}

	public void setDiscount_rule(String discount_rule) {
		this.discount_rule = discount_rule;
	}

	public String getDiscount_tip() {
		return discount_tip;
	}

	public void setDiscount_tip(String discount_tip) {
		this.discount_tip = discount_tip;
	}

	public String getDiscount_tip_new() {
		return discount_tip_new;
	}

	public void setDiscount_tip_new(String discount_tip_new) {
		this.discount_tip_new = discount_tip_new;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getExchange_code() {
		return exchange_code;
	}

	public void setExchange_code(String exchange_code) {
		this.exchange_code = exchange_code;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPromotion_rule_data() {
		return promotion_rule_data;
	}

	public void setPromotion_rule_data(String promotion_rule_data) {
		this.promotion_rule_data = promotion_rule_data;
	}

	public String getPromotion_rule_type() {
		return promotion_rule_type;
	}

	public void setPromotion_rule_type(String promotion_rule_type) {
		this.promotion_rule_type = promotion_rule_type;
	}

	public String getShopping_cart_tip() {
		return shopping_cart_tip;
	}

	public void setShopping_cart_tip(String shopping_cart_tip) {
		this.shopping_cart_tip = shopping_cart_tip;
	}

	public String getTarget_goods() {
		return target_goods;
	}

	public void setTarget_goods(String target_goods) {
		this.target_goods = target_goods;
	}

	public String getTarget_url() {
		return target_url;
	}

	public void setTarget_url(String target_url) {
		this.target_url = target_url;
	}

	public String getTarget_user() {
		return target_user;
	}

	public void setTarget_user(String target_user) {
		this.target_user = target_user;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUsable_count() {
		return usable_count;
	}

	public void setUsable_count(String usable_count) {
		this.usable_count = usable_count;
	}
}
