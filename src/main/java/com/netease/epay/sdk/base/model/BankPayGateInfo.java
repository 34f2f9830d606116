package com.netease.epay.sdk.base.model;

import java.util.ArrayList;

/**
 * get_payGate_info_by_bank.htm: what a bank's card form needs.
 */
public class BankPayGateInfo {
    public ArrayList<SignAgreementInfo> signAgreementInfos;
    public PayGateInfo payGateInfo;

    public static class PayGateInfo {
        public boolean isNeedCvv2;
        public boolean showPeriod;
    }
}
