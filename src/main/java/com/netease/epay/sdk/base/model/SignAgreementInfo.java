/*
 * An agreement's title and address, plus a builder that turns a list of agreements into clickable
 * text.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;

import java.io.Serializable;
import java.util.List;

/**
 * An agreement the user accepts: its title and the address of its text.
 */
public class SignAgreementInfo implements Serializable {
    public String agreementTitle;
    public String agreementAddress;

    /** prefix followed by the agreements' titles, each a link to its text. */
    public static CharSequence toLinkableText(final Context context, String prefix, List<SignAgreementInfo> infos) {
        // An empty list returns only the prefix; a null list throws when the loop starts.
        SpannableStringBuilder text = new SpannableStringBuilder(prefix);
        for (final SignAgreementInfo info : infos) {
            // start is taken before the append and the end after it, so each span covers only the
            // title just added.
            int start = text.length();
            text.append(info.agreementTitle);
            // Each span's onClick captures its own info, so a click opens that agreement's address
            // with its title.
            text.setSpan(new EpayClickableSpan(false, context.getResources().getColor(R.color.epaysdk_text_link)) {
                @Override
                public void onClick(View widget) {
                    WebViewActivity.launch(context, info.agreementAddress, null, true, info.agreementTitle, true, null);
                }
            }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
