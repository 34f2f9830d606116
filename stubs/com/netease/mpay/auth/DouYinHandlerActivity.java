/*
 * Stand-in for the account sign-in SDK's DouYin callback activity (com.netease.mpay.auth), a sign-in
 * service that is not rebuilt here: it takes the callback intent and finishes.
 */
package com.netease.mpay.auth;

import android.app.Activity;
import android.os.Bundle;

public class DouYinHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
