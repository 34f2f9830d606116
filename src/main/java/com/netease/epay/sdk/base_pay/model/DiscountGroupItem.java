package com.netease.epay.sdk.base_pay.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A discount the payment may use (a row of the discount page, its details the rows below it);
 * the payment puts them here (setGroupList) and the chosen one is marked.
 */
public class DiscountGroupItem {
    private static final List<DiscountGroupItem> GROUPS = new ArrayList<>();

    public String title;
    public String desc;
    public List<String> details = new ArrayList<>();
    public boolean isMark;

    public static List<DiscountGroupItem> getGroupList() {
        return GROUPS;
    }

    public static void setGroupList(List<DiscountGroupItem> groups) {
        GROUPS.clear();
        GROUPS.addAll(groups);
    }

    /** Marks the discount at position as chosen (-1: none). */
    public static void setDiscountData(int position) {
        for (int i = 0; i < GROUPS.size(); i++) {
            GROUPS.get(i).isMark = i == position;
        }
    }
}
