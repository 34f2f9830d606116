/*
 * Stand-in for the home-screen widget library (org.gux.widget), which no registry serves: a
 * provider that shows its default layout on every widget id the launcher updates.
 */
package org.gux.widget.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

public abstract class BaseWidgetProvider extends AppWidgetProvider {

    public abstract String getAppId();

    /** The design file of the widget; the stand-in does not render it. */
    public abstract String getFigmaFilePath();

    public abstract int getDefaultLayout();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), getDefaultLayout());
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
