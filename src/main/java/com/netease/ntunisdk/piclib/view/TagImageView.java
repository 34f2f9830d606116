/*
 * Keeps a string tag beside the image, starting empty. setCustomTag records the current request,
 * and resetCustomTag clears the tag only if no newer one has replaced it.
 */
package com.netease.ntunisdk.piclib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that remembers the tag of the image it was last asked to show, so that a late
 * load of an earlier request does not replace it.
 */
public class TagImageView extends ImageView {

    /**
     * Starts empty; resetCustomTag calls equals on it, so it must not be set to null.
     */
    private String customTag = "";

    public TagImageView(Context context) {
        super(context);
    }

    public TagImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getCustomTag() {
        return customTag;
    }

    public void setCustomTag(String customTag) {
        this.customTag = customTag;
    }

    /**
     * Forgets tag if it is still the current one, so that the same request can be made again.
     */
    public void resetCustomTag(String tag) {
        // A newer tag set in the meantime is kept: after setCustomTag("b"), resetCustomTag("a")
        // changes nothing.
        if (customTag.equals(tag)) {
            customTag = "";
        }
    }
}
