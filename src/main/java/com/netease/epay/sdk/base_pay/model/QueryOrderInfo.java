/*
 * Holds the order of that response; QueryCombinationEpayOrder reads only order.orderId, into
 * PayData.mainOrderId.
 */
package com.netease.epay.sdk.base_pay.model;

/**
 * query_order_info.htm: the order to pay.
 */
public class QueryOrderInfo {
    public Order order;

    public static class Order {
        public String orderId;
        /**
         * Amounts are kept as the strings received.
         */
        public String orderAmount;
        public String handFee;
        public String orderName;
        public String platformName;
        public String orderTime;
        public String behavior;
        public String userNotes;
        public String orderStatusDesc;
    }
}
