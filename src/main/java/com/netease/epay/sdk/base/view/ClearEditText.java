/*
 * Adds a watcher that shows the clear icon while there is text and the flag allows it; changing
 * the flag later takes effect at once.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

/**
 * A CleanUpEditText that shows its clear icon by itself while it holds text, if asked to.
 */
public class ClearEditText extends CleanUpEditText {
    private boolean showClearIcon = true;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text through the icon fires this as well, so the icon hides once
                // the text is empty.
                setClearIconVisible(showClearIcon && s.length() > 0);
            }
        });
    }

    public void setShowClearIcon(boolean show) {
        showClearIcon = show;
        setClearIconVisible(show && length() > 0);
    }

    public void setClearIconVisible(boolean visible) {
        // All four compound drawables are set at once, so only the right one remains, either the
        // close icon or nothing.
        setCompoundDrawablesWithIntrinsicBounds(0, 0, visible ? R.drawable.epaysdk_icon_close : 0, 0);
    }
}
