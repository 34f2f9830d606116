/*
 * Holds the current payment in static fields shared by the pay screens, so it lives as long as the
 * process and each payment overwrites it.
 */
package com.netease.epay.sdk.base_pay;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.DiscountGroupItem;
import com.netease.epay.sdk.base_pay.model.HomeData;

import java.math.BigDecimal;

/**
 * The payment being made: the cashier's data, the way to pay chosen and the order paid.
 */
public class PayData {
    public static HomeData homeData;
    /** A card, the balance or an online bank. */
    public static IPayChooser nowPayChooser;
    /** The epay order being paid. */
    public static String mainOrderId;
    /** The check of the pay account before paying, or null. */
    public static HomeData.CheckBindMobileInfo checkBindMobileInfo;

    /** The order's amount less the discount chosen. */
    public static BigDecimal payAmount() {
        DiscountGroupItem discount = DiscountGroupItem.getChosen();
        // With a discount whose reduceAmount is 5 on an order of 100.00, the result is 95.00;
        // BaseData.orderAmount must be set, since both branches use it.
        return discount != null ? BaseData.orderAmount.subtract(discount.getReduce()) : BaseData.orderAmount;
    }
}
