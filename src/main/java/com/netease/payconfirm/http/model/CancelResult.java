package com.netease.payconfirm.http.model;

/**
 * The data of a cancel answer; only its success and message are read.
 */
public class CancelResult {
}
