/*
 * Holds the response in plain public fields named after its keys. Balance and Ebank implement
 * IPayChooser, so either can become PayData.nowPayChooser. The discounts and the phone check are
 * kept for the pages that use them.
 */
package com.netease.epay.sdk.base_pay.model;

import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;

/**
 * query_pay_methods.htm: what the cashier offers for the order: the balance, the account's cards,
 * online banks and discounts, and the check of the pay account's phone when one is needed.
 */
public class HomeData {
    public String orderId;
    /**
     * Kept as the string received; PayData.payAmount uses BaseData.orderAmount instead.
     */
    public String orderAmount;
    public boolean hasShortPwd;
    /** The account's phone, masked, or null. */
    public String accountMobile;
    public Balance balance;
    public ArrayList<PayCard> cards;
    public EbankInfo ebankInfo;
    /**
     * DiscountGroupItem.setGroupList accepts such a list and turns null into an empty one.
     */
    public ArrayList<DiscountGroupItem> discounts;
    public CheckBindMobileInfo checkBindMobileInfo;

    /** The wallet's balance as a way to pay. */
    public static class Balance implements IPayChooser {
        public String balance;
    }

    public static class EbankInfo {
        public ArrayList<Ebank> ebanks;

        /** An online bank to pay at. */
        public static class Ebank implements IPayChooser {
            public String bankId;
            public String bankName;
        }
    }

    /** The pay account must be confirmed (with an SMS code to its phone when needSmsVerify). */
    public static class CheckBindMobileInfo {
        public boolean needSmsVerify;
        public boolean inputMobileForbidden;
        public String mobile;
        public String maskedMobile;
        public ArrayList<SignAgreementInfo> agreementInfos;
        public String greyGroup;

        public String getGreyGroup() {
            return greyGroup;
        }
    }
}
