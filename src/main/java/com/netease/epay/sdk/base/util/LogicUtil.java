/*
 * Small stateless helpers for SDK screens. They cover JSON puts that report errors instead of
 * throwing, phone number search and layout, and the session factor derived beside DigestUtil's
 * key. Others find an activity from a view, show the soft keyboard, and show or clear
 * DialogFragments through commitAllowingStateLoss transactions.
 */
package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.FragmentDialogActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the SDK's screens: json, dialogs, the keyboard.
 */
public class LogicUtil {
    /**
     * Three alternatives are tried left to right at each position. The first is an area code of 3
     * or 4 digits, an optional hyphen and 7 or 8 digits; the second is an 11-digit number starting
     * with 1; the third is a hyphenated 3-3-4 form.
     */
    private static final Pattern PHONE = Pattern.compile("(\\d{3,4}-?\\d{7,8})|(1\\d{10})|(\\d{3}-\\d{3}-\\d{4})");

    public static void jsonPut(JSONObject json, String key, Object value) {
        try {
            // A JSONException, such as one from a null key or a non-finite number, is logged under
            // its code and the key is left unset.
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0021");
        }
    }

    public static void jsonPutAll(JSONObject target, JSONObject source) {
        if (target == null || source == null) {
            return;
        }
        // Source values overwrite keys already in target; a value that fails to put is skipped
        // without stopping the loop.
        for (Iterator<String> keys = source.keys(); keys.hasNext(); ) {
            String key = keys.next();
            jsonPut(target, key, source.opt(key));
        }
    }

    /** The first phone number in text, or null. */
    public static String catchPhoneNum(String text) {
        // Null text is searched as empty and so gives null.
        Matcher m = PHONE.matcher(text == null ? "" : text);
        return m.find() ? m.group() : null;
    }

    /** "13812345678" shows as "138 1234 5678". */
    public static String formatPhoneNumber(String phone) {
        // Null and any length other than 11 are returned unchanged.
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** The check value of a session's password key, sent beside a new short password. */
    public static String getFactor(CustomerDataBus bus) {
        // Uses hex characters 16 to 31 of the sessionId's MD5, the half that DigestUtil.getAesKey
        // does not use.
        return DigestUtil.getMD5(String.valueOf(bus != null ? bus.sessionId : null)).substring(16);
    }

    public static Activity getActivityFromView(View view) {
        Context context = view.getContext();
        // Unwraps nested ContextWrappers until an Activity appears; a context that is not a
        // wrapper, or a chain with no Activity in it, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showSoftInput(View view) {
        showSoftInput(view, false);
    }

    /** Shows the keyboard for view; force shows it even when the system would not. */
    public static void showSoftInput(View view, boolean force) {
        // Focus comes first because the input method shows the keyboard only for a focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service may be absent, and then nothing is shown.
        if (imm != null) {
            imm.showSoftInput(view, force ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows a dialog page as the only one: in a FragmentDialogActivity it replaces the current
     * page, elsewhere the other SDK dialogs are dismissed first.
     */
    public static void showFragmentInActivity(DialogFragment fragment, FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || fragment == null) {
            return;
        }
        // Inside a FragmentDialogActivity the page goes through showContentFragment, and no
        // transaction is made here.
        if (activity instanceof FragmentDialogActivity && fragment instanceof SdkFragment) {
            ((FragmentDialogActivity) activity).showContentFragment((SdkFragment) fragment, false);
            return;
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The fragment itself is skipped, so showing a page that is already shown does not
            // dismiss it.
            if (f instanceof SdkFragment && f != fragment) {
                ((SdkFragment) f).dismissAllowingStateLoss();
            }
        }
        // Tagged with the class's simple name, so two pages of one class share a tag.
        showFragmentKeepAll(fragment, fragment.getClass().getSimpleName(), activity);
    }

    /** Shows a dialog page above the ones already shown. */
    public static void showFragmentKeepAll(DialogFragment fragment, String tag, FragmentActivity activity) {
        if (activity == null || activity.isFinishing() || fragment == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.add(fragment, tag);
        // Allowing state loss lets this commit run after the activity has saved its state instead
        // of throwing; the change may then be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    public static void clearAllFragments(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Removes all fragments, not only SDK ones, in a single transaction.
        for (Fragment f : fm.getFragments()) {
            transaction.remove(f);
        }
        transaction.commitAllowingStateLoss();
    }
}
