package com.evrovan.haitao.pojo;

/**
 * 我的页面数据: order counts as strings.
 */
public class MineData {
    private OrderInfoBean order_info;

    public OrderInfoBean getOrder_info() {
        return order_info;
    }

    public static class OrderInfoBean {
        private String to_pay;// 待付款
        private String to_receive;// 待收货

        public String getTo_pay() {
            return to_pay;
        }

        public String getTo_receive() {
            return to_receive;
        }
    }
}
