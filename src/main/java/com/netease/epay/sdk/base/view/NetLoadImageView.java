/*
 * An ImageView that Glide fills from a url. The defaultRes drawable is shown while the image loads
 * and again if loading fails. Call defaultRes before setImageUrl, because the drawable is read
 * only when loading starts.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An image loaded from a url, with a default image until it arrives (or when it fails).
 */
public class NetLoadImageView extends ImageView {
    /**
     * A drawable resource id. The value 0 means no default, so Glide gets a null placeholder and a
     * null error image.
     */
    private int defaultRes;

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this, so a caller can chain it straight into setImageUrl.
     */
    public NetLoadImageView defaultRes(int res) {
        defaultRes = res;
        return this;
    }

    /**
     * The default image goes to Glide as a drawable: Glide's own decoding of a resource looks for
     * AppCompat, which is not bundled.
     */
    public void setImageUrl(String url) {
        Drawable image = defaultRes != 0 ? getResources().getDrawable(defaultRes) : null;
        Glide.with(this).load(url).placeholder(image).error(image).into(this);
    }
}
