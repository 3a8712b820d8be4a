package com.evrovan.haitao.pojo;

import java.io.Serializable;

/**
 * 订单金额数据
 */
public class OrderData implements Serializable {
    private OrderAmount order_amount;

    public OrderAmount getOrder_amount() {
        return order_amount;
    }
}
