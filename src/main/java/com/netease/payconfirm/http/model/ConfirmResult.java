package com.netease.payconfirm.http.model;

/**
 * The data of a confirm answer; only its success and code are read.
 */
public class ConfirmResult {
}
