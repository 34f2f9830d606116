/*
 * Plain holder of the recharge-card query reply: the two agreements, nested in Agreements, and the
 * list of card kinds, each a RechargeCard. Nothing here reads or checks the values.
 */
package com.netease.epay.sdk.depositwithdraw.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.ArrayList;

/**
 * query_recharge_cards_service.htm: the kinds of card taken and the agreements of the deposit.
 */
public class QueryRechargeCards {
    public Agreements agreementInfos;
    public ArrayList<RechargeCard> rechargeCardsServiceInfo;

    public static class Agreements {
        public SignAgreementInfo transferAgreement;
        public SignAgreementInfo reminderAgreement;
    }
}
