/*
 * Each getter returns an Android resource id: first the layout, then the ids of the views inside
 * it.
 */
package com.netease.ntunisdk.aas.wigdet;

/**
 * A layout of Alerter's dialog and the ids of its views.
 */
public interface DialogLayout {
    int getLayoutResId();

    int getMessageViewId();

    int getContentViewId();

    int getPositiveButtonId();

    int getNegativeButtonId();

    int getDividerId();
}
