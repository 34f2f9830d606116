/*
 * Makes one blocking HttpURLConnection request and returns the whole reply body as text; the
 * connection is closed on every path.
 */
package com.netease.ntunisdk;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The LBS server's HTTP call: a JSON body (POST unless another method is given; GET sends none)
 * with the token in X-LBS-TOKEN; gives the reply's text, also for an error status.
 */
public class HttpReqUtil {

    public static String doHttpReq(String url, String token, String body, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 10 s to connect and 10 s per read; a timeout surfaces as an IOException.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Names other than GET, POST, HEAD, OPTIONS, PUT, DELETE and TRACE throw
            // ProtocolException, an IOException.
            conn.setRequestMethod(TextUtils.isEmpty(method) ? "POST" : method);
            if (!TextUtils.isEmpty(token)) {
                conn.setRequestProperty("X-LBS-TOKEN", token);
            }
            // A null body, or any GET, sends no body.
            if (!"GET".equals(conn.getRequestMethod()) && null != body) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Status 400 and above reads the error stream, which can be null; the loop then never
            // runs and the result is empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; null != in && (n = in.read(buf)) > 0; ) {
                text.write(buf, 0, n);
            }
            // Decoded as UTF-8 whatever charset the reply declares.
            return text.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
