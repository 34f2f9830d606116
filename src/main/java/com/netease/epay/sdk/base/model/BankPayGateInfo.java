/*
 * Data model for a bank's card-form answer; every nested type is Serializable too, so the whole
 * answer can be serialized as one object.
 */
package com.netease.epay.sdk.base.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * get_payGate_info_by_bank.htm: what a bank's card form needs.
 */
public class BankPayGateInfo implements Serializable {
    /**
     * The agreements shown for this bank.
     */
    public ArrayList<SignAgreementInfo> signAgreementInfos;
    public PayGateInfo payGateInfo;

    public static class PayGateInfo implements Serializable {
        public boolean isNeedCvv2;
        public boolean showPeriod;
    }
}
