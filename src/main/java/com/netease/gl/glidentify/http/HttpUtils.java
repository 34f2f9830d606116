/*
 * Sends JSON bodies as HTTPS POST requests on an AsyncTask and hands the trimmed response text, or
 * null on failure, to a callback on the main thread. The public postHttps variants build a body
 * from a map or string and choose whether a non-200 status counts as failure. All of them end in
 * HttpTask, which calls postHttpsInternal off the main thread. setHeader adds timeouts and
 * identification headers read from GLIdentifyProfile, and transform turns a response string into a
 * GLResult by running a caller's Processor on the result field.
 */
package com.netease.gl.glidentify.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.gl.glidentify.http.result.GLProtoResult;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.http.result.JsonOrgUtils;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.video.utils.DLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {
    
    public static final String TAG = "http";
    
    /**
     * Timeouts in milliseconds: 15 s to connect and 30 s between reads.
     */
    private static final int CONNECT_TIME_OUT_DEFAULT = 15000;
    private static final int READ_TIME_OUT_DEFAULT = 30000;

    public interface HttpCallback {
        public void onResult(String result);
    }

    /**
     * A null map, or one that map2Json returns null for, gives an empty body, and
     * postHttpsInternal then writes no body at all.
     */
    public static void postHttps(final String host, Map<String, Object> map, final HttpCallback callback) {
        String param = new String();
        if (map != null) {
            JSONObject json = JsonOrgUtils.map2Json(map);
            if (json != null) {
                param = json.toString();
            }
        }
        postHttps(host, param, callback);
    }

    /**
     * Strict variants pass checkCode false, so a successful status other than 200 still returns
     * its body.
     */
    public static void postHttpsStrict(String host, Map<String, Object> map, HttpCallback callback) {
        String param = JsonOrgUtils.map2Json(map).toString();
        postHttps(host, param, callback, false);
    }

    public static void postHttpsStrict(String host, String param, HttpCallback callback) {
        postHttps(host, param, callback, false);
    }

    public static void postHttps(final String host, final String param, final HttpCallback callback) {
        postHttps(host, param, callback, true);
    }

    /**
     * With checkCode true, a status other than 200 yields null. The callback runs on the main
     * thread through onPostExecute.
     */
    public static void postHttps(final String host, final String param, final HttpCallback callback, boolean checkCode) {
        HttpTask httpTask = new HttpTask(host, param, callback, checkCode);
        // execute uses AsyncTask's default executor, which runs tasks one at a time, so a slow
        // request delays the ones queued after it.
        httpTask.execute();
    }

    /**
     * Returns null for an empty or unparsable URL, any exception, or (when checkCode is true) a
     * status other than 200.
     */
    private static String postHttpsInternal(String httpUrl, String httpArg, boolean checkCode) {
        if (TextUtils.isEmpty(httpUrl)) {
            return null;
        }
        // Only checks that the string parses as a URL; the scheme is not checked here.
        if (!verifyURL(httpUrl)) {
            return null;
        }
        String result = null;
        HttpsURLConnection connection = null;
        try {
            URL url = new URL(httpUrl);
            DLog.d(TAG, " url : "+ httpUrl);
            // A URL whose connection is not HTTPS makes this cast throw, and the catch turns that
            // into a null result.
            connection = (HttpsURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            setHeader(connection);
            connection.connect();
            // An empty or null argument sends a POST with no body.
            if (!TextUtils.isEmpty(httpArg)) {
                DLog.d(TAG, " param : "+ httpArg);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(connection.getOutputStream(), "UTF-8"));
                bw.write(httpArg);
                bw.close();
            }

            DLog.d(TAG, " response code : "+ connection.getResponseCode() +" msg : "+ connection.getResponseMessage());
            // For a status of 400 or above, getInputStream throws, so such responses reach the
            // catch and return null whatever checkCode is.
            result = is2String(connection.getInputStream());
            DLog.d(TAG, " result : "+ result);
            // The body is read before the status check, so with checkCode true a non-200 body is
            // logged but discarded.
            if (checkCode) {
                int responseCode = connection.getResponseCode();
                if (responseCode != HttpsURLConnection.HTTP_OK) {
                    return null;
                }
            }
        } catch (Exception e) {
            result = null;
            e.printStackTrace();
            DLog.e(TAG, e.toString());
        } finally {
            // Disconnect runs on every path, including the early non-200 return.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return result;
    }

    /**
     * Joins lines with no separator and trims the result, so lines "a" and "b " become "ab". Any
     * failure, including a null stream, returns null rather than the empty starting value.
     */
    public static String is2String(InputStream is) {
        String result = "";
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            result = result.trim();
        } catch (Exception e) {
            result = null;
            DLog.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Falls back to a fixed string of zeros when no context is registered or the lookup throws.
     */
    public static String getAndroidID() {
        Context context = GLIdentifyProfile.getContext();
        if (context == null) {
            return "0000000000";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(TAG, "fail to get android id");
            return "0000000000";
        }
    }

    /**
     * Headers are collected in a HashMap, so the order in which they are set and logged is not
     * fixed. The token header is added only when a non-empty token exists; client type and version
     * are constants.
     */
    private static void setHeader(HttpsURLConnection connection) {
        if (connection == null) {
            return;
        }
        connection.setConnectTimeout(CONNECT_TIME_OUT_DEFAULT);
        connection.setReadTimeout(READ_TIME_OUT_DEFAULT);
        Map<String, String> map = new HashMap<String, String>();
        map.put("Content-Type", "application/json");
        map.put("Cer-ClientType", "50");
        map.put("Cer-Device", getAndroidID());
        if (!TextUtils.isEmpty(GLIdentifyProfile.getSDKToken())) {
            map.put("Cer-Token", GLIdentifyProfile.getSDKToken());
        }
        map.put("Cer-Version", "1.4.6");
        DLog.d(TAG, " header :");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            connection.setRequestProperty(entry.getKey(), entry.getValue());
            // the token is masked so it never reaches the log
            DLog.d(TAG, " "+ entry.getKey() +" : "
                    + ("Cer-Token".equals(entry.getKey()) ? "***" : entry.getValue()));
        }
    }

    /**
     * Syntax check only: any string the URL constructor accepts passes, whatever its scheme.
     */
    public static boolean verifyURL(String url) {
        if (url == null) {
            return false;
        }
        try {
            new URL(url);
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Returns a GLResult without a value when the reply is not JSON, the protocol reports failure,
     * the result field is missing or null, no processor is given, or the processor throws.
     * Otherwise the processor's output becomes the value. Example: a successful reply with a
     * result string runs processor.handle on that string.
     */
    public static <T> GLResult<T> transform(String response, Processor<T> processor) {
        JSONObject respObject = JsonOrgUtils.createJsonObject(response);
        GLProtoResult protoResult = new GLProtoResult(respObject);
        // The protocol status is built first, so the caller gets one even when the reply could not
        // be parsed into a JSON object.
        if (!protoResult.isSuccess() || respObject == null) {
            return new GLResult<T>(protoResult);
        }

        try {
            if (respObject.has("result") && processor != null) {
                String result = JsonOrgUtils.getString(respObject, "result");
                if (result != null) {
                    T value = processor.handle(result);
                    return new GLResult<T>(protoResult, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new GLResult<T>(protoResult);
    }

    public interface Processor<T> {
        T handle(String response);
    }

    /**
     * doInBackground runs the request off the main thread, and onPostExecute delivers the result
     * on the main thread; a null callback just drops it.
     */
    public static class HttpTask extends AsyncTask<Void, Void, String> {
        String url;
        String param;
        /**
         * The three-argument constructor sets checkCode to true, matching the behavior of
         * postHttps.
         */
        boolean checkCode = true;
        HttpCallback httpCallback;

        public HttpTask(String url, String param, HttpCallback httpCallback) {
            this(url, param, httpCallback, true);
        }

        public HttpTask(String url, String param, HttpCallback httpCallback, boolean checkCode) {
            this.url = url;
            this.param = param;
            this.httpCallback = httpCallback;
            this.checkCode = checkCode;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return postHttpsInternal(url, param, checkCode);
        }

        @Override
        protected void onPostExecute(String result) {
            if (httpCallback != null) {
                httpCallback.onResult(result);
            }
        }
    }

}
