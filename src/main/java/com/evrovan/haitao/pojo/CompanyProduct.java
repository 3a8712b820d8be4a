/*
 * Groups one company's cart products under its alias and logo source.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

public class CompanyProduct implements Serializable {
    private String alias;
    private String logo_src;
    private List<Product> list;

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getLogo_src() {
        return logo_src;
    }

    public void setLogo_src(String logo_src) {
        this.logo_src = logo_src;
    }

    /**
     * Returns the stored list itself, not a copy, so removals in CartList change this object's
     * list.
     */
    public List<Product> getList() {
        return list;
    }

    public void setList(List<Product> list) {
        this.list = list;
    }
}
