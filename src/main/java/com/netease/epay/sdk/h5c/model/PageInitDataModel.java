/*
 * Holds only the back-interceptor dialog of a page's init data.
 */
package com.netease.epay.sdk.h5c.model;

/**
 * The data a page is opened with (H5cPageConfig.pageInitDta): the dialog that holds the user back
 * when leaving.
 */
public class PageInitDataModel {
    public DialogDataModel backInterceptorModalData;
}
