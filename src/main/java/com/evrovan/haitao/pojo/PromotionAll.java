/*
 * Holds two independent lists of PromotionGroup by reference; either may be null or empty, so
 * callers must check each one separately before iterating.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

/**
 *  所有优惠实体类
 */
public class PromotionAll implements Serializable{
	private List<PromotionGroup> __dsb;//海外直邮的
	private List<PromotionGroup> __blyd;//保税仓的
	
	public List<PromotionGroup> get__dsb() {
		return __dsb;
	}
	public void set__dsb(List<PromotionGroup> __dsb) {
		this.__dsb = __dsb;
	}
	public List<PromotionGroup> get__blyd() {
		return __blyd;
	}
	public void set__blyd(List<PromotionGroup> __blyd) {
		this.__blyd = __blyd;
	}
}
