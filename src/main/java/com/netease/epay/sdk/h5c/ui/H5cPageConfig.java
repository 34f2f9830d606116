/*
 * Serializable so it can travel with the launch of an H5C page.
 */
package com.netease.epay.sdk.h5c.ui;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * How an H5C page shows: its title bar, the html to show when it has no url, the data it is
 * opened with (pageInitDta, see PageInitDataModel) and, for a page opened for a result, the
 * script function of the opening page (jsCallbackId).
 */
public class H5cPageConfig implements Serializable {
    /** The title bar with back and the page's own title. */
    public static final H5cPageConfig DEFAULT_TITLE = new H5cPageConfig();

    public String title;
    /**
     * Fresh configs, DEFAULT_TITLE and those built by openPage among them, keep these defaults
     * unless the route json overrides them.
     */
    public boolean titleVisible = true;
    public boolean showBack = true;
    public boolean showClose;
    public String html;
    public String pageInitDta;
    public String jsCallbackId;
    private String h5cControllerId;

    /**
     * An empty or null title counts as none.
     */
    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public boolean hasHtml() {
        return !TextUtils.isEmpty(html);
    }

    public void setH5cControllerId(String h5cControllerId) {
        this.h5cControllerId = h5cControllerId;
    }
}
