/*
 * Exposes the framework's Alerter in the share-compat package and adds only a constructor that
 * passes the context on.
 */
package com.netease.ntunisdk.sharecompat;

import android.content.Context;

/**
 * The share plug-in's dialog: the framework's Alerter.
 */
public class Alerter extends com.netease.ntunisdk.base.view.Alerter {
    public Alerter(Context context) {
        super(context);
    }
}
