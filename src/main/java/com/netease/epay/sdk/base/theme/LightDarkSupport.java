/*
 * Static helpers that fit the SDK's views to light or dark mode: in night mode a background is
 * multiplied by a grey filter, icons are tinted with a given colour, and colour resources are
 * looked up by name with a fallback.
 */
package com.netease.epay.sdk.base.theme;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Light and dark look of the SDK's views: in the system's dark mode a page's background is
 * darkened.
 */
public class LightDarkSupport {

    public static void setLightOrDarkMode(Context context, View view) {
        // Views without a background are left alone, and nothing changes in day mode, so the call
        // can be made on any view.
        if (context == null || view == null || view.getBackground() == null) {
            return;
        }
        // Masking uiMode keeps only the night bits and drops the device-type bits held in the same
        // field.
        int night = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        if (night == Configuration.UI_MODE_NIGHT_YES) {
            // mutate keeps the filter off other views that share the same drawable; MULTIPLY
            // darkens each colour channel of the background.
            view.getBackground().mutate().setColorFilter(0xFF555555, PorterDuff.Mode.MULTIPLY);
        }
    }

    /** Tints an icon. */
    public static void handleSuffixTint(ImageView view, int color) {
        view.setColorFilter(color);
    }

    /** Tints a text's icons. */
    public static void handleSuffixTint(TextView view, int color) {
        for (Drawable icon : view.getCompoundDrawables()) {
            if (icon != null) {
                // SRC_IN replaces each icon's colour with the tint but keeps its shape, and mutate
                // stops the change from reaching shared drawables; missing icon slots are null and
                // skipped.
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /** The colour resource of that name, or defColorRes when there is none. */
    public static int getColor(Context context, String name, int defColorRes) {
        // getIdentifier returns 0 when the app's package has no colour of that name, and that
        // picks defColorRes.
        int id = context.getResources().getIdentifier(name, "color", context.getPackageName());
        return context.getResources().getColor(id != 0 ? id : defColorRes);
    }
}
