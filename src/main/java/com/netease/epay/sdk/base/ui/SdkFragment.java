/*
 * Base dialog fragment for the SDK's pop-ups, which sets up style, window and lifecycle behaviour
 * for its subclasses. onCreate picks a title-less style (a full-screen one for
 * IFullScreenFragment) and makes the dialog non-cancelable. onCreateDialog routes the back key to
 * the overridable onDialogBackPressed. onViewCreated applies the centre background and then the
 * light/dark theme through updateViews. Around these, show avoids stacking a second dialog under
 * the same tag, onPause hides the keyboard, and onDestroy calls UIDispatcher.cancelAll with this
 * fragment.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

/**
 * SDK弹窗Fragment的基类
 */
public class SdkFragment extends DialogFragment {

    /**
     * Widens fl_content to the shorter screen side. For 2340x1080 metrics the width becomes 1080
     * in either orientation. It does nothing when the view has no fl_content or no layout params,
     * and it needs an attached activity because getActivity() is dereferenced.
     */
    protected void adjustFPLayout(View view) {
        View content = view.findViewById(R.id.fl_content);
        if (content != null) {
            ViewGroup.LayoutParams params = content.getLayoutParams();
            if (params != null) {
                Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                int screenWidth = Math.min(metrics.widthPixels, metrics.heightPixels);
                params.width = screenWidth;
                content.setLayoutParams(params);
            }
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // A missing or finishing host skips the dismiss entirely; an SdkActivity host is also
        // skipped once destroyed, while any other host goes straight to super.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (getActivity() instanceof SdkActivity) {
            if (!getActivity().isDestroyed()) {
                super.dismissAllowingStateLoss();
            }
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    protected void forceShowKeyboard(final View view, long delayMillis) {
        // The delayed runnable always requests focus but opens the keyboard only in portrait, so
        // in landscape the field is focused without a keyboard.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                if(UiUtil.isLandScape(getActivity())){
                    return;
                }
                LogicUtil.showSoftInput(view, true);
            }
        }, delayMillis);
    }

    protected void forceShowKeyboard(final View view) {
        // Default delay of 100 ms gives the view time to attach before focus is requested.
        forceShowKeyboard(view, 100);
    }

    protected void hideSoftInput(View view) {
        if (getActivity() == null || view == null) {
            return;
        }
        boolean success = false;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        int count = 0;
        // Retries while the hide call returns false, with count going 0 through 5 for at most six
        // calls; if no keyboard is up, all six calls are made.
        while (!success && count <= 5) {
            success = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            count++;
        }
    }

    /** 弹窗内部是否拦截返回Back键 */
    public boolean onDialogBackPressed() {
        return false;
    }

    /**
     * Turns the dialog into a full-width, wrap-height bottom sheet with the universal animation;
     * getDialog() must already exist when this is called.
     */
    protected void initDialogConfig() {
        Window dialogWindow = getDialog().getWindow();
        // 清除DecorView的内边距
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.epaysdk_dialog_universal;
        dialogWindow.setAttributes(lp);
        // An empty ColorDrawable is transparent, so only the layout's own background shows.
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("FragmentLifecycle #onCreate fragment: %s", getClass().getCanonicalName());
        if (this instanceof IFullScreenFragment) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.epaysdk_full_screen_dialog);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.epaysdk_dialog);
        }
        // Back and outside touches no longer dismiss; the back key is instead handled through the
        // key listener in onCreateDialog.
        setCancelable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Full-screen and loading fragments keep their own backgrounds; all others get the
            // centred dialog drawable.
            if (!(this instanceof IFullScreenFragment || this instanceof LoadingFragment)) {
                view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_dialog_center));
                view.setContentDescription("epaysdk_alert_bg|GradientDrawable");
            }
            updateViews(view);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Fragment dialogFragment = manager.findFragmentByTag(tag);
        if (!(dialogFragment instanceof DialogFragment)) {
            // no dialog fragment with this tag yet, show normally
            super.show(manager, tag);
        } else {
            // an existing dialog with this tag is shown again only if it is not showing or is being removed
            DialogFragment dialog = (DialogFragment) dialogFragment;
            if (dialog.getDialog() == null || !dialog.getDialog().isShowing() || dialog.isRemoving()) {
                dialog.show(manager, tag);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE lets the dialog shrink when the keyboard opens, instead of being covered
        // by it.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
            // Reacting only on ACTION_UP gives one callback per press; returning true from
            // onDialogBackPressed consumes the key.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                return onDialogBackPressed();
            } else {
                return false;
            }
        });
        // Only an SdkActivity host gets the landscape window adjustment.
        if (getActivity() instanceof SdkActivity) {
            ((SdkActivity) getActivity()).adjustLandLayout(dialog.getWindow());
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // 全屏弹窗时，设置Dialog宽高充满屏幕
        if (this instanceof IFullScreenDialogFragment) {
            if (getDialog() != null && getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIDispatcher.cancelAll(this);
    }

    @Override
    public void onPause() {
        // getFocusedChild is the direct child holding focus, which is enough because
        // hideSoftInputFromWindow only needs a token from that window.
        if (getView() instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) getView();
            hideSoftInput(root.getFocusedChild());
        }
        super.onPause();
    }

    public void updateViews(View view) {
        // A null view falls back to getView(), so callers can refresh the theme after creation.
        if (view == null) {
            view = getView();
        }
        LightDarkSupport.setLightOrDarkMode(getContext(), view);
    }

}
