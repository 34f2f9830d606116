/*
 * A button built in code for SuggestActionFragment. setSuggestAction gives it the action's title
 * and a click handler. The setters change what that handler does, and they are read at click time,
 * so they may be called before or after it.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.widget.Button;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.ui.SuggestActionFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * A button of a SuggestActionFragment: "url" opens the suggested page, any other action closes;
 * on the flow's home page closing ends the business with the error.
 */
public class SuggestButton extends Button {
    private OnClickListener closeClick;
    private boolean isHome;
    private boolean shouldDismissDialog = true;

    public SuggestButton(Context context) {
        super(context);
    }

    /**
     * code and desc are used only when closing from the flow's home page, where they go to
     * ExitUtil.failCallback.
     */
    public void setSuggestAction(final SuggestActionFragment fragment, final SuggestAction action, final String code, final String desc) {
        setText(action.title);
        setOnClickListener(v -> {
            // The fragment closes before the action runs, unless setShouldDismissDialog(false)
            // keeps it open.
            if (shouldDismissDialog) {
                fragment.dismissAllowingStateLoss();
            }
            if ("url".equals(action.actionType)) {
                WebViewActivity.launch(getContext(), action.url);
            } else if (closeClick != null) {
                closeClick.onClick(v);
            } else if (isHome) {
                ExitUtil.failCallback(code, desc);
            }
        });
    }

    public void setIsHomeUrl(boolean isHome) {
        this.isHome = isHome;
    }

    public void setCloseClick(OnClickListener closeClick) {
        this.closeClick = closeClick;
    }

    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }
}
