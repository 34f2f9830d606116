/*
 * Builds and shows a modal, non-cancelable alert with up to two buttons, whose body text is parsed
 * from tagged markup, and reports button clicks to a tracker. The static factories create an
 * Alerter that holds the context and an optional heading message, then call createDialog with a
 * DefaultDialogLayout that supplies the view ids. The created dialog stays in the dialog field
 * until dismissal clears it, so obtainDialog and setDialogTrackInfo see it only while it exists.
 * When no dialog can be shown, the negative listener, or else the positive one, is called with a
 * null dialog. Tracking names and the auto-dismiss flag are read at click time, so they can be set
 * after the factory returns.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.SoundManager;
import com.netease.ntunisdk.aas.WindowUtils;

public class Alerter {

    private final Context context;
    private final String message;
    private Dialog dialog;
    /**
     * When true, a click dismisses the dialog after its listener runs. When false and the button
     * has a listener, that listener must dismiss. A button without a listener dismisses in either
     * case.
     */
    private boolean autoDismiss = true;

    /**
     * Page and button names passed to Tracker on clicks; they stay null until setDialogTrackInfo
     * is called.
     */
    private String trackPageName;
    private String positiveTrackName;
    private String negativeTrackName;

    public Alerter(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    /**
     * Returns the showing dialog, or null when the markup is empty, the context is null or a
     * finishing Activity, or building throws. In every null case the negative listener, or else
     * the positive one, gets one call with a null dialog and its own button constant.
     */
    private Dialog createDialog(DialogLayout defaultLayout, String ntSdkString, NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                String positiveButtonText, DialogInterface.OnClickListener onPositiveClickListener,
                                String negativeButtonText, DialogInterface.OnClickListener onNegativeClickListener) {

        // This check runs before any window is created, so nothing needs to be dismissed on this
        // path.
        if(TextUtils.isEmpty(ntSdkString) || this.context == null || (this.context instanceof Activity && WindowUtils.isActivityFinishing((Activity) this.context))){
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        }

        try{
            Dialog dialog = new SimpleAlertDialog(context);
            // Window features have to be requested before any content is added, which is why this
            // call comes before show and setContentView.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The dialog is stored before show so that the catch blocks can dismiss a partly built
            // dialog.
            this.dialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clearing the field on dismiss makes obtainDialog return null and lets
                    // setDialogTrackInfo skip the page-switch log.
                    Alerter.this.dialog = null;
                }
            });
            dialog.show();
            SoundManager.getInstance().playSound(2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Back presses and outside taps cannot close the dialog, so only the buttons end it.
            dialog.setCancelable(false);
            dialog.setContentView(defaultLayout.getLayoutResId());

            TextView messageView = dialog.findViewById(defaultLayout.getMessageViewId());
            // A null or empty heading hides its view rather than showing a blank line.
            if (TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            }

            TextView textView = dialog.findViewById(defaultLayout.getContentViewId());
            // Long parsed content scrolls inside the text view.
            textView.setMovementMethod(new ScrollingMovementMethod());
            NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(textView, onSpanClickListener);
            // The markup is split into tagged segments and written into the text view with
            // context-based colour replacement. Span clicks go to onSpanClickListener, which may
            // be null.
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(ntSdkString), NtSdkColorReplaceFactory.replace2H22(context), richTextView);

            Button positiveButton = dialog.findViewById(defaultLayout.getPositiveButtonId());
            Button negativeButton = dialog.findViewById(defaultLayout.getNegativeButtonId());
            // setBackgroundTintMode exists only from API 21.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                positiveButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                negativeButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }
            // A null label hides the button, but an empty string still shows it.
            if (positiveButtonText != null) {
                positiveButton.setText(positiveButtonText);
                positiveButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        // Tracking runs before the listener and uses whatever names are set at
                        // click time, which may be null.
                        Tracker.getInstance().logViewClickedEvent(context, trackPageName, positiveTrackName);
                        if (onPositiveClickListener != null) {
                            onPositiveClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            if (!autoDismiss) {
                                return;
                            }
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
                View divier = dialog.findViewById(defaultLayout.getDividerId());
                divier.setVisibility(View.GONE);
            }

            if (negativeButtonText != null) {
                negativeButton.setText(negativeButtonText);
                negativeButton.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(View view) {
                        Tracker.getInstance().logViewClickedEvent(context, trackPageName, negativeTrackName);
                        if (onNegativeClickListener != null) {
                            onNegativeClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            if (!autoDismiss) {
                                return;
                            }
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
                View divier = dialog.findViewById(defaultLayout.getDividerId());
                divier.setVisibility(View.GONE);
            }

            // The divider is hidden whenever either label is null. For example, showSimpleDialog
            // always passes a null negative label, so its divider is hidden.
            View divider = dialog.findViewById(defaultLayout.getDividerId());
            if (positiveButtonText == null || negativeButtonText == null) {
                divider.setVisibility(View.GONE);
            }
            return dialog;
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            ErrorReporter.report(e);
            // The field may already be set even though show failed; dismissing it also runs the
            // listener that clears it.
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            if (onNegativeClickListener != null) {
                onNegativeClickListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (onPositiveClickListener != null) {
                onPositiveClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        }
        return null;
    }

    /**
     * A null window is a no-op. On API 28 and above, short-edges cutout mode lets content reach
     * into the display cutout, and default mode restores normal layout. The immersive or visible
     * system bars are then applied.
     */
    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
        if(fullScreen){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }
            WindowUtils.setImmersive(window);

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }
            showNavigationBar(window);
        }
    }

    /**
     * Always returns a non-null Alerter, even when no dialog was shown; obtainDialog then returns
     * null.
     */
    public static Alerter showDialog(Context context, String message, String ntSdkString, NtSdkTagParser.OnSpanClickListener onSpanClickListener,
                                     String positiveButtonText, DialogInterface.OnClickListener onPositiveClickListener,
                                     String negativeButtonText, DialogInterface.OnClickListener onNegativeClickListener) {
        Alerter alerter = new Alerter(context, message);
        DialogLayout layout = new DefaultDialogLayout();
        alerter.createDialog(layout, ntSdkString, onSpanClickListener,
                positiveButtonText, onPositiveClickListener,
                negativeButtonText, onNegativeClickListener);
        return alerter;
    }

    /**
     * Same as the full overload, with no handler for span clicks.
     */
    public static Alerter showDialog(Context context, String message, String ntSdkString,
                                     String positiveButtonText, DialogInterface.OnClickListener onPositiveClickListener,
                                     String negativeButtonText, DialogInterface.OnClickListener onNegativeClickListener) {
        return showDialog(context, message, ntSdkString,
                null,
                positiveButtonText, onPositiveClickListener,
                negativeButtonText, onNegativeClickListener);
    }


    /**
     * Shows only the positive button, because the negative label and listener are null.
     */
    public static Alerter showSimpleDialog(Context context, String message, String ntSdkString,
                                           String positiveButtonText, DialogInterface.OnClickListener onPositiveClickListener) {
        Alerter alerter = new Alerter(context, message);
        DialogLayout layout = new DefaultDialogLayout();
        alerter.createDialog(layout, ntSdkString,
                null,
                positiveButtonText, onPositiveClickListener,
                null, null);
        return alerter;
    }

    /**
     * Non-null only between creation and dismissal.
     */
    public Dialog obtainDialog() {
        return dialog;
    }

    /**
     * Because the click handlers read the flag, the change applies to later clicks. Returns this
     * for chaining.
     */
    public Alerter setAutoDismissOnClick(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * The names are always stored for later clicks. The page-switch event is logged now only if a
     * dialog exists, so calling this after dismissal or a failed show records no page switch.
     */
    public Alerter setDialogTrackInfo(String trackPageName, String positiveTrackName, String negativeTrackName) {
        this.trackPageName = trackPageName;
        this.positiveTrackName = positiveTrackName;
        this.negativeTrackName = negativeTrackName;
        final boolean dialogCreated = dialog != null;
        if (dialogCreated) {
            Tracker.getInstance().logPageSwitch(context, this.trackPageName);
        }
        return this;
    }

    /**
     * Setting the visibility to 0 clears every system-UI flag, including any immersive or
     * hide-navigation flags. Unlike setFullScreen, this requires a non-null window.
     */
    public static void showNavigationBar(Window window) {// 显示navigation bar
        int uiVisibility = 0;
        window.getDecorView().setSystemUiVisibility(uiVisibility);
    }
}
