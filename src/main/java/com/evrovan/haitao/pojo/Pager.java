/*
 * Holds paging numbers for the cart recommendations: page size, start row and total. All three are
 * plain ints that default to 0 until set.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 购物车推荐,分页对象.<br/>
 */

public class Pager implements Serializable {

	private int page_size;

	private int start_row;

	private int total;

	
	public int getPage_size() {
		return page_size;
	}

	public void setPage_size(int page_size) {
		this.page_size = page_size;
	}

	public int getStart_row() {
		return start_row;
	}

	public void setStart_row(int start_row) {
		this.start_row = start_row;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

}
