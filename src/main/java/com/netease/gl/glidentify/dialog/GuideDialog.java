/*
 * Shows a full-screen, non-cancelable consent dialog whose layout follows the screen orientation
 * and whose colors and images come from the shared IdentifyUI profile. The constructor inflates
 * the layout, wires the three buttons, and then applies the profile. setContent can later replace
 * the body with parsed HTML and recolor its highlighted part. show records a start time, and
 * dismiss logs the elapsed time and then tells the listener whether the confirm button caused the
 * close. All three buttons log a click code and dismiss, so the listener is called on every exit
 * path.
 */
package com.netease.gl.glidentify.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.bean.IdentifyUI;
import com.netease.gl.glidentify.utils.DisplayUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class GuideDialog extends Dialog {

    /**
     * Set in show. If dismiss runs without a prior show, it is still 0 and the logged duration
     * equals the current epoch time in milliseconds.
     */
    private long beginTime = 0;

    /**
     * Optional; when null, dismiss still logs the page view but reports to no one.
     */
    private GuideDialogClickListener clickListener;

    /**
     * HTML body text with one colored bold segment; after parsing, that segment is the last
     * ForegroundColorSpan, which is what setContent recolors when a highlight color is configured.
     */
    public static final String DEFAULT_CONTENT = "<font style=\"font-size:13px\">" +
            "我们检测到您的账号"+"存在安全隐患，我们需对您进行人脸识别。在此过程中，我们将获取您"+
            "的姓名、<font color=\"#23B260\"><b>身份证号和人脸信息（敏感个人信息）</b></font>，"+"并将上述信息与政府部门或有权机构存在的信息进行比对校验。我们将严格按照"
            +"法律规定处理您的信息。如您拒绝或未通过验证，账号的游戏时长或充值可能受到影响。</font>";

    /**
     * Set only by the confirm button and never reset, so once confirmed, every later dismiss of
     * this instance reports true.
     */
    private boolean confirm = false;

    public GuideDialog(Context context) {
        super(context, R.style.gl_identify_easy_dialog_style);
        // Orientation is read once, here; this class never swaps the layout afterwards.
        if (isScreenPortrait(context)) {
            setContentView(R.layout.dialog_portrait_gl_identify_guide_dialog);
        } else {
            setContentView(R.layout.dialog_landscape_gl_identify_guide_dialog);
        }
        Window window = getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.gl_identify_bottomDialogStyle);
            // Hides the status and navigation bars so the dialog stays in an immersive full-screen
            // mode.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        setWindowSize(context);
        // The back key and outside taps cannot close the dialog, so the three buttons or a direct
        // dismiss call are the only ways out.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Click codes logged: 1 for confirm, 2 for cancel, 3 for the close icon.
                IDSDKLogUtils.logClickGameBtn("1");
                // Must be set before dismiss, because dismiss reads it when calling the listener.
                confirm = true;
                dismiss();
            }
        });
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                IDSDKLogUtils.logClickGameBtn("2");
                dismiss();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IDSDKLogUtils.logClickGameBtn("3");
                dismiss();
            }
        });
        // Runs last because it looks up views that exist only after setContentView.
        setIdentifyUI(context);

    }

    /**
     * Both sizes are MATCH_PARENT, so the window covers the screen; gravity only matters if the
     * window ends up smaller.
     */
    public void setWindowSize(Context context) {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
    }

    /**
     * Parses content as HTML. When the profile supplies a highlight color, it adds a span of that
     * color over the range of the last color span found. With no color, no color span, or any
     * exception (including a null profile), the plain parsed text is shown instead. Example:
     * DEFAULT_CONTENT has one colored bold segment, so that segment takes the configured color.
     */
    public void setContent(Context context, String content) {
        TextView mDescContent = findViewById(R.id.tv_content);
        Spanned spanned = Html.fromHtml(content);
        try {
            Integer colorInt = GLIdentifyProfile.getIdentifyUI().getGuideDialogContentTextHighlightColor(context);
            if (colorInt != null) {
                ForegroundColorSpan[] spanList = spanned.getSpans(0, content.length(),
                        ForegroundColorSpan.class);
                if (spanList.length > 0) {
                    ForegroundColorSpan last = spanList[spanList.length - 1];
                    int start = spanned.getSpanStart(last);
                    int end = spanned.getSpanEnd(last);
                    // Spanned has no setSpan, so the parsed text is copied into a SpannableString
                    // before the span is added. The new span is set after the original one, so its
                    // color is the one drawn.
                    SpannableString identityText = new SpannableString(spanned);
                    identityText.setSpan(new ForegroundColorSpan(colorInt), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mDescContent.setText(identityText);
                    // Returns so that the plain setText below does not overwrite the highlighted
                    // text.
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mDescContent.setText(spanned);
    }

    public interface GuideDialogClickListener {
        void onClick(boolean confirm);
    }

    public void setGuideClickListener(GuideDialogClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public void show() {
        super.show();
        // Timing starts after super.show, so it measures from the moment the dialog is shown.
        beginTime = System.currentTimeMillis();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Measures from the last show to this dismiss and logs it under page code 135 with an
        // empty extra map.
        long duration = System.currentTimeMillis() - beginTime;
        IDSDKLogUtils.logPageView(duration, "135", new HashMap<>());
        if (clickListener != null) {
            clickListener.onClick(confirm);
        }
    }

    /**
     * A null context counts as not portrait, which selects the landscape layout.
     */
    public static boolean isScreenPortrait(Context context) {
        return context != null
                && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Returns without changes when no profile is set, leaving the layout's own colors and images.
     * Each option is applied only when its value is non-null, so unset options keep the XML
     * defaults.
     */
    private void setIdentifyUI(Context context) {
        IdentifyUI ui = GLIdentifyProfile.getIdentifyUI();
        if (ui == null) {
            return;
        }
        //UI:弹窗大框背景
        ImageView bg = this.findViewById(R.id.iv_dialog_bg);
        // Background priority is resource id, then bitmap, then plain color. The logo below uses
        // the same first two steps but has no color fallback.
        if (ui.guideDialogBgRes != null) {
            bg.setImageResource(ui.guideDialogBgRes);
        } else if (ui.guideDialogBg != null) {
            bg.setImageBitmap(ui.guideDialogBg);
        } else {
            setBackgroundColorCompat(bg, ui.getGuideDialogBgColor(context));
        }

        //UI:logo
        ImageView logo = this.findViewById(R.id.iv_logo);
        if (ui.guideDialogLogoRes != null) {
            logo.setImageResource(ui.guideDialogLogoRes);
        } else if (ui.guideDialogLogo != null) {
            logo.setImageBitmap(ui.guideDialogLogo);
        }

        ImageView closeIcon = this.findViewById(R.id.iv_close);
        // Unlike the color getters, this one takes no context and returns a drawable resource id.
        Integer closeRes = ui.getGuideDialogCloseIcon();
        if (closeRes != null) {
            closeIcon.setImageResource(closeRes);
        }

        //UI:正文背景
        LinearLayout contentBg = this.findViewById(R.id.layout_content_bg);
        setBackgroundColorCompat(contentBg, ui.getGuideDialogContentBgColor(context));

        //UI正文标题
        TextView contentTitle = this.findViewById(R.id.tv_content_title);
        setTextColorCompat(contentTitle, ui.getGuideDialogContentTitleColor(context));

        //UI正文文字
        TextView contentText = this.findViewById(R.id.tv_content);
        setTextColorCompat(contentText, ui.getGuideDialogContentTextColor(context));

        //UI：确定按钮
        TextView confirmBtn = this.findViewById(R.id.tv_confirm);
        setBackgroundColorCompat(confirmBtn, ui.getGuideDialogConfirmBtnBgColor(context));
        setTextColorCompat(confirmBtn, ui.getGuideDialogConfirmBtnTextColor(context));

        //UI：取消按钮
        TextView cancelBtn = this.findViewById(R.id.tv_cancel);
        setBackgroundColorCompat(cancelBtn, ui.getGuideDialogCancelBtnBgColor(context));
        setTextColorCompat(cancelBtn, ui.getGuideDialogCancelBtnTextColor(context));

        //UI：ScrollView的滚动条颜色
        ScrollView scrollView = this.findViewById(R.id.scroll_container);
        Integer scrollbarColor = ui.getGuideDialogScrollbarColor(context);
        if (scrollbarColor != null) {
            // Builds a 4 by 86 dp scrollbar thumb with 2 dp rounded corners in the configured
            // color.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(scrollbarColor);
            drawable.setCornerRadius(DisplayUtil.dip2px(context, 2));
            drawable.setSize(DisplayUtil.dip2px(context, 4), DisplayUtil.dip2px(context, 86));

            // API 29 and later have a public setter for the thumb. Older versions reach into
            // View's private scrollbar cache by reflection instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                scrollView.setVerticalScrollbarThumbDrawable(drawable);
            } else {
                //Android Q 以下使用细节 Hacker 的方式
                try {
                    Field mScrollCache = View.class.getDeclaredField("mScrollCache");
                    mScrollCache.setAccessible(true);
                    Object sc = mScrollCache.get(scrollView);
                    // The cache can be null when scrollbars are not yet set up; the color is then
                    // not applied. Any reflection failure is only printed.
                    if (sc != null) {
                        Field scrollBar = sc.getClass().getDeclaredField("scrollBar");
                        scrollBar.setAccessible(true);
                        Object object = scrollBar.get(sc);
                        if (object != null) {
                            Field verticalThumb = object.getClass().getDeclaredField("mVerticalThumb");
                            verticalThumb.setAccessible(true);
                            verticalThumb.set(object, drawable);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null color means the option is unset, and the view keeps its layout background. Throwable
     * is caught so a failing call cannot stop the dialog setup.
     */
    private void setBackgroundColorCompat(View view, Integer colorInt) {
        if (colorInt == null) {
            return;
        }
        try {
            view.setBackgroundColor(colorInt);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same contract as setBackgroundColorCompat, applied to text color.
     */
    private void setTextColorCompat(TextView view, Integer colorInt) {
        if (colorInt == null) {
            return;
        }
        try {
            view.setTextColor(colorInt);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
