/*
 * Groups two CompanyInfo objects and one TotalInfo, each null until set and held by reference, so
 * edits to a returned object change the one stored here.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 *  结算数据
 */
public class ProductPay implements Serializable{
	
	private CompanyInfo __dsb;
	private CompanyInfo __blyd;
	private TotalInfo __total;
	
	public CompanyInfo get__dsb() {
		return __dsb;
	}
	public void set__dsb(CompanyInfo __dsb) {
		this.__dsb = __dsb;
	}
	public CompanyInfo get__blyd() {
		return __blyd;
	}
	public void set__blyd(CompanyInfo __blyd) {
		this.__blyd = __blyd;
	}
	public TotalInfo get__total() {
		return __total;
	}
	public void set__total(TotalInfo __total) {
		this.__total = __total;
	}
}
