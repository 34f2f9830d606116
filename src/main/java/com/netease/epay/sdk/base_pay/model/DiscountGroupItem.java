/*
 * Keeps the order's discounts in one static list and marks the chosen one with isMark.
 * setDiscountData picks by position, and getChosen returns the first marked item, which
 * PayData.payAmount subtracts.
 */
package com.netease.epay.sdk.base_pay.model;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A discount the cashier offers (one for a card names its quickPayId). The list of the order and
 * the one marked are kept for the discount page.
 */
public class DiscountGroupItem {
    private static List<DiscountGroupItem> groupList = new ArrayList<>();
    public String discountId;
    public String title;
    public String reduceAmount;
    public String quickPayId;
    public boolean isMark;

    public static List<DiscountGroupItem> getGroupList() {
        return groupList;
    }

    public static void setGroupList(List<DiscountGroupItem> list) {
        // Null becomes an empty list, so the loops never meet a null list.
        groupList = list != null ? list : new ArrayList<>();
    }

    /** Marks the discount at position, or none with -1. */
    public static void setDiscountData(int position) {
        // A position outside the list, such as -1, unmarks every item.
        for (int i = 0; i < groupList.size(); i++) {
            groupList.get(i).isMark = i == position;
        }
    }

    /** The discount marked, or null. */
    public static DiscountGroupItem getChosen() {
        for (DiscountGroupItem item : groupList) {
            if (item.isMark) {
                return item;
            }
        }
        return null;
    }

    public BigDecimal getReduce() {
        // reduceAmount must be a decimal string; a non-numeric value makes the BigDecimal
        // constructor throw NumberFormatException.
        return new BigDecimal(reduceAmount);
    }
}
