/*
 * Stand-in for the widget library's API (org.gux.widget), which no registry serves: the called
 * members only. It keeps its settings in the app's preferences, finds the app's widget providers
 * (the receivers of APPWIDGET_UPDATE, each an org.gux.widget.provider.BaseWidgetProvider) and
 * answers, pins and updates their widgets through AppWidgetManager.
 */
package org.gux.widget.api;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.gux.widget.provider.BaseWidgetProvider;

public class WidgetApi {

    private static SharedPreferences settings(Context context) {
        return context.getSharedPreferences("gux_widget_settings", Context.MODE_PRIVATE);
    }

    public static void setUp(Context context, String domain, String gameId) {
        settings(context).edit().putString("domain", domain).putString("gameId", gameId).apply();
    }

    public static void setEnv(Context context, String env) {
        settings(context).edit().putString("env", env).apply();
    }

    public static void setLogin(Context context, String server, String roleId, String extra) {
        settings(context).edit().putString("server", server).putString("roleId", roleId).putString("extra", extra).apply();
    }

    public static void setConfig(Context context, String config) {
        settings(context).edit().putString("config", config).apply();
    }

    /** The config that setConfig stored, or null. */
    public static JSONObject getConfig(Context context) {
        String config = settings(context).getString("config", null);
        return config == null ? null : JSON.parseObject(config);
    }

    /** The class whose jumpApp and jumpUrl a widget click calls. */
    public static void setOnWidgetClickCallback(Context context, Class<?> callback) {
        settings(context).edit().putString("clickCallback", callback.getName()).apply();
    }

    public static void banWidget(Context context, Class<?> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    public static void allowWidget(Context context, Class<?> provider) {
        setEnabled(context, provider, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    private static void setEnabled(Context context, Class<?> provider, int state) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, provider), state,
                PackageManager.DONT_KILL_APP);
    }

    /** True when the role is the logged-in one and one of the app's widgets is on the home screen. */
    public static boolean isAdded(Context context, String server, String roleId) {
        return isAddedWithAppId(context, server, roleId, null);
    }

    public static boolean isAddedWithAppId(Context context, String server, String roleId, String appId) {
        SharedPreferences settings = settings(context);
        if (!server.equals(settings.getString("server", null)) || !roleId.equals(settings.getString("roleId", null))) {
            return false;
        }
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : providers(context, appId, null)) {
            if (manager.getAppWidgetIds(provider).length > 0) {
                return true;
            }
        }
        return false;
    }

    /** Asks the launcher to pin the widget of appId in size ("small", "medium" or "large"). */
    public static void addWidget2Desktop(Context context, String appId, String size) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : providers(context, appId, size)) {
            manager.requestPinAppWidget(provider, null, null);
            return;
        }
    }

    /** Has every provider update its widgets. */
    public static void updateAllWidget(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (ComponentName provider : providers(context, null, null)) {
            int[] ids = manager.getAppWidgetIds(provider);
            if (ids.length > 0) {
                context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            }
        }
    }

    /** The app's widget providers of appId and size; null matches any. */
    private static List<ComponentName> providers(Context context, String appId, String size) {
        List<ComponentName> found = new ArrayList<>();
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(update, 0)) {
            try {
                Class<?> cls = Class.forName(info.activityInfo.name);
                BaseWidgetProvider provider = (BaseWidgetProvider) cls.newInstance();
                if ((appId == null || appId.equals(provider.getAppId()))
                        && (size == null || cls.getSuperclass().getSimpleName().equalsIgnoreCase("Widget" + size + "Provider"))) {
                    found.add(new ComponentName(context, cls));
                }
            } catch (ReflectiveOperationException | ClassCastException e) {
                // not a provider of the widget library
            }
        }
        return found;
    }
}
