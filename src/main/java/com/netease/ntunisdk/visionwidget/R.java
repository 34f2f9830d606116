package com.netease.ntunisdk.visionwidget;

public final class R {

    private R() {
    }
}
