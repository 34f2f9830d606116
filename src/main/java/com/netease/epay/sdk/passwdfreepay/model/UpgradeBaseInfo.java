/*
 * Unlike OpenBaseInfo, not Serializable; each displayInfo entry pairs an icon url with a message
 * for one point of the guide.
 */
package com.netease.epay.sdk.passwdfreepay.model;

import java.util.List;

/**
 * get_passwd_free_pay.htm for the upgrade guide: whether the limit can be raised, to which quota,
 * and the guide's title and points.
 */
public class UpgradeBaseInfo {
    public String passwdFreePayId;
    public boolean canIncreasePasswdFreeQuota;
    public String upgradeQuotaCode;
    public String inviteQuotaTitle;
    public List<DisplayInfo> displayInfo;

    public static class DisplayInfo {
        public String iconUrl;
        public String msg;
    }
}
