/*
 * Data of one dialog button; getHubbleData lays its tracking over the dialog's tracking.
 */
package com.netease.epay.sdk.h5c.model;

/**
 * A button of a page's dialog: its text, what it does (operateWay "close", "back",
 * "redirect_inner", "redirect_outer" with operateContent) and its tracking.
 */
public class ButtonModel {
    public String text;
    public String operateWay;
    public String operateContent;
    /** The button's own tracking fields; the dialog's hubble gives the rest. */
    public HubbleDataModel hubble;

    public boolean hasHubbleData() {
        return hubble != null;
    }

    /** The button's event: the dialog's fields, with the button's own where it has them. */
    public HubbleDataModel getHubbleData(HubbleDataModel dialog) {
        HubbleDataModel data = new HubbleDataModel();
        // With no dialog tracking, base is the new empty object, so fields the button lacks stay
        // null.
        HubbleDataModel base = dialog != null ? dialog : data;
        // Field by field, the button's value wins: a button page "p1" and a dialog category "c"
        // give page "p1" and category "c". extras is taken whole and never merged by key.
        data.category = hubble.category != null ? hubble.category : base.category;
        data.page = hubble.page != null ? hubble.page : base.page;
        data.module = hubble.module != null ? hubble.module : base.module;
        data.position = hubble.position != null ? hubble.position : base.position;
        data.eventId = hubble.eventId != null ? hubble.eventId : base.eventId;
        data.extras = hubble.extras != null ? hubble.extras : base.extras;
        return data;
    }
}
