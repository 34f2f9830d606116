package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * An image loaded from a url, with a default image until it arrives (or when it fails).
 */
public class NetLoadImageView extends ImageView {
    private int defaultRes;

    public NetLoadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetLoadImageView defaultRes(int res) {
        defaultRes = res;
        return this;
    }

    public void setImageUrl(String url) {
        Glide.with(this).load(url).placeholder(defaultRes).error(defaultRes).into(this);
    }
}
