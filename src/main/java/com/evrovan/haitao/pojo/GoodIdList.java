/*
 * Holds GoodId lists in the same two groups, __dsbids and __blydids, that CartIdList keeps as
 * ProductId lists; it has no logic beyond getters and setters.
 */
package com.evrovan.haitao.pojo;

import java.io.Serializable;
import java.util.List;

public class GoodIdList implements Serializable {
    private List<GoodId> __dsbids;

    private List<GoodId> __blydids;

    public List<GoodId> get__dsbids() {
        return __dsbids;
    }

    public void set__dsbids(List<GoodId> dsbIds) {
        this.__dsbids = dsbIds;
    }

    public List<GoodId> get__blydids() {
        return __blydids;
    }

    public void set__blydids(List<GoodId> blydIds) {
        this.__blydids = blydIds;
    }
}
