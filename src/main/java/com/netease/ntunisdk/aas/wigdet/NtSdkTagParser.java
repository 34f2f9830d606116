/*
 * parseNtSdkTags splits a string into NtSdkString parts, in order, with the plain text between
 * tags kept as parts of its own. setNtSdkStrings2TextView joins the parts back into one spannable
 * text. It colours tagged parts through NtSdkColorReplaceFactory and wires parts that have a link
 * to the RichTextView's listener. A part's color field tells the two kinds apart: null means plain
 * text, and any string, even an empty one, means a tagged part.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The rich text of the aas dialogs: plain text with tagged parts
 * {@code <ntsdk color="#RRGGBB" link="...">text</ntsdk>} (both attributes optional). A tagged part
 * takes its colour, or the highlight colour; a part with a link is clickable.
 */
public class NtSdkTagParser {
    /**
     * The lazy .*? stops at the first closing tag, so tags do not nest; DOTALL lets tagged text
     * span lines. Group 1 holds the attribute text and group 2 the inner text.
     */
    private static final Pattern TAG = Pattern.compile("<ntsdk([^>]*)>(.*?)</ntsdk>", Pattern.DOTALL);
    /**
     * Only double-quoted values are read; when an attribute repeats, the first one wins.
     */
    private static final Pattern COLOR = Pattern.compile("color=\"([^\"]*)\"");
    private static final Pattern LINK = Pattern.compile("link=\"([^\"]*)\"");

    public interface OnSpanClickListener {
        void onSpanClick(String link);
    }

    /** A part of the text: its colour is null for plain text. */
    public static class NtSdkString {
        final String text;
        final String color;
        final String link;

        NtSdkString(String text, String color, String link) {
            this.text = text;
            this.color = color;
            this.link = link;
        }
    }

    /** The text view that shows the parts, and who gets their link clicks. */
    public static class RichTextView {
        final TextView textView;
        final OnSpanClickListener listener;

        public RichTextView(TextView textView, OnSpanClickListener listener) {
            this.textView = textView;
            this.listener = listener;
        }
    }

    public static List<NtSdkString> parseNtSdkTags(String text) {
        List<NtSdkString> parts = new ArrayList<>();
        Matcher tag = TAG.matcher(text);
        // End of the previous match; the text from here up to the next tag is plain.
        int last = 0;
        // An opening tag without a closing one never matches, so it stays in the plain text
        // exactly as written.
        while (tag.find()) {
            // Skips empty plain parts, as when a tag starts the string or two tags touch.
            if (tag.start() > last) {
                parts.add(new NtSdkString(text.substring(last, tag.start()), null, null));
            }
            Matcher color = COLOR.matcher(tag.group(1));
            Matcher link = LINK.matcher(tag.group(1));
            // An empty colour rather than null keeps the part marked as tagged, so it still gets
            // the highlight. Example: <ntsdk link="x">Read</ntsdk> gives text Read, colour "" and
            // link x.
            parts.add(new NtSdkString(tag.group(2), color.find() ? color.group(1) : "",
                    link.find() ? link.group(1) : null));
            last = tag.end();
        }
        // Trailing plain text. A string without tags becomes one plain part, and an empty string
        // gives an empty list.
        if (last < text.length()) {
            parts.add(new NtSdkString(text.substring(last), null, null));
        }
        return parts;
    }

    public static void setNtSdkStrings2TextView(List<NtSdkString> parts, NtSdkColorReplaceFactory colors,
                                                final RichTextView view) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (final NtSdkString part : parts) {
            // The span bounds come from the builder's length before and after the append, so each
            // span covers exactly this part.
            int start = text.length();
            text.append(part.text);
            if (part.color != null) {
                // EXCLUSIVE_EXCLUSIVE: text later inserted at either edge does not take this
                // colour.
                text.setSpan(new ForegroundColorSpan(colors.replace(part.color)), start, text.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (part.link != null) {
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // With a null listener the part still looks like a link, but a click does
                        // nothing.
                        if (view.listener != null) {
                            view.listener.onSpanClick(part.link);
                        }
                    }
                }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // A TextView passes touches to a ClickableSpan only with LinkMovementMethod set;
                // it is set only when some part has a link.
                view.textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        view.textView.setText(text);
    }
}
