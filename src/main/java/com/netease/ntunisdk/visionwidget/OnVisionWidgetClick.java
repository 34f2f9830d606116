/*
 * Handles taps on a home-screen widget. Both click paths first report the tapped URL through
 * sendDRPF. jumpApp then hands off to the base callback, while jumpUrl opens the link itself with
 * an ACTION_VIEW intent. getWidgetLink strips the "#visionwidget" suffix, so the URL that is
 * reported and the link that is opened match. sendDRPF adds the url and the widget and design ids
 * to the config's "extraData" object, then passes it to the main SDK's DRPF, or caches it in
 * shared preferences when no SDK instance exists.
 */
package com.netease.ntunisdk.visionwidget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;

import org.gux.widget.api.WidgetApi;
import org.gux.widget.callback.BaseOnWidgetClickCallback;

public class OnVisionWidgetClick extends BaseOnWidgetClickCallback {

    @Override
    public void jumpApp(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        //小组件点击后打开相应的app
        Log.i("OnVisionWidgetClick#jumpApp", "context = " + context + " appWidgetId = " + appWidgetId + " appId = " + appId + " size = " + size + " url = " + url + " dataKey = " + dataKey);
        // Reporting runs before the base class handles the jump, and its failures are swallowed
        // inside sendDRPF, so reporting never blocks the jump.
        sendDRPF(context, url);
        super.jumpApp(context, appWidgetId, appId, size, url, dataKey);
    }

    @Override
    public void jumpUrl(Context context, int appWidgetId, String appId, String size, String url, String dataKey) {
        //小组件点击后打开相应的url
        Log.i("OnVisionWidgetClick#jumpUrl", "context = " + context + " appWidgetId = " + appWidgetId + " appId = " + appId + " size = " + size + " url = " + url + " dataKey = " + dataKey);
        sendDRPF(context, url);

        try {
            // #visionwidget_<widget_id>_<design_id> 作为参数拼在url后面，需要单独摘出来
            if (!TextUtils.isEmpty(url)) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                // The intent target is the URL without its "#visionwidget" suffix, the same form
                // that sendDRPF reports.
                String link = getWidgetLink(url);
                // A "visionwidgethttp" link carries the real target URL-encoded in its "link"
                // query parameter, which getQueryParameter decodes. If that parameter is missing,
                // parsing fails into the catch below and nothing is opened.
                if (!TextUtils.isEmpty(link) && link.startsWith("visionwidgethttp")) {
                    Uri uri = Uri.parse(link);
                    String realURL = uri.getQueryParameter("link");
                    intent.setData(Uri.parse(realURL));
                }else {
                    // Any other link, such as a plain http URL, is opened as it stands.
                    intent.setData(Uri.parse(link));
                }
                HookManager.startActivity(context, intent);
            }
        } catch (Exception e) {
            // Any exception stops the click here; it is printed and nothing is opened.
            e.printStackTrace();
        }
    }

    /**
     * 为了保证与发送给宿主的w_link拼接格式一致
     * @param link
     * @return
     */
    private String getWidgetLink(String link) {
        String widgetLink = link;
        if (!TextUtils.isEmpty(link) && link.contains("#visionwidget")) {
            widgetLink = link.substring(0, link.indexOf("#visionwidget"));
        }
        return widgetLink;
    }
    private void sendDRPF(Context context, String url) {
        try {

            JSONObject jsonObject = WidgetApi.getConfig(context);
            // Without a config, or without a non-empty "extraData" object in it, nothing is
            // reported or cached for this click.
            if (jsonObject == null || jsonObject.isEmpty()) {
                return;
            }
            JSONObject extraData = jsonObject.getJSONObject("extraData");
            if (extraData == null || extraData.isEmpty()) {
                return;
            }
            extraData.put("url", getWidgetLink(url));

            if (url.contains("#visionwidget")) {
                String ids = url.substring(url.indexOf("#visionwidget"));
                String[] splitId = ids.split("_");
                if (splitId != null && splitId.length == 3) {
                    extraData.put("design_id", splitId[2]);
                    extraData.put("widget_id", splitId[1]);
                }else {
                    // Any other number of underscore-separated pieces, such as one more underscore
                    // in an id, records both ids as empty strings. A URL without the suffix gets
                    // neither key.
                    extraData.put("design_id", "");
                    extraData.put("widget_id", "");
                }
            }

            if (SdkMgr.getInst() != null) {// 未发现主sdk时缓存drpf调用数据
                SdkMgr.getInst().DRPF(extraData.toString());
            } else {
                // The cache keeps only one payload: each write under the same key replaces the
                // previous one.
                SharedPreferences.Editor editor = context.getSharedPreferences("visionwidget_drpf_cache", Context.MODE_PRIVATE).edit();
                editor.putString("drpf_cache_key", extraData.toString());
                editor.apply();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
