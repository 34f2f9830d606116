/*
 * Keeps the state that both host activities share: the launch info, the limit the user chose and
 * the payment sequence the user chose. A host calls onCreateSdkActivity to load the info from its
 * intent and forwards each activity result to onActivityResult. That method stores an edited
 * sequence under request code 4097 or an edited limit under 4098, and pushes a new limit to the
 * first fragment that implements IOpenPasswdFreePayView. getPayLimitInfo resolves the effective
 * limit in order: the edited value, then the first launch entry flagged isChoose, then the first
 * entry.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import java.util.List;

public class OpenPasswdFreePayActivityProxy {
    /**
     * The host activity, which supplies the intent and the fragment manager.
     */
    private final SdkActivity activity;
    public OpenBaseInfo openBaseInfo = null;                    // 上下文数据结构体
    public PayLimitInfo payLimitInfo = null;                    // 限额
    public List<DefaultPaySequence> defaultPaySequence = null;  // 默认支付方式排序

    public OpenPasswdFreePayActivityProxy(SdkActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns null rather than an empty string, so the host knows to use its default message.
     */
    public String getExitDialogMsg() {
        if (openBaseInfo != null && !TextUtils.isEmpty(openBaseInfo.popUpRetentionMsg)) {
            return openBaseInfo.popUpRetentionMsg;
        }
        return null;
    }

    void onCreateSdkActivity() {
        if (getIntent() != null) {
            OpenBaseInfo sPayInfo = (OpenBaseInfo) getIntent().getSerializableExtra("extra_key_base_pay_info");
            // A missing extra leaves openBaseInfo null, so every limit getter returns null and
            // showPayLimit does nothing.
            if (sPayInfo != null) {
                openBaseInfo = sPayInfo;
            }
        }
    }

    void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 4097) { // 进入修改支付方式页面后回包 解析下发的排序
            // Cancelled results, results without data and unknown request codes keep the previous
            // values.
            if (resultCode == Activity.RESULT_OK && data != null) {
                // An OK result without this extra resets the sequence to null.
                defaultPaySequence = (List<DefaultPaySequence>) data.getSerializableExtra("extra_key_pay_sequence");
            }
        } else if (requestCode == 4098) { // 进入修改限额页面后回包 解析修改后的限额
            if (resultCode == Activity.RESULT_OK && data != null) {
                payLimitInfo = (PayLimitInfo) data.getSerializableExtra("extra_key_pay_limit_selected");
                // Runs even when the extra was missing, so the fragment may receive null.
                notifyPayLimitChanged();
            }
        }
    }

    /**
     * 更新第一个 IOpenPasswdFreePayView fragment 中的限额
     */
    private void notifyPayLimitChanged() {
        // Only the first matching fragment is updated, because the loop breaks after it.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment f : fragments) {
                if (f instanceof IOpenPasswdFreePayView) {
                    ((IOpenPasswdFreePayView) f).updatePayLimit(payLimitInfo);
                    break;
                }
            }
        }
    }

    /**
     * 选择限额按钮点击事件
     */
    void showPayLimit() {
        List<PayLimitInfo> payLimitInfoList = getPayLimitInfoList();
        if (payLimitInfoList == null || payLimitInfoList.isEmpty()) {
            return;
        }
        // The preselected id is that of the effective limit, or the first entry's id when that id
        // is empty. For example, with entries a and b, b flagged isChoose and no edit yet, the
        // result is "b".
        PayLimitUpdateActivity.startWithBackIcon(activity, payLimitInfoList, TextUtils.isEmpty(defaultPayLimitId()) ? payLimitInfoList.get(0).id : defaultPayLimitId());
    }

    public PayLimitInfo getPayLimitInfo() {
        // A limit returned from the limit editor always takes precedence over the flags in the
        // launch list.
        if (payLimitInfo != null) {
            return payLimitInfo;
        }
        List<PayLimitInfo> payLimitInfoList = getPayLimitInfoList();
        if (payLimitInfoList != null && !payLimitInfoList.isEmpty()) {
            for (PayLimitInfo limitInfo : payLimitInfoList) {
                if (limitInfo.isChoose) {
                    return limitInfo;
                }
            }
            // When no entry is flagged isChoose, the first entry is the default. With entries a
            // and b both unflagged, a is returned.
            return payLimitInfoList.get(0);
        }
        return null;
    }

    List<DefaultPaySequence> getPaySequence() {
        return defaultPaySequence;
    }

    private List<PayLimitInfo> getPayLimitInfoList() {
        return openBaseInfo != null ? openBaseInfo.payLimitInfoList : null;
    }

    private String defaultPayLimitId() {
        PayLimitInfo payLimitInfo = getPayLimitInfo();
        return payLimitInfo != null ? payLimitInfo.id : null;
    }

    private Intent getIntent() {
        return activity.getIntent();
    }

    private FragmentManager getSupportFragmentManager() {
        return activity.getSupportFragmentManager();
    }
}
