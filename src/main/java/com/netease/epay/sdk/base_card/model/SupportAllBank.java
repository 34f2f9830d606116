/*
 * A bank entry of the full add-card bank list. List gives the answer its shape, so Gson can parse
 * it.
 */
package com.netease.epay.sdk.base_card.model;

import java.util.ArrayList;

/**
 * A bank of the add-card bank list (query_support_banks.htm, whose answer is a List).
 */
public class SupportAllBank extends SupportAddBank {

    /**
     * The answer wraps the banks in bankList, which may be missing, so readers check for null.
     */
    public static class List {
        public ArrayList<SupportAllBank> bankList;
    }
}
