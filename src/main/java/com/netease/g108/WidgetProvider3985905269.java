/*
 * Configures a widget through three overrides of WidgetLargeProvider: an empty app id, a JSON file
 * name, and a default layout resource.
 */
package com.netease.g108;

import org.gux.widget.provider.WidgetLargeProvider;

public class WidgetProvider3985905269 extends WidgetLargeProvider {

    @Override
    public String getAppId() {
        return "";
    }

    @Override
    public String getFigmaFilePath() {
        return "3985905269.json";
    }

    @Override
    public int getDefaultLayout() {
        return R.layout.widget_snapshot_3985905269;
    }
}
