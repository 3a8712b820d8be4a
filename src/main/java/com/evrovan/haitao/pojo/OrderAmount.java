/*
 * Holds an order's amount breakdown: discount, postage, tax and total figures, all kept as
 * strings, plus the tax channel types on offer. No value is parsed or checked here, so any
 * arithmetic on these figures needs its own number conversion and handling of null or non-numeric
 * text.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

public class OrderAmount implements Serializable {

    private String discount_amount;// 优惠金额

    /**
     * Typed as Object, unlike the other amounts, so it can hold a value of any type; callers must
     * check its runtime type before use.
     */
    private Object bc_tax_fee;

    private String international_postage;// 国际运费

    private String official_postage;

    private String pay_international_postage;// 需要支付的国际运费

    private String pay_official_postage;

    private String pay_tax_fee;

    private String tax_channel_type;// 税费费率

    private String tax_fee;// 税费

    /**
     * No relation to total_price or the fee fields is computed here; each value is stored as
     * given.
     */
    private String total_fee;

    private String total_price;// 总的商品价格

    private String total_weight;// 总重量

    /**
     * Holds Integer values while tax_channel_type is a String, so matching the chosen type against
     * these options needs a conversion, e.g. "1" against 1.
     */
    private List<Integer> optional_tax_channel_types;// 可选税率

    public String getDiscount_amount() {
        return discount_amount;
    }

    public void setDiscount_amount(String discount_amount) {
        this.discount_amount = discount_amount;
    }

    /**
     * Returns the raw Object as stored; a number and a string would both pass through unchanged.
     */
    public Object getBc_tax_fee() {
        return bc_tax_fee;
    }

    public void setBc_tax_fee(Object bc_tax_fee) {
        this.bc_tax_fee = bc_tax_fee;
    }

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

    public String getTax_channel_type() {
        return tax_channel_type;
    }

    public void setTax_channel_type(String tax_channel_type) {
        this.tax_channel_type = tax_channel_type;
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

    /**
     * Returns the stored list itself, or null when never set.
     */
    public List<Integer> getOptional_tax_channel_types() {
        return optional_tax_channel_types;
    }

    public void setOptional_tax_channel_types(List<Integer> optional_tax_channel_types) {
        this.optional_tax_channel_types = optional_tax_channel_types;
    }
}
