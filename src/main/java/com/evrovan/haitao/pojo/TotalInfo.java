/*
 * Stores ten money and weight figures as Strings with no arithmetic, so nothing here keeps
 * total_fee or total_price consistent with the postage, tax or discount values, and each stays
 * null until set.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 *  总产品信息
 */
public class TotalInfo implements Serializable{

	private String international_postage;
	private String official_postage;
	/**
	 * The pay_ fields are separate from their unprefixed counterparts and are never derived from
	 * them here, so setting tax_fee leaves pay_tax_fee unchanged and the two can disagree.
	 */
	private String pay_international_postage;
	private String pay_official_postage;
	private String pay_tax_fee;
	private String tax_fee;
	/**
	 * Summing these after parsing with double carries binary rounding: 0.1 + 0.2 gives
	 * 0.30000000000000004, while BigDecimal on the same text gives exactly 0.3.
	 */
	private String total_fee;
	private String total_price;
	private String total_weight;
	/**
	 * Set on its own; no total in this class is reduced by it, so any subtraction happens wherever
	 * these values are computed.
	 */
	private String discount_amount;

	public String getInternational_postage() {
		return international_postage;
	}
	public void setInternational_postage(String international_postage) {
		this.international_postage = international_postage;
	}
	public String getOfficial_postage() {
		return official_postage;
	}
	public void setOfficial_postage(String official_postage) {
		this.official_postage = official_postage;
	}
	public String getPay_international_postage() {
		return pay_international_postage;
	}
	public void setPay_international_postage(String pay_international_postage) {
		this.pay_international_postage = pay_international_postage;
	}
	public String getPay_official_postage() {
		return pay_official_postage;
	}
	public void setPay_official_postage(String pay_official_postage) {
		this.pay_official_postage = pay_official_postage;
	}
	public String getPay_tax_fee() {
		return pay_tax_fee;
	}
	public void setPay_tax_fee(String pay_tax_fee) {
		this.pay_tax_fee = pay_tax_fee;
	}
	public String getTax_fee() {
		return tax_fee;
	}
	public void setTax_fee(String tax_fee) {
		this.tax_fee = tax_fee;
	}
	public String getTotal_fee() {
		return total_fee;
	}
	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}
	public String getTotal_price() {
		return total_price;
	}
	public void setTotal_price(String total_price) {
		this.total_price = total_price;
	}
	public String getTotal_weight() {
		return total_weight;
	}
	public void setTotal_weight(String total_weight) {
		this.total_weight = total_weight;
	}
	public String getDiscount_amount() {
		return discount_amount;
	}
	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}
	
}
