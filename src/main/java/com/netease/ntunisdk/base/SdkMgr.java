/*
 * Holds the one SdkMgr instance, its plug-ins in creation order, and the replies waiting on
 * permission results. The game must call the static init first. It copies the config into the main
 * SDK's properties, publishes the instance, then builds every plug-in through its Context
 * constructor. After that, the instance init counts plug-in callbacks down to one reply, and
 * ntExtendFunc routes requests through ExtendFunc or to every SDK. Lifecycle, share and exit calls
 * go to each plug-in in the order the plug-ins were given.
 */
package com.netease.ntunisdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;

import com.netease.ntunisdk.base.function.ExtendFunc;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * The UniSDK framework and its main SDK. init creates the plug-ins (second channels) and hands
 * them the game's config; the game then inits them through init, sends its JSON requests through
 * ntExtendFunc and forwards its activity's calls. Every reply reaches the game's listener, on the
 * thread that sends it.
 */
public class SdkMgr extends SdkBase {
    private static final String BASE_VERSION = "1.0";
    /**
     * volatile so other threads see the instance as soon as init sets it; null until then.
     */
    private static volatile SdkMgr inst;

    /** The game's side: takes every reply JSON of the SDKs. */
    public interface OnExtendFuncListener {
        void onExtendFuncCall(String json);
    }

    /**
     * Package-visible so SdkBase.extendFuncCall can hand replies to it; if it is null, every reply
     * is dropped.
     */
    final OnExtendFuncListener listener;
    /**
     * Filled only during the static init and only read afterwards.
     */
    private final List<SdkBase> plugins = new ArrayList<>();
    /** Permission-kit requests that wait for their result: request code to the reply to send. */
    private final Map<Integer, String> permissionReplies = new ConcurrentHashMap<>();

    private SdkMgr(Context ctx, OnExtendFuncListener listener) {
        super(ctx);
        this.listener = listener;
    }

    /** Null before init. */
    public static SdkMgr getInst() {
        return inst;
    }

    public static String getBaseVersion() {
        return BASE_VERSION;
    }

    /**
     * Creates the main SDK, whose properties are the config's values, then each plug-in with ctx;
     * each plug-in reads the config in doSepcialConfigVal.
     */
    @SafeVarargs
    public static SdkMgr init(Context ctx, JSONObject config, OnExtendFuncListener listener,
                              Class<? extends SdkBase>... pluginClasses) throws ReflectiveOperationException {
        SdkMgr mgr = new SdkMgr(ctx, listener);
        // Every config value becomes a string property of the main SDK; this is where getLoginUid
        // and getLoginSession find UIN and SESSION.
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            mgr.setPropStr(key, config.optString(key));
        }
        // Published before the plug-ins are created, so a plug-in constructor or
        // doSepcialConfigVal can already reach getInst and extendFuncCall.
        inst = mgr;
        for (Class<? extends SdkBase> pluginClass : pluginClasses) {
            // Each plug-in class needs a public constructor that takes only a Context. A missing
            // constructor, or one that throws, ends init with a ReflectiveOperationException; inst
            // stays set and the plug-ins built so far are kept.
            SdkBase plugin = pluginClass.getConstructor(Context.class).newInstance(ctx);
            plugin.doSepcialConfigVal(config);
            mgr.plugins.add(plugin);
        }
        return mgr;
    }

    /** Inits every plug-in; the listener gets 0 once all of them have finished. */
    @Override
    public void init(final OnFinishInitListener listener) {
        // One count per plug-in, and each callback decrements it, so every plug-in must call its
        // listener exactly once.
        final AtomicInteger left = new AtomicInteger(plugins.size());
        OnFinishInitListener each = new OnFinishInitListener() {
            @Override
            public void finishInit(int code) {
                // The plug-ins' own codes are not passed on. With two plug-ins, the game hears 0
                // on the second callback whatever codes they gave.
                if (left.decrementAndGet() == 0 && listener != null) {
                    listener.finishInit(0);
                }
            }
        };
        // With no plug-ins the counter is never decremented, so the game is answered here instead.
        if (plugins.isEmpty() && listener != null) {
            listener.finishInit(0);
        }
        for (SdkBase plugin : plugins) {
            plugin.init(each);
        }
    }

    public void ntExtendFunc(String json) {
        ntExtendFunc(json, (Object[]) null);
    }

    /**
     * Sends a request to the SDK that registered its methodId (ExtendFunc), else to the main SDK
     * and every plug-in; extra arguments go to extendFunc(String, Object...).
     */
    public void ntExtendFunc(String json, Object... args) {
        String methodId = "";
        // Malformed JSON is only logged; the raw string is still routed and delivered.
        try {
            methodId = new JSONObject(json).optString("methodId");
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK", "ntExtendFunc: " + e.getMessage());
        }
        SdkBase registered = ExtendFunc.get(methodId);
        List<SdkBase> targets = new ArrayList<>();
        // A registered SDK gets the request alone, and no other SDK sees it. Otherwise the main
        // SDK gets it first, then the plug-ins in creation order.
        if (registered != null) {
            targets.add(registered);
        } else {
            targets.add(this);
            targets.addAll(plugins);
        }
        for (SdkBase sdk : targets) {
            // A null args array selects the one-argument extendFunc; the single-argument
            // ntExtendFunc passes exactly that.
            if (args == null) {
                sdk.extendFunc(json);
            } else {
                sdk.extendFunc(json, args);
            }
        }
    }

    /** The game's web view is the main SDK's: a plug-in's reply for it goes to the game. */
    @Override
    public void extendFunc(String json) {
        try {
            // The JSON goes to the game's listener unchanged. If some SDK has registered this
            // methodId with ExtendFunc, such a request never reaches here.
            if ("NGWebViewCallbackToWeb".equals(new JSONObject(json).optString("methodId"))) {
                extendFuncCall(json);
            }
        } catch (Exception e) {
            UniSdkUtils.w("UniSDK", "extendFunc: " + e.getMessage());
        }
    }

    /** A data report: handed to the client-log agent. */
    public void DRPF(String json) {
        // A data report carries no OrderInfo; the JSON's top-level fields are what gets logged.
        saveClientLog(null, json);
    }

    public String getUdid() {
        // The Settings.Secure ANDROID_ID of the device, read through the context given to init.
        return Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public void share(ShareInfo info) {
        // Every plug-in gets every share; each one decides whether the share is its own.
        for (SdkBase plugin : plugins) {
            plugin.share(info);
        }
    }

    @Override
    public void exit() {
        for (SdkBase plugin : plugins) {
            plugin.exit();
        }
    }

    @Override
    public void sdkOnResume() {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnResume();
        }
    }

    @Override
    public void sdkOnPause() {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnPause();
        }
    }

    @Override
    public void sdkOnStop() {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnStop();
        }
    }

    @Override
    public void sdkOnNewIntent(Intent intent) {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnNewIntent(intent);
        }
    }

    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SdkBase plugin : plugins) {
            plugin.sdkOnRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        // Plug-ins see the result first. Then a stored reply for the same code is removed, so it
        // is sent only once, and it is routed like any game request.
        String reply = permissionReplies.remove(requestCode);
        if (reply != null) {
            ntExtendFunc(reply);
        }
    }

    /**
     * The permission kit: asks for the permissions on the UI thread; when the game forwards their
     * result (sdkOnRequestPermissionsResult), reply is sent through ntExtendFunc.
     */
    public void requestPermissions(final Activity activity, final int requestCode, final String[] permissions, String reply) {
        // Stored before asking, so the reply is known before any result can arrive; a second
        // request with the same code replaces the first reply.
        permissionReplies.put(requestCode, reply);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, so requestPermissions may be called from any thread.
                // The result arrives at the activity, and the game must forward it to
                // sdkOnRequestPermissionsResult for the reply to be sent.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
            }
        });
    }

    /** The main SDK has no login or pay channel of its own. */
    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void checkOrder(OrderInfo info) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public String getLoginUid() {
        // UIN and SESSION come from the config or a later setPropStr; each is "" when neither set
        // it.
        return getPropStr("UIN", "");
    }

    @Override
    public String getLoginSession() {
        return getPropStr("SESSION", "");
    }

    @Override
    public String getChannel() {
        return "";
    }

    @Override
    public String getSDKVersion() {
        return BASE_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return BASE_VERSION;
    }
}
