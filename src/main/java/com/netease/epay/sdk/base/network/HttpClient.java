/*
 * Runs each request on a cached thread pool, then returns to the main thread to dismiss the
 * loading dialog and call the callback. startRequest shows the optional loading dialog. post does
 * the blocking HTTP exchange and yields text or null. deliver turns that into a NewBaseResponse
 * and chooses success, the callback's own failure handling or the default handling. baseUrl is
 * static state shared by every request.
 */
package com.netease.epay.sdk.base.network;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a JSON body to a path of the epay server and hands the answer to the callback on the main
 * thread. The server's address is the setting baseUrl (system property "epay.baseUrl").
 */
public class HttpClient {
    private static final String NET_ERROR_CODE = "FC0099";
    /**
     * A cached pool creates threads as needed and reuses idle ones, so concurrent requests never
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks and fragment changes run on the UI thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String baseUrl = System.getProperty("epay.baseUrl", "http://127.0.0.1:8787/");

    public static void setBaseUrl(String url) {
        // Ensures one trailing slash so that baseUrl + path joins correctly: "x" becomes "x/",
        // while "x/" is kept.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    /** True for the answer made up when the server could not be reached. */
    public static boolean isNetError(NewBaseResponse response) {
        return NET_ERROR_CODE.equals(response.retcode);
    }

    public static void startRequest(String path, IParamsCallback params, boolean showLoading, FragmentActivity activity, AbsNetCallback<?> callback) {
        // getJsonObject runs on the caller's thread at the moment of the call, not on the worker.
        startRequest(path, params.getJsonObject(), showLoading, activity, callback, true);
    }

    public static void startRequest(String path, JSONObject body, boolean showLoading, FragmentActivity activity, AbsNetCallback<?> callback) {
        startRequest(path, body, showLoading, activity, callback, true);
    }

    /**
     * @param handleFailure false skips the default failure handling (onUnhandledFail)
     */
    @SuppressWarnings("unchecked")
    public static void startRequest(final String path, final JSONObject body, boolean showLoading, final FragmentActivity activity,
                                    final AbsNetCallback<?> callback, final boolean handleFailure) {
        // Loading shows only when it is asked for and an activity exists to host it.
        final LoadingFragment loading = showLoading && activity != null ? LoadingFragment.newInstance() : null;
        if (loading != null) {
            loading.show(activity);
        }
        EXECUTOR.execute(() -> {
            String answer = post(path, body);
            // Back on the main thread; dismissAllowingStateLoss avoids the exception a normal
            // dismiss throws after the activity has saved its state.
            MAIN.post(() -> {
                if (loading != null) {
                    loading.dismissAllowingStateLoss();
                }
                deliver(answer, activity, (AbsNetCallback<Object>) callback, handleFailure);
            });
        });
    }

    /**
     * When post returns null or text that isn't JSON, new JSONObject throws. Both cases become the
     * FC0099 response that isNetError recognises, and json stays null.
     */
    private static void deliver(String answer, FragmentActivity activity, AbsNetCallback<Object> callback, boolean handleFailure) {
        NewBaseResponse response;
        JSONObject json = null;
        try {
            json = new JSONObject(answer);
            response = new NewBaseResponse(json.optString("retcode"), json.optString("retdesc"), answer);
            response.flagAuthCodeEffective = json.optBoolean("flagAuthCodeEffective");
        } catch (Exception e) {
            response = new NewBaseResponse(NET_ERROR_CODE, "网络异常，请稍后重试", answer);
        }
        // A null callback means the answer is dropped after parsing.
        if (callback == null) {
            return;
        }
        // Runs before both success and failure handling.
        callback.onResponseArrived();
        if (response.isSuccess()) {
            callback.success(activity, parse(callback.type, json, answer));
        } else if (!callback.parseFailureBySelf(response) && handleFailure) {
            callback.onUnhandledFail(activity, response);
        }
    }

    private static Object parse(Type type, JSONObject json, String answer) {
        // Object (no usable type argument) and JSONObject both receive the parsed tree. Any other
        // type is parsed again from the raw text by Gson.
        if (type == Object.class || type == JSONObject.class) {
            return json;
        }
        return SdkGson.getGson().fromJson(answer, type);
    }

    /** The answer's text, or null when the server cannot be reached. */
    private static String post(String path, JSONObject body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + path).openConnection();
            // Waits up to 15 s to connect and up to 30 s on each read.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                // A null body is sent as "{}".
                out.write((body != null ? body : new JSONObject()).toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection.getInputStream throws for error statuses (400 and above), so those
            // answers also end as null.
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Reads until read returns -1 at end of stream; with a 4096-byte buffer, read
                // never returns 0.
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toString("UTF-8");
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            LogUtil.e("request " + path + " failed: " + e);
            return null;
        }
    }
}
