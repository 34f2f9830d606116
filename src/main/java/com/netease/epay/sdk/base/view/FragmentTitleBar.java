/*
 * A TitleBar bound to the dialog-page icons, with an optional right-hand text that is created on
 * first request and styled through chained TextIcon setters.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * The title bar of a dialog page (id ftb): its icons are iv_frag_back_c and iv_frag_close_c, and
 * a text on the right (getRightText) is shown on request.
 */
public class FragmentTitleBar extends TitleBar {
    private TextIcon rightText;

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.iv_frag_back_c, R.id.iv_frag_close_c);
    }

    public TextIcon getRightText() {
        // Created once and added to the right container; later calls return the same text, so
        // setup can be repeated without adding more views.
        if (rightText == null) {
            TextView tv = new TextView(getContext());
            tv.setVisibility(GONE);
            right.addView(tv);
            rightText = new TextIcon(tv);
        }
        return rightText;
    }

    /** The subtitle line is the title's second line: hidden, the title keeps one line. */
    public void setSubtitleShow(boolean show) {
        // The title is single-line when the subtitle is hidden, so it cannot wrap into the
        // subtitle's space.
        tvTitle.setSingleLine(!show);
    }

    /** A text in the bar with chained setters. */
    public static class TextIcon {
        private final TextView tv;

        TextIcon(TextView tv) {
            this.tv = tv;
        }

        /**
         * The text starts hidden, so show must be called for it to appear.
         */
        public TextIcon show() {
            tv.setVisibility(VISIBLE);
            return this;
        }

        public TextIcon setText(String text) {
            tv.setText(text);
            return this;
        }

        /**
         * Takes a colour value, not a resource id.
         */
        public TextIcon setTextColor(int color) {
            tv.setTextColor(color);
            return this;
        }

        public TextIcon setTextSize(int unit, float size) {
            tv.setTextSize(unit, size);
            return this;
        }

        public TextIcon setOnClickListener(View.OnClickListener listener) {
            tv.setOnClickListener(listener);
            return this;
        }
    }
}
