/*
 * Subclasses name a path and a result class and fill params in their constructors. send runs
 * execute on a new thread and posts the Response back through a Handler on the main looper.
 * execute form-encodes the params, posts them to the server url plus the path, and has Gson parse
 * the body as a Response of the model type.
 */
package com.netease.payconfirm.http.base;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.payconfirm.Config;
import com.netease.payconfirm.widget.log.LogUtil;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request to the confirmation server at Config's server url: its params are posted as a form
 * on a background thread and the JSON answer reaches the callback on the main thread. A request
 * that fails to get an answer gives a failed Response with code -1.
 */
public abstract class BaseRequest<T> {
    private final String path;
    private final Class<T> model;
    private final ResponseCallback<T> callback;
    /**
     * Insertion order is kept, so the form lists fields in the order subclasses put them.
     */
    protected final Map<String, String> params = new LinkedHashMap<String, String>();

    protected BaseRequest(final String path, final Class<T> model, final ResponseCallback<T> callback) {
        this.path = path;
        this.model = model;
        this.callback = callback;
    }

    public void send() {
        // The Handler is bound to the main looper whatever thread calls send, so onResponse always
        // runs on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = execute();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResponse(response);
                    }
                });
            }
        }).start();
    }

    private Response<T> execute() {
        try {
            final StringBuilder form = new StringBuilder();
            for (final Map.Entry<String, String> param : params.entrySet()) {
                // Keys and values are UTF-8 url-encoded and joined with '&', so event_id "e 1" and
                // remark "ok" give "event_id=e+1&remark=ok"; a null value throws and ends as the
                // code -1 failure.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            final HttpURLConnection connection =
                    (HttpURLConnection) new URL(Config.getInstance().getServerUrl() + path).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            final OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            // Closing the output ends the request body before the answer is read; getInputStream
            // throws for HTTP error statuses, and that also lands in the catch.
            out.close();
            final Reader in = new InputStreamReader(connection.getInputStream(), "UTF-8");
            try {
                // The parameterized type makes Gson build data as the model class rather than as a
                // generic map.
                return new Gson().fromJson(in, TypeToken.getParameterized(Response.class, model).getType());
            } finally {
                in.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            LogUtil.warn(path + " failed: " + e);
            final Response<T> failure = new Response<T>();
            // success keeps its default of false.
            failure.code = -1;
            failure.message = e.getMessage();
            return failure;
        }
    }
}
