/*
 * Holds optional styling for the guide dialog: bitmaps, drawable resource IDs, a close icon style
 * and, for each colored element, both a color string and a color resource ID. Instances are filled
 * through the Builder, which writes straight into one object, or copied from another instance with
 * from. Bitmap and drawable fields are public and read directly. Each color goes through a getter
 * that resolves it with getColorCompat, which prefers the resource ID over the string and returns
 * null when neither gives a color, so null means no custom value.
 */
package com.netease.gl.glidentify.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.netease.gl.glidentify.constant.CloseIconStyle;

/**
 * 自定义UI和样式
 */
public class IdentifyUI {
    /**
     * 弹窗背景 bitmap，注意不要将该 bitmap 释放掉
     */
    public Bitmap guideDialogBg;

    /**
     * 弹窗背景图片资源ID
     */
    public Integer guideDialogBgRes;

    /**
     * 弹窗背景色
     */
    private String guideDialogBgColor;

    /**
     * 弹窗背景色
     */
    private Integer guideDialogBgColorRes;

    /**
     * 弹窗 logo bitmap，注意不要将该 bitmap 释放掉
     */
    public Bitmap guideDialogLogo;

    /**
     * 弹窗logo
     */
    public Integer guideDialogLogoRes;

    /**
     * 弹窗关闭按钮样式
     */
    public CloseIconStyle guideDialogCloseIconStyle;

    /**
     * 弹窗内容布局背景色
     */
    private String guideDialogContentBgColor;

    /**
     * 弹窗内容布局背景色
     */
    private Integer guideDialogContentBgColorRes;

    /**
     * 弹窗标题字体颜色
     */
    private String guideDialogContentTitleColor;

    /**
     * 弹窗标题字体颜色
     */
    private Integer guideDialogContentTitleColorRes;

    /**
     * 弹窗文本字体颜色
     */
    private String guideDialogContentTextColor;

    /**
     * 弹窗文本字体颜色
     */
    private Integer guideDialogContentTextColorRes;

    /**
     * 弹窗文本高亮字体颜色
     */
    private String guideDialogContentTextHighlightColor;

    /**
     * 弹窗文本高亮字体颜色
     */
    private Integer guideDialogContentTextHighlightColorRes;

    /**
     * 弹窗确认按钮背景颜色
     */
    private String guideDialogConfirmBtnBgColor;

    /**
     * 弹窗确认按钮背景颜色
     */
    private Integer guideDialogConfirmBtnBgColorRes;

    /**
     * 弹窗确认按钮字体颜色
     */
    private String guideDialogConfirmBtnTextColor;

    /**
     * 弹窗确认按钮字体颜色
     */
    private Integer guideDialogConfirmBtnTextColorRes;

    /**
     * 弹窗取消按钮背景颜色
     */
    private String guideDialogCancelBtnBgColor;

    /**
     * 弹窗取消按钮背景颜色
     */
    private Integer guideDialogCancelBtnBgColorRes;

    /**
     * 弹窗取消按钮字体颜色
     */
    private String guideDialogCancelBtnTextColor;

    /**
     * 弹窗取消按钮字体颜色
     */
    private Integer guideDialogCancelBtnTextColorRes;

    /**
     * 弹窗滚动条颜色
     */
    private String guideDialogScrollbarColor;

    /**
     * 弹窗滚动条颜色
     */
    private Integer guideDialogScrollbarColorRes;

    /**
     * The Context is used only for resource lookup, so when just a string is set, a null context
     * still yields the color.
     */
    public Integer getGuideDialogBgColor(Context context) {
        return getColorCompat(context, guideDialogBgColorRes, guideDialogBgColor);
    }

    /**
     * Example: with setDialogContentBgColor("#FFFFFF") and no resource set, this returns
     * 0xFFFFFFFF.
     */
    public Integer getGuideDialogContentBgColor(Context context) {
        return getColorCompat(context, guideDialogContentBgColorRes, guideDialogContentBgColor);
    }

    /**
     * A resource ID set through the int overload wins even when a string was also set, whatever
     * order the two setters ran in.
     */
    public Integer getGuideDialogContentTitleColor(Context context) {
        return getColorCompat(context, guideDialogContentTitleColorRes, guideDialogContentTitleColor);
    }

    public Integer getGuideDialogContentTextColor(Context context) {
        return getColorCompat(context, guideDialogContentTextColorRes, guideDialogContentTextColor);
    }

    /**
     * Returns null when only an unparseable string such as "#12" is set, because parseColor throws
     * and the exception is caught.
     */
    public Integer getGuideDialogContentTextHighlightColor(Context context) {
        return getColorCompat(context, guideDialogContentTextHighlightColorRes, guideDialogContentTextHighlightColor);
    }

    /**
     * A wrong resource ID makes the lookup throw, which also returns null; the string is not tried
     * as a fallback in that case.
     */
    public Integer getGuideDialogConfirmBtnBgColor(Context context) {
        return getColorCompat(context, guideDialogConfirmBtnBgColorRes, guideDialogConfirmBtnBgColor);
    }

    public Integer getGuideDialogConfirmBtnTextColor(Context context) {
        return getColorCompat(context, guideDialogConfirmBtnTextColorRes, guideDialogConfirmBtnTextColor);
    }

    public Integer getGuideDialogCancelBtnBgColor(Context context) {
        return getColorCompat(context, guideDialogCancelBtnBgColorRes, guideDialogCancelBtnBgColor);
    }

    public Integer getGuideDialogCancelBtnTextColor(Context context) {
        return getColorCompat(context, guideDialogCancelBtnTextColorRes, guideDialogCancelBtnTextColor);
    }

    public Integer getGuideDialogScrollbarColor(Context context) {
        return getColorCompat(context, guideDialogScrollbarColorRes, guideDialogScrollbarColor);
    }

    /**
     * Maps the chosen close style to its drawable resource, or null when no style was set.
     */
    public Integer getGuideDialogCloseIcon() {
        if (guideDialogCloseIconStyle != null) {
            return guideDialogCloseIconStyle.getDrawableResource();
        }
        return null;
    }

    /**
     * A non-null resource ID is looked up through the context's resources and ends the search.
     * Only a null ID lets the string be parsed with Color.parseColor, which accepts forms like
     * #RRGGBB, #AARRGGBB and some color names. Any failure in lookup or parse falls through to
     * null. Example: colorRes null and colorStr "#80FF0000" returns 0x80FF0000.
     */
    private Integer getColorCompat(Context context, Integer colorRes, String colorStr) {
        try {
            if (colorRes != null) {
                return context.getResources().getColor(colorRes);
            } else if (colorStr != null) {
                return Color.parseColor(colorStr);
            }
        } catch (Exception e) {
            // The error is printed and not rethrown, so a bad color reaches the caller only as a
            // null result.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overwrites this instance with the other's values, or sets every field to null when the
     * argument is null, so the method both copies and resets. Object fields are copied as
     * references, so both instances then share the same Bitmap objects; this matters because the
     * field notes say those bitmaps must not be released.
     */
    public void from(IdentifyUI identifyUI) {
        if (identifyUI == null) {
            // Resetting also clears the bitmaps, dropping this instance's references to them.
            this.guideDialogBg = null;
            this.guideDialogBgRes = null;
            this.guideDialogBgColor = null;
            this.guideDialogBgColorRes = null;
            this.guideDialogContentBgColor = null;
            this.guideDialogContentBgColorRes = null;
            this.guideDialogContentTitleColor = null;
            this.guideDialogContentTitleColorRes = null;
            this.guideDialogContentTextColor = null;
            this.guideDialogContentTextColorRes = null;
            this.guideDialogContentTextHighlightColor = null;
            this.guideDialogContentTextHighlightColorRes = null;
            this.guideDialogConfirmBtnBgColor = null;
            this.guideDialogConfirmBtnBgColorRes = null;
            this.guideDialogConfirmBtnTextColor = null;
            this.guideDialogConfirmBtnTextColorRes = null;
            this.guideDialogCancelBtnBgColor = null;
            this.guideDialogCancelBtnBgColorRes = null;
            this.guideDialogCancelBtnTextColor = null;
            this.guideDialogCancelBtnTextColorRes = null;
            this.guideDialogLogo = null;
            this.guideDialogLogoRes = null;
            this.guideDialogCloseIconStyle = null;
            this.guideDialogScrollbarColor = null;
            this.guideDialogScrollbarColorRes = null;
        } else {
            this.guideDialogBg = identifyUI.guideDialogBg;
            this.guideDialogBgRes = identifyUI.guideDialogBgRes;
            this.guideDialogLogo = identifyUI.guideDialogLogo;
            this.guideDialogLogoRes = identifyUI.guideDialogLogoRes;
            this.guideDialogBgColor = identifyUI.guideDialogBgColor;
            this.guideDialogBgColorRes = identifyUI.guideDialogBgColorRes;
            this.guideDialogCloseIconStyle = identifyUI.guideDialogCloseIconStyle;
            this.guideDialogContentBgColor = identifyUI.guideDialogContentBgColor;
            this.guideDialogContentBgColorRes = identifyUI.guideDialogContentBgColorRes;
            this.guideDialogContentTitleColor = identifyUI.guideDialogContentTitleColor;
            this.guideDialogContentTitleColorRes = identifyUI.guideDialogContentTitleColorRes;
            this.guideDialogContentTextColor = identifyUI.guideDialogContentTextColor;
            this.guideDialogContentTextColorRes = identifyUI.guideDialogContentTextColorRes;
            this.guideDialogContentTextHighlightColor = identifyUI.guideDialogContentTextHighlightColor;
            this.guideDialogContentTextHighlightColorRes = identifyUI.guideDialogContentTextHighlightColorRes;
            this.guideDialogConfirmBtnBgColor = identifyUI.guideDialogConfirmBtnBgColor;
            this.guideDialogConfirmBtnBgColorRes = identifyUI.guideDialogConfirmBtnBgColorRes;
            this.guideDialogConfirmBtnTextColor = identifyUI.guideDialogConfirmBtnTextColor;
            this.guideDialogConfirmBtnTextColorRes = identifyUI.guideDialogConfirmBtnTextColorRes;
            this.guideDialogCancelBtnBgColor = identifyUI.guideDialogCancelBtnBgColor;
            this.guideDialogCancelBtnBgColorRes = identifyUI.guideDialogCancelBtnBgColorRes;
            this.guideDialogCancelBtnTextColor = identifyUI.guideDialogCancelBtnTextColor;
            this.guideDialogCancelBtnTextColorRes = identifyUI.guideDialogCancelBtnTextColorRes;
            this.guideDialogScrollbarColor = identifyUI.guideDialogScrollbarColor;
            this.guideDialogScrollbarColorRes = identifyUI.guideDialogScrollbarColorRes;
        }
    }

    /**
     * Each setter writes straight into the single IdentifyUI created by the constructor and
     * returns the builder for chaining. build returns that same object, not a copy, so setters
     * called after build still change it, and calling build twice returns the same instance.
     */
    public static class Builder {
        private IdentifyUI identifyUI;

        public Builder() {
            // A fresh instance starts with every field null, meaning nothing is customized.
            identifyUI = new IdentifyUI();
        }

        /**
         * 设置弹窗的背景
         * @param dialogBg 弹窗背景
         * @return builder
         */
        public Builder setDialogBg(Bitmap dialogBg) {
            // The caller's Bitmap object itself is kept, not a copy of it.
            identifyUI.guideDialogBg = dialogBg;
            return this;
        }

        /**
         * 设置弹窗的背景
         * @param dialogBgResId 弹窗背景
         * @return builder
         */
        public Builder setDialogBg(int dialogBgResId) {
            // The int is boxed into the Integer field, so any value passed here counts as set;
            // only a field never touched stays null.
            identifyUI.guideDialogBgRes = dialogBgResId;
            return this;
        }

        /**
         * 设置弹窗背景色
         * @param dialogBgColor 弹窗背景色
         * @return builder
         */
        public Builder setDialogBgColor(String dialogBgColor) {
            // The string is not checked here but only parsed when the getter runs, so a bad value
            // appears then as a null color.
            identifyUI.guideDialogBgColor = dialogBgColor;
            return this;
        }

        /**
         * 设置弹窗背景色
         * @param dialogBgResId 弹窗背景色
         * @return builder
         */
        public Builder setDialogBgColor(int dialogBgResId) {
            // This resource ID beats any string given to the other overload. Passing 0 makes the
            // later lookup throw, so the getter returns null instead of falling back to the
            // string.
            identifyUI.guideDialogBgColorRes = dialogBgResId;
            return this;
        }

        /**
         * 设置弹窗logo bitmap
         * @param dialogLogo 弹窗logo bitmap
         * @return builder
         */
        public Builder setDialogLogo(Bitmap dialogLogo) {
            identifyUI.guideDialogLogo = dialogLogo;
            return this;
        }

        /**
         * 设置弹窗logo
         * @param dialogLogoResId 弹窗logo
         * @return builder
         */
        public Builder setDialogLogo(int dialogLogoResId) {
            // The logo resource is stored alongside any logo Bitmap; both can be set at once, and
            // this class does not choose between them.
            identifyUI.guideDialogLogoRes = dialogLogoResId;
            return this;
        }

        /**
         * 设置弹窗关闭按钮样式
         * @param style 弹窗关闭按钮样式
         * @return builder
         */
        public Builder setDialogCloseStyle(CloseIconStyle style) {
            // Passing null clears an earlier choice, which makes getGuideDialogCloseIcon return
            // null.
            identifyUI.guideDialogCloseIconStyle = style;
            return this;
        }

        /**
         * 设置弹窗内容布局背景色
         * @param contentBgColor 弹窗内容布局背景色
         * @return builder
         */
        public Builder setDialogContentBgColor(String contentBgColor) {
            identifyUI.guideDialogContentBgColor = contentBgColor;
            return this;
        }

        /**
         * 设置弹窗内容布局背景色
         * @param contentBgResId 弹窗内容布局背景色
         * @return builder
         */
        public Builder setDialogContentBgColor(int contentBgResId) {
            identifyUI.guideDialogContentBgColorRes = contentBgResId;
            return this;
        }

        /**
         * 设置弹窗标题字体颜色
         * @param contentTitleColor 弹窗标题字体颜色
         * @return builder
         */
        public Builder setDialogContentTitleColor(String contentTitleColor) {
            identifyUI.guideDialogContentTitleColor = contentTitleColor;
            return this;
        }

        /**
         * 设置弹窗标题字体颜色
         * @param contentTitleResId 弹窗标题字体颜色
         * @return builder
         */
        public Builder setDialogContentTitleColor(int contentTitleResId) {
            identifyUI.guideDialogContentTitleColorRes = contentTitleResId;
            return this;
        }

        /**
         * 设置弹窗文本字体颜色
         * @param contentTextColor 弹窗文本字体颜色
         * @return builder
         */
        public Builder setDialogContentTextColor(String contentTextColor) {
            identifyUI.guideDialogContentTextColor = contentTextColor;
            return this;
        }

        /**
         * 设置弹窗文本字体颜色
         * @param contentTextResId 弹窗文本字体颜色
         * @return builder
         */
        public Builder setDialogContentTextColor(int contentTextResId) {
            identifyUI.guideDialogContentTextColorRes = contentTextResId;
            return this;
        }

        /**
         * 设置弹窗文本高亮字体颜色
         * @param contentTextHighlightColor 弹窗文本高亮字体颜色
         * @return builder
         */
        public Builder setDialogContentTextHighlightColor(String contentTextHighlightColor) {
            identifyUI.guideDialogContentTextHighlightColor = contentTextHighlightColor;
            return this;
        }

        /**
         * 设置弹窗文本高亮字体颜色
         * @param contentTextHighlightResId 弹窗文本高亮字体颜色
         * @return builder
         */
        public Builder setDialogContentTextHighlightColor(int contentTextHighlightResId) {
            identifyUI.guideDialogContentTextHighlightColorRes = contentTextHighlightResId;
            return this;
        }

        /**
         * 设置弹窗确认按钮背景颜色
         * @param confirmBtnBgColor 弹窗确认按钮背景颜色
         * @return builder
         */
        public Builder setDialogConfirmBtnBgColor(String confirmBtnBgColor) {
            identifyUI.guideDialogConfirmBtnBgColor = confirmBtnBgColor;
            return this;
        }

        /**
         * 设置弹窗确认按钮背景颜色
         * @param confirmBtnBgResId 弹窗确认按钮背景颜色
         * @return builder
         */
        public Builder setDialogConfirmBtnBgColor(int confirmBtnBgResId) {
            identifyUI.guideDialogConfirmBtnBgColorRes = confirmBtnBgResId;
            return this;
        }

        /**
         * 设置弹窗确认按钮字体颜色
         * @param confirmBtnTextColor 弹窗确认按钮字体颜色
         * @return builder
         */
        public Builder setDialogConfirmBtnTextColor(String confirmBtnTextColor) {
            identifyUI.guideDialogConfirmBtnTextColor = confirmBtnTextColor;
            return this;
        }

        /**
         * 设置弹窗确认按钮字体颜色
         * @param confirmBtnTextResId 弹窗确认按钮字体颜色
         * @return builder
         */
        public Builder setDialogConfirmBtnTextColor(int confirmBtnTextResId) {
            identifyUI.guideDialogConfirmBtnTextColorRes = confirmBtnTextResId;
            return this;
        }

        /**
         * 设置弹窗取消按钮背景颜色
         * @param cancelBtnBgColor 弹窗取消按钮背景颜色
         * @return builder
         */
        public Builder setDialogCancelBtnBgColor(String cancelBtnBgColor) {
            identifyUI.guideDialogCancelBtnBgColor = cancelBtnBgColor;
            return this;
        }

        /**
         * 设置弹窗取消按钮背景颜色
         * @param cancelBtnBgResId 弹窗取消按钮背景颜色
         * @return builder
         */
        public Builder setDialogCancelBtnBgColor(int cancelBtnBgResId) {
            identifyUI.guideDialogCancelBtnBgColorRes = cancelBtnBgResId;
            return this;
        }

        /**
         * 设置弹窗取消按钮字体颜色
         * @param cancelBtnTextColor 弹窗取消按钮字体颜色
         * @return builder
         */
        public Builder setDialogCancelBtnTextColor(String cancelBtnTextColor) {
            identifyUI.guideDialogCancelBtnTextColor = cancelBtnTextColor;
            return this;
        }

        /**
         * 设置弹窗取消按钮字体颜色
         * @param cancelBtnTextResId 弹窗取消按钮字体颜色
         * @return builder
         */
        public Builder setDialogCancelBtnTextColor(int cancelBtnTextResId) {
            identifyUI.guideDialogCancelBtnTextColorRes = cancelBtnTextResId;
            return this;
        }

        /**
         * 设置弹窗滚动条颜色
         * @param scrollbarColor 弹窗滚动条颜色
         * @return builder
         */
        public Builder setDialogScrollbarColor(String scrollbarColor) {
            identifyUI.guideDialogScrollbarColor = scrollbarColor;
            return this;
        }

        /**
         * 设置弹窗滚动条颜色
         * @param scrollbarResId 弹窗滚动条颜色
         * @return builder
         */
        public Builder setDialogScrollbarColor(int scrollbarResId) {
            identifyUI.guideDialogScrollbarColorRes = scrollbarResId;
            return this;
        }

        /**
         * 构建
         * @return IdentifyUI
         */
        public IdentifyUI build() {
            // No checks run here; a builder with nothing set yields an instance whose color
            // getters and close icon getter all return null.
            return identifyUI;
        }
    }
}
