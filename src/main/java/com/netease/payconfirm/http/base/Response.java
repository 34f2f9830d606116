/*
 * The fields are public and filled by Gson, by name, from the server's JSON.
 */
package com.netease.payconfirm.http.base;

/**
 * The confirmation server's answer: success, or a failure code with a message; data on success.
 */
public class Response<T> {
    public boolean success;
    public int code;
    public String message;
    public T data;
}
