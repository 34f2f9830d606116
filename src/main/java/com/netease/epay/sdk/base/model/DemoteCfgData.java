/*
 * Server switches that degrade particular flows, and the single place that acts on a rule.
 */
package com.netease.epay.sdk.base.model;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * Which flows the server has degraded (get_demote_cfg.htm); a degraded flow goes to its web page,
 * or tells the user and ends.
 */
public class DemoteCfgData {
    public Rule forgetPwdDegrade;
    public Rule addCardDegrade;
    public Rule addCardUpgradeDegrade;

    /**
     * Does nothing unless the rule exists and is flagged degrade. A URL takes priority: with one,
     * the web page opens. Without one, a message fragment shows rule.msg under code FC0010, and
     * its callback fails the whole SDK through ExitUtil.
     */
    public static void processRuleResult(FragmentActivity activity, Rule rule) {
        if (rule == null || !rule.degrade) {
            return;
        }
        if (!TextUtils.isEmpty(rule.url)) {
            WebViewActivity.launch(activity, rule.url);
        } else {
            LogicUtil.showFragmentInActivity(OnlyMessageFragment.getInstance("FC0010", rule.msg,
                    (code, msg) -> ExitUtil.failCallback(code, msg)), activity);
        }
    }

    public static class Rule {
        public boolean degrade;
        public String msg;
        /** The web page that stands in for the flow (it names "epaySdkDegrade"). */
        public String url;
    }
}
