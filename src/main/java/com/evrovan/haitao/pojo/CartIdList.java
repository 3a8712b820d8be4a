/*
 * Keeps the server's cart id lists in two groups, __dsbids and __blydids, of ProductId entries,
 * plus a code and message. Callers sync these against Product lists, matching goods id to id:
 * removeProductIdFromList drops ids of deleted goods, and updateDsbNum and updateBlydNum copy
 * quantities over. getTotalNum and getCategoryNum then read both groups, and saveCartIdList2Server
 * posts the object for the logged-in user.
 */
package com.evrovan.haitao.pojo;

import com.google.gson.Gson;
import com.evrovan.haitao.common.UserSession;
import com.evrovan.haitao.network.NetworkSubscriber;
import com.evrovan.haitao.network.RetrofitClient;
import com.evrovan.haitao.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车商品id列表.<br/>
 */

public class CartIdList {
    private static final String tag = CartIdList.class.getSimpleName();
    private String code;
    private String message;
    private List<ProductId> __dsbids;
    private List<ProductId> __blydids;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<ProductId> get__dsbids() {
        return __dsbids;
    }

    public void set__dsbids(List<ProductId> dsbIds) {
        this.__dsbids = dsbIds;
    }

    public List<ProductId> get__blydids() {
        return __blydids;
    }

    public void set__blydids(List<ProductId> blydIds) {
        this.__blydids = blydIds;
    }

    /**
     * Each group is pruned only against its own product list.
     */
    public void removeProductIdFromList(List<Product> dsbList, List<Product> blydList) {
        remove(dsbList, __dsbids);
        remove(blydList, __blydids);
    }

    /**
     * Matches are gathered first and removed after both loops, since removing from productIdList
     * while iterating it would throw ConcurrentModificationException. Nothing changes when
     * CollectionUtils.isNotEmpty returns false for either list.
     */
    private void remove(List<Product> productList, List<ProductId> productIdList) {
        if (!CollectionUtils.isNotEmpty(productList) || !CollectionUtils.isNotEmpty(productIdList)) {
            return;
        }
        List<ProductId> tempList = new ArrayList<>();
        for (Product product : productList) {
            for (ProductId productId : productIdList) {
                if (product.getGoods_id() == productId.getId()) {
                    tempList.add(productId);
                }
            }
        }
        if (CollectionUtils.isNotEmpty(tempList)) {
            for (ProductId goodsId : tempList) {
                // productIdList is this object's own field, so List.remove(Object) changes it in
                // place.
                productIdList.remove(goodsId);
            }
        }
    }

    /**
     * Ids with no matching product keep their old quantity; if two products share an id, the later
     * one wins, e.g. quantities 2 then 5 leave the id at 5.
     */
    public void updateDsbNum(CompanyProduct dsbCompany) {
        if (dsbCompany == null) {
            return;
        }
        List<Product> dsbList = dsbCompany.getList();
        if (dsbList == null || __dsbids == null) {
            return;
        }
        for (Product product : dsbList) {
            for (ProductId productId : __dsbids) {
                if (product.getGoods_id() == productId.getId()) {
                    productId.setQuantity(product.getQuantity());
                }
            }

        }
    }

    public void updateBlydNum(CompanyProduct blydCompany) {
        if (blydCompany == null) {
            return;
        }
        List<Product> blydList = blydCompany.getList();
        if (blydList == null || __blydids == null) {
            return;
        }
        for (Product product : blydList) {
            for (ProductId productId : __blydids) {
                if (product.getGoods_id() == productId.getId()) {
                    productId.setQuantity(product.getQuantity());
                }
            }

        }
    }

    /**
     * Sums quantities over both groups, skipping a null one; e.g. __dsbids quantities 2 and 3 plus
     * a __blydids entry of 1 give 6.
     */
    public int getTotalNum() {
        int totalNum = 0;
        if (__dsbids != null && __dsbids.size() > 0) {
            for (ProductId id : __dsbids) {
                totalNum += id.getQuantity();
            }
        }
        if (__blydids != null && __blydids.size() > 0) {
            for (ProductId id : __blydids) {
                totalNum += id.getQuantity();
            }
        }
        return totalNum;
    }

    /**
     * Counts entries, not quantities: the getTotalNum example gives 3.
     */
    public int getCategoryNum() {
        int total = 0;
        if (__dsbids != null && __dsbids.size() > 0) {
            total = total + __dsbids.size();
        }
        if (__blydids != null && __blydids.size() > 0) {
            total = total + __blydids.size();
        }
        return total;
    }

    /**
     * With no logged-in user nothing is sent; the response is read as a DataInfo<String> whose
     * code is compared to "1".
     */
    public void saveCartIdList2Server() {
        UserInfo userInfo = UserSession.getInstance().getUser();
        if (userInfo == null) {
            return;
        }
        RetrofitClient.getInstance().saveCartIds(null, userInfo.getUserid(), this, new NetworkSubscriber() {
            @Override
            public void onError(Throwable e) {
            	
            }

            @Override
            public void onNext(Object o) {
                handleResult((DataInfo<String>) o);
            }

            public void handleResult(DataInfo<String> result) {
                if (result != null && "1".equals(result.getCode())) {
                }
            }
        });
    }

    /**
     * Gson skips static fields by default, so the JSON has code, message and both id lists but not
     * tag.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
