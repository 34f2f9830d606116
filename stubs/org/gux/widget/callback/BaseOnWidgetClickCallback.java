/*
 * Stand-in for the widget library's click callback (org.gux.widget), which no registry serves:
 * a click on a widget opens the app, or the widget's link.
 */
package org.gux.widget.callback;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public abstract class BaseOnWidgetClickCallback {

    /** Opens this app. */
    public void jumpApp(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Opens the link. */
    public void jumpUrl(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
