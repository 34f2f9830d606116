/*
 * Configures a widget through three overrides of WidgetSmallProvider: an empty app id, a JSON file
 * name, and a default layout resource.
 */
package com.netease.g108;

import org.gux.widget.provider.WidgetSmallProvider;

public class WidgetProvider3988046837 extends WidgetSmallProvider {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return "3988046837.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3988046837;
    }
}
