/*
 * Declares an activity that inherits all of its behavior unchanged from DouYinHandlerActivity.
 */
package com.netease.g108.douyinapi;

import com.netease.mpay.auth.DouYinHandlerActivity;

public class DouYinEntryActivity extends DouYinHandlerActivity {

}
