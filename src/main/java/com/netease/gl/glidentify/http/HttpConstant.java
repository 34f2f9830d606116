/*
 * Builds the three request URLs of the face check from a shared static host. setHost must run
 * before any getter, because each getter joins the host in at call time.
 */
package com.netease.gl.glidentify.http;

/**
 * The identity server's requests. Its host is a setting (setHost), HTTPS only.
 */
public class HttpConstant {
    private static String host = "";

    /**
     * Takes the scheme and host without a trailing slash, since each path below starts with one.
     */
    public static void setHost(String serverHost) {
        host = serverHost;
    }

    public static String getUrlInit() {
        return host + "/v1/face/init";
    }

    public static String getUrlUpload() {
        return host + "/v1/face/upload";
    }

    public static String getUrlResult() {
        return host + "/v1/face/result";
    }
}
