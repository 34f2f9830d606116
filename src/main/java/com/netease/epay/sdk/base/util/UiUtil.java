/*
 * Stateless view helpers: dp to pixel conversion, orientation checks and a typed findViewById.
 * They also replace a TextView's URL spans with coloured EpayClickableSpans that route clicks
 * through an optional listener.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

/**
 * Sizes, orientation and link styling.
 */
public class UiUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isLandScape(Context context) {
        return context != null && isLandScape(context.getResources());
    }

    public static boolean isLandScape(Resources resources) {
        return resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** True when the activity's orientation is fixed, so that it does not turn with the device. */
    public static boolean shouldLockScreenOrientation(Activity activity) {
        // Any requested orientation other than unspecified counts as locked; a null activity gives
        // false.
        return activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T findById(View view, int id) {
        // This cast is unchecked, so a view of another type fails with ClassCastException where
        // the result is assigned.
        return (T) view.findViewById(id);
    }

    public static void optimizeTextViewLinkify(TextView tv, int linkColor) {
        optimizeTextViewLinkify(tv, linkColor, false, null);
    }

    /**
     * Web links in the text take linkColor, with or without underline; a click goes to listener
     * first, and opens the link only when listener leaves it.
     */
    public static void optimizeTextViewLinkify(TextView tv, int linkColor, final boolean underline, final OnTextLinkUrlClickListener listener) {
        SpannableString text = new SpannableString(tv.getText());
        // Returns early, leaving the view untouched, when Linkify found no web link and the text
        // had no URLSpan of its own.
        if (!Linkify.addLinks(text, Linkify.WEB_URLS) && text.getSpans(0, text.length(), URLSpan.class).length == 0) {
            return;
        }
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The URLSpan is swapped for a coloured span on the same range; the old span is still
            // kept, to supply the URL and the default open.
            text.removeSpan(span);
            text.setSpan(new EpayClickableSpan(underline, linkColor) {
                @Override
                public void onClick(View widget) {
                    // A null listener, or one that returns false, falls back to the URLSpan's own
                    // click, which opens the link.
                    if (listener == null || !listener.onClick(widget.getContext(), span.getURL())) {
                        span.onClick(widget);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps on to the clickable spans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public interface OnTextLinkUrlClickListener {
        /** Returns true when the click is handled. */
        boolean onClick(Context context, String url);
    }
}
