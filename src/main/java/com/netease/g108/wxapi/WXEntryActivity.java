/*
 * Declares an activity that inherits all of its behavior unchanged from WeixinHandlerActivity.
 */
package com.netease.g108.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXEntryActivity extends WeixinHandlerActivity {
}
