/*
 * A TitleBar bound to the back and close icons of a full page, with a done text added to
 * TitleBar's right container. saveActionMenuStates and restoreActionMenuStatus let a caller hide
 * the icons for a while and put them back later.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;

/**
 * The title bar of a full page (id atb): icons ivBack and ivClose, and a "done" text on the right.
 */
public class ActivityTitleBar extends TitleBar {
    private final TextView tvDone;
    private int savedBack;
    private int savedClose;

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.id.ivBack, R.id.ivClose);
        tvDone = new TextView(context);
        tvDone.setId(R.id.tv_titlebar_done);
        tvDone.setVisibility(GONE);
        right.addView(tvDone);
        // The done text starts hidden, and the close icon starts out not shown.
        setCloseShow(false);
    }

    public TextView getTvDone() {
        return tvDone;
    }

    public void setDoneShow(boolean show) {
        tvDone.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDoneText(String text) {
        tvDone.setText(text);
    }

    public void setDoneTextColor(Context context, int colorRes) {
        // Takes a colour resource id and resolves it, unlike TextIcon.setTextColor, which takes a
        // raw colour value.
        tvDone.setTextColor(context.getResources().getColor(colorRes));
    }

    public void setDoneTextSize(int unit, float size) {
        tvDone.setTextSize(unit, size);
    }

    public void setDoneListener(OnClickListener listener) {
        tvDone.setOnClickListener(listener);
    }

    /** Remembers the shown icons, for restoreActionMenuStatus. */
    public void saveActionMenuStates() {
        savedBack = ivBack.getVisibility();
        savedClose = ivClose.getVisibility();
    }

    public void restoreActionMenuStatus() {
        // Without an earlier save both fields are 0, which is View.VISIBLE, so both icons would be
        // shown.
        ivBack.setVisibility(savedBack);
        ivClose.setVisibility(savedClose);
    }
}
