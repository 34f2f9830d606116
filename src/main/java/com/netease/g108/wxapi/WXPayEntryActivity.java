/*
 * Declares another activity that inherits all of its behavior unchanged from
 * WeixinHandlerActivity.
 */
package com.netease.g108.wxapi;

import com.netease.mpay.auth.WeixinHandlerActivity;

public class WXPayEntryActivity extends WeixinHandlerActivity {
}
