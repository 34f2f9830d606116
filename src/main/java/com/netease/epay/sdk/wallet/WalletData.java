/*
 * A static holder that stays null until main.htm first succeeds. WalletController and the
 * pay-management screen both write it.
 */
package com.netease.epay.sdk.wallet;

import com.netease.epay.sdk.base.model.AccountDetail;

/**
 * The wallet's figures (main.htm) while the wallet is open: its home and pay management draw
 * them, and a reload replaces them.
 */
public class WalletData {
    public static AccountDetail accountDetail;
}
