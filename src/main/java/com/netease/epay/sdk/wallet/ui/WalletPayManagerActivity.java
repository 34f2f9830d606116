/*
 * Implements the hooks of AbsManagerActivity against the shared WalletData.accountDetail. Getters
 * read its fields and setters write them in place. refresh reloads main.htm, replaces the whole
 * object, then asks the base class to redraw. The modify-phone and self-help entries show only
 * when their text is not empty. The fingerprint option depends on an enrolled finger on the
 * device, not on the account.
 */
package com.netease.epay.sdk.wallet.ui;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.AccountDetail;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.WalletData;

/**
 * The wallet's pay management: it reads and keeps the account's state in WalletData (main.htm);
 * whether a finger can be set is the device's (a finger enrolled in the system).
 */
public class WalletPayManagerActivity extends AbsManagerActivity {

    /**
     * Every hook goes through this method, so WalletData.accountDetail must be non-null before any
     * hook runs. A field access on null throws NullPointerException.
     */
    private AccountDetail data() {
        return WalletData.accountDetail;
    }

    @Override
    protected void updateIsOpenFingerprintPay(boolean isOpen) {
        // The write lands in the shared object, so other screens that read WalletData get the new
        // value without a reload.
        data().isOpenFingerprintPay = isOpen;
    }

    @Override
    protected void updateHasShortPwd(boolean hasShortPwd) {
        data().hasShortPwd = hasShortPwd;
    }

    @Override
    protected void refresh() {
        // Passes false where WalletController passes true. A failed reload leaves the old object
        // and the current view in place.
        HttpClient.startRequest("main.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountDetail>() {
            @Override
            public void success(FragmentActivity activity, AccountDetail detail) {
                WalletData.accountDetail = detail;
                refreshViewState();
            }
        });
    }

    @Override
    protected boolean isOpenFingerprintPay() {
        return data().isOpenFingerprintPay;
    }

    @Override
    protected boolean isCanSetFingerprintPay() {
        return new FingerPrintHelper(getApplicationContext()).hasEnrolledFingerprints();
    }

    @Override
    protected boolean isFreePassProtect() {
        return data().isFreePassProtect;
    }

    @Override
    protected boolean hasProtect() {
        return data().hasProtect;
    }

    @Override
    protected boolean hasShortPwd() {
        return data().hasShortPwd;
    }

    @Override
    protected boolean showModifyPhoneEntrence() {
        return !TextUtils.isEmpty(getMaskProtectPhone());
    }

    @Override
    protected String getMaskProtectPhone() {
        return data().maskProtectPhone;
    }

    @Override
    protected void setMaskProtectPhone(String newMaskProtectPhone) {
        data().maskProtectPhone = newMaskProtectPhone;
    }

    @Override
    protected String getSelfHelperUrl() {
        return data().selfHelpUrl;
    }

    @Override
    protected boolean showSelfHelpEntrence() {
        return !TextUtils.isEmpty(getSelfHelperUrl());
    }
}
