package com.netease.gl.glidentify.activity;

import android.app.Activity;

/**
 * The base of the identity check's screens (their theme, set in the manifest, has no title bar).
 */
public class BaseActivity extends Activity {
}
