/*
 * Holds the cart's products in two CompanyProduct groups, __dsb and __blyd, and works on their
 * product lists directly: removeProductFromList deletes given products from each group, and two
 * counters sum quantities over both groups, one for selected products only. A null group or an
 * empty list adds nothing.
 */
package com.evrovan.haitao.pojo;

import com.google.gson.Gson;
import com.evrovan.haitao.util.CollectionUtils;

import java.io.Serializable;
import java.util.List;

public class CartList implements Serializable {
    private CompanyProduct __dsb;

    private CompanyProduct __blyd;

    public CompanyProduct get__dsb() {
        return __dsb;
    }

    public void set__dsb(CompanyProduct dsbCompany) {
        this.__dsb = dsbCompany;
    }

    public CompanyProduct get__blyd() {
        return __blyd;
    }

    public void set__blyd(CompanyProduct blydCompany) {
        this.__blyd = blydCompany;
    }

    /**
     * Each delete list is applied only to its own group.
     */
    public void removeProductFromList(List<Product> deleteDsbList, List<Product> deleteBlydList) {
        remove(__dsb, deleteDsbList);
        remove(__blyd, deleteBlydList);
    }

    /**
     * Works on the list returned by getList, which is the CompanyProduct's own field, so removals
     * change the cart in place. List.remove(Object) drops the first element equal to each delete
     * node, so matching follows Product's equals.
     */
    private void remove(CompanyProduct company, List<Product> deleteList) {
        if (company != null) {
            List<Product> productList = company.getList();
            if (CollectionUtils.isNotEmpty(productList) && CollectionUtils.isNotEmpty(deleteList)) {
                for (Product deleteNode : deleteList) {
                    productList.remove(deleteNode);
                }
            }
        }
    }

    /**
     * E.g. selected products of quantity 2 and 1 plus an unselected one of 4 give 3 here and 7
     * from getTotalProductNum.
     */
    public int getSelectedProductNum() {
        int total = 0;
        if (__dsb != null) {
            List<Product> list = __dsb.getList();
            if (CollectionUtils.isNotEmpty(list)) {
                for (Product product : list) {
                    if (product.isSelect()) {
                        total += product.getQuantity();
                    }
                }
            }
        }
        if (__blyd != null) {
            List<Product> list = __blyd.getList();
            if (CollectionUtils.isNotEmpty(list)) {
                for (Product product : list) {
                    if (product.isSelect()) {
                        total += product.getQuantity();
                    }
                }
            }
        }
        return total;
    }

    public int getTotalProductNum() {
        int total = 0;
        if (__dsb != null) {
            List<Product> list = __dsb.getList();
            if (CollectionUtils.isNotEmpty(list)) {
                for (Product product : list) {
                    total += product.getQuantity();
                }
            }
        }
        if (__blyd != null) {
            List<Product> list = __blyd.getList();
            if (CollectionUtils.isNotEmpty(list)) {
                for (Product product : list) {
                    total += product.getQuantity();
                }
            }
        }
        return total;
    }

    /**
     * Serializes both groups with Gson, including their nested product lists.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
