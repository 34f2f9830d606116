package com.netease.epay.sdk.base.ui;

/**
 * A pay page of a FragmentDialogActivity: showing it starts a new page stack.
 */
public interface IPayDialogFragment {
}
