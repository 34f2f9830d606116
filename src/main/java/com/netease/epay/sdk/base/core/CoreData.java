/*
 * Global flags for the current business, defaulting to the wallet business with wallet mode off.
 */
package com.netease.epay.sdk.base.core;

import com.netease.epay.sdk.model.BizType;

/**
 * The business the user is in, as the flows set it.
 */
public class CoreData {
    public static BizType biz = BizType.BIZ_WALLET;
    public static boolean isOnWalletMode;
}
