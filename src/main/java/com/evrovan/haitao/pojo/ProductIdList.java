/*
 * Carries two lists of Integer ids by reference: getters hand back the very List objects the
 * setters received, so changes through either side show on both, and each list is null until set.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

/**
 *  结算数据请求参数
 */
public class ProductIdList implements Serializable{

	private List<Integer> __blydids;
	private List<Integer> __dsbids;
	
	public List<Integer> get__dsbids() {
		return __dsbids;
	}
	public void set__dsbids(List<Integer> __dsbids) {
		this.__dsbids = __dsbids;
	}
	public List<Integer> get__blydids() {
		return __blydids;
	}
	public void set__blydids(List<Integer> __blydids) {
		this.__blydids = __blydids;
	}
}
