/*
 * Carries one company's checkout data: its alias and partner strings, the GoodId list it applies
 * to, and two wrapped responses, discounts as DataInfo<PayData> and payAmount as
 * DataInfo<OrderData>.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

public class CompanyInfo implements Serializable {

	private String alias;
    private String partner;
    /**
     * Both DataInfo fields keep the whole wrapper, so callers read the payload through it and get
     * null when it was never set.
     */
    private DataInfo<PayData> discounts;
    private DataInfo<OrderData> payAmount;
    private List<GoodId> goodIdList;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

	public List<GoodId> getGoodIdList() {
		return goodIdList;
	}

	public void setGoodIdList(List<GoodId> goodIdList) {
		this.goodIdList = goodIdList;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public DataInfo<PayData> getDiscounts() {
		return discounts;
	}

	public void setDiscounts(DataInfo<PayData> discounts) {
		this.discounts = discounts;
	}

	public DataInfo<OrderData> getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(DataInfo<OrderData> payAmount) {
		this.payAmount = payAmount;
	}
}
