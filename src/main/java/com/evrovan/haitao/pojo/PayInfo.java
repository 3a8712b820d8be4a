/*
 * Holds 22 values that are only stored and returned: each getter returns its field unchanged, each
 * setter overwrites it, and nothing checks, converts or defaults them, so every field stays null
 * until its setter runs. Amounts, counts and dates are kept as String exactly as supplied, so any
 * comparison or arithmetic is left to the caller after parsing. Six fields are typed Object and
 * can hold a value of any type.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * Java serialization of an instance succeeds only if every value held is itself serializable, so
 * an Object field holding a non-serializable value makes writing the whole object fail with
 * NotSerializableException.
 */
public class PayInfo implements Serializable{
	/**
	 * Kept as text, so "10.00" and "10" are unequal strings even though they name the same amount;
	 * equality or totals need parsing first.
	 */
	private String amount ;
	private String code ;
	private String create_time ;
	/**
	 * Declared Object, so a reader must test the runtime type with instanceof before casting, or a
	 * ClassCastException follows.
	 */
	private Object description ;
	private String discount_amount ;
	private String discount_rule ;
	/**
	 * No parsing or ordering check happens here, so an expiry_date earlier than start_date is
	 * stored without complaint; any validity test belongs to the caller.
	 */
	private String expiry_date ;
	private String id ;
	/**
	 * As a String, "100" sorts before "20" when compared lexically, so a threshold check must
	 * compare parsed numbers and not the raw text.
	 */
	private String min_use_amount ;
	/**
	 * A missing count is null here, not 0; Integer.parseInt throws NumberFormatException on both
	 * null and non-digit text, so callers must handle both before converting.
	 */
	private String remain_count ;
	private String sale_activity_name ;
	private String start_date ;
	private String status ;
	/**
	 * Typed Object, so it may hold a single value or a collection; nothing here fixes which.
	 */
	private Object supplier_ids ;
	private Object supplier_name ;
	private String target_goods ;
	private Object target_url ;
	private Object target_user ;
	private String time_description ;
	private String type ;
	private Object type_desc ;
	private String use_mark ;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCreate_time() {
		return create_time;
	}
	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}
	public Object getDescription() {
		return description;
	}
	public void setDescription(Object description) {
		this.description = description;
	}
	public String getDiscount_amount() {
		return discount_amount;
	}
	public void setDiscount_amount(String discount_amount) {
		this.discount_amount = discount_amount;
	}
	public String getDiscount_rule() {
		return discount_rule;
	}
	public void setDiscount_rule(String discount_rule) {
		this.discount_rule = discount_rule;
	}
	public String getExpiry_date() {
		return expiry_date;
	}
	public void setExpiry_date(String expiry_date) {
		this.expiry_date = expiry_date;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getMin_use_amount() {
		return min_use_amount;
	}
	public void setMin_use_amount(String min_use_amount) {
		this.min_use_amount = min_use_amount;
	}
	public String getRemain_count() {
		return remain_count;
	}
	public void setRemain_count(String remain_count) {
		this.remain_count = remain_count;
	}
	public String getSale_activity_name() {
		return sale_activity_name;
	}
	public void setSale_activity_name(String sale_activity_name) {
		this.sale_activity_name = sale_activity_name;
	}
	public String getStart_date() {
		return start_date;
	}
	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public Object getSupplier_ids() {
		return supplier_ids;
	}
	public void setSupplier_ids(Object supplier_ids) {
		this.supplier_ids = supplier_ids;
	}
	public Object getSupplier_name() {
		return supplier_name;
	}
	public void setSupplier_name(Object supplier_name) {
		this.supplier_name = supplier_name;
	}
	public String getTarget_goods() {
		return target_goods;
	}
	public void setTarget_goods(String target_goods) {
		this.target_goods = target_goods;
	}
	public Object getTarget_url() {
		return target_url;
	}
	public void setTarget_url(Object target_url) {
		this.target_url = target_url;
	}
	public Object getTarget_user() {
		return target_user;
	}
	public void setTarget_user(Object target_user) {
		this.target_user = target_user;
	}
	public String getTime_description() {
		return time_description;
	}
	public void setTime_description(String time_description) {
		this.time_description = time_description;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Object getType_desc() {
		return type_desc;
	}
	public void setType_desc(Object type_desc) {
		this.type_desc = type_desc;
	}
	public String getUse_mark() {
		return use_mark;
	}
	public void setUse_mark(String use_mark) {
		this.use_mark = use_mark;
	}
	
}
