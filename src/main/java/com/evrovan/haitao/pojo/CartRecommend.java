/*
 * Holds one page of cart recommendations as read from a response: the server time string, a Pager
 * with paging numbers, an int recommend_type and the list of RecommendGoods.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

public class CartRecommend implements Serializable {

	private String server_time;

	private Pager pager;

	private int recommend_type;

	private List<RecommendGoods> list;

	/**
	 * The no-arg constructor leaves every field null or zero until the setters fill them.
	 */
	public CartRecommend() {
	}
	
	public String getServer_time() {
		return server_time;
	}

	public void setServer_time(String server_time) {
		this.server_time = server_time;
	}

	public Pager getPager() {
		return pager;
	}

	public void setPager(Pager pager) {
		this.pager = pager;
	}

	public int getRecommend_type() {
		return recommend_type;
	}

	public void setRecommend_type(int recommend_type) {
		this.recommend_type = recommend_type;
	}

	public List<RecommendGoods> getList() {
		return list;
	}

	public void setList(List<RecommendGoods> list) {
		this.list = list;
	}
	
}
