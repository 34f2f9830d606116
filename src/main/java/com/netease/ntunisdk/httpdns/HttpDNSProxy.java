/*
 * Turns a list of host names into an HTTP-DNS request and hands the parsed answer to an
 * HttpDnsCallBack. init must run first so that the server address is read from the SDK config.
 * httpdns then builds the lookup URL, queues it on the shared "HTTPDNS" HTTPQueue and wraps the
 * returned JSON body under "ips". Every failure, whether in building the URL, sending the request
 * or parsing the answer, reaches the callback as code 1 with an "error" text.
 */
package com.netease.ntunisdk.httpdns;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Resolves host names through an HTTP-DNS server, whose base URL is the game's config value
 * HTTPDNS_SERVER: {"hosts": [name, ...]} is asked as GET {server}/d?host=a,b, which answers
 * {name: [ip, ...]}. Lookups run on the framework's "HTTPDNS" queue; the callback is called on
 * its thread.
 */
public class HttpDNSProxy {
    private static final HttpDNSProxy INSTANCE = new HttpDNSProxy();

    /**
     * Null until init runs, or when SdkMgr has no instance yet; lookups then fail with "no
     * HTTPDNS_SERVER".
     */
    private String server;

    public static HttpDNSProxy getInstance() {
        return INSTANCE;
    }

    /** Reads the server's address from the game's config. */
    public void init(Context context) {
        server = SdkMgr.getInst() == null ? null : SdkMgr.getInst().getPropStr("HTTPDNS_SERVER");
    }

    public void httpdns(JSONObject params, final HttpDnsCallBack callBack) {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.transParam = "httpdns";
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String httpResult, String error) {
                JSONObject result;
                try {
                    // A null body after all tries have failed makes the parse throw, so the catch
                    // reports the queue's error rather than the parse message.
                    result = new JSONObject(Collections.singletonMap("ips", new JSONObject(httpResult)));
                } catch (Exception e) {
                    onError(callBack, httpResult == null ? error : e.getMessage());
                    return false;
                }
                callBack.onResult(0, result);
                return false;
            }
        };
        // The callback is built before the URL. A URL that can't be built is reported at once on
        // the caller's thread, and nothing is queued.
        try {
            item.url = lookupUrl(server, params.optJSONArray("hosts"));
        } catch (Exception e) {
            onError(callBack, e.getMessage());
            return;
        }
        HTTPQueue.getInstance("HTTPDNS").addItem(item);
    }

    private static void onError(HttpDnsCallBack callBack, String error) {
        // String.valueOf turns a null message into the text "null", so the map always holds a
        // value.
        callBack.onResult(1, new JSONObject(Collections.singletonMap("error", String.valueOf(error))));
    }

    private static String lookupUrl(String base, JSONArray hosts) throws Exception {
        if (TextUtils.isEmpty(base)) {
            throw new IllegalStateException("no HTTPDNS_SERVER");
        }
        if (hosts == null || hosts.length() == 0) {
            throw new IllegalArgumentException("no hosts");
        }
        // Example: hosts ["a.com", "b.com"] give the URL {base}/d with host set to a.com,b.com,
        // the value encoded by appendQueryParameter.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < hosts.length(); i++) {
            // getString throws on an entry it can't read as a string, and that ends up as an error
            // callback.
            names.add(hosts.getString(i));
        }
        return Uri.parse(base).buildUpon().appendPath("d")
                .appendQueryParameter("host", TextUtils.join(",", names)).build().toString();
    }
}
