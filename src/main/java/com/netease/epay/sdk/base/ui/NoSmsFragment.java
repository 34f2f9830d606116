/*
 * Reuses OnlyMessageFragment's argument bundle for the message, so this subclass reads and shows
 * it the same way.
 */
package com.netease.epay.sdk.base.ui;

/**
 * The message shown when the user did not get an SMS code.
 */
public class NoSmsFragment extends OnlyMessageFragment {

    public static NoSmsFragment getInstance(String msg) {
        NoSmsFragment fragment = new NoSmsFragment();
        fragment.setArguments(OnlyMessageFragment.getInstance(msg).getArguments());
        return fragment;
    }
}
