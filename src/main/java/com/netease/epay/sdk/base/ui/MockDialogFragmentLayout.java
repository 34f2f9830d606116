/*
 * Wraps a dialog page's content in a frame pinned to the bottom, either wrapping the content or
 * filling the screen, and tags the frame with a transition name for shared-element animations.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds a dialog page's view at the bottom of a FragmentDialogActivity, so that the page looks
 * like a bottom dialog; TAG names the shared element the page changes animate.
 */
public class MockDialogFragmentLayout extends FrameLayout {
    public static final String TAG = "MockDialogFragmentLayout";

    public MockDialogFragmentLayout(Context context, View content) {
        this(context, content, false);
    }

    /** fullScreen: the page fills the screen. */
    public MockDialogFragmentLayout(Context context, View content, boolean fullScreen) {
        super(context);
        // The same fixed name on every instance lets a transition match this frame across page
        // changes.
        setTransitionName(TAG);
        // Width always fills; height wraps for a bottom-sheet look or fills when fullScreen is
        // true, and BOTTOM gravity keeps a short page at the bottom edge.
        addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }
}
