/*
 * Checks that an IdentifyUI, built with its builder and set on GLIdentifyProfile, styles the
 * GuideDialog. The test looks at the confirm button's background, the content text colour, the
 * highlight span colour and the white close icon. The style is static profile state and is set
 * before the dialog is made and its content is set. The last part requires confirm to report true
 * to the guide click listener and to dismiss the dialog.
 */
package com.netease.gl.glidentify.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.constant.CloseIconStyle;
import com.netease.gl.glidentify.dialog.GuideDialog;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifyUITest {

    @Test
    public void theBuilderStylesTheGuideDialog() {
        // The content colour is given twice, as a resource and then as a string, to test which one
        // wins.
        GLIdentifyProfile.setIdentifyUI(new IdentifyUI.Builder()
                .setDialogCloseStyle(CloseIconStyle.WHITE)
                .setDialogConfirmBtnBgColor("#FF0000")
                .setDialogContentTextColor(R.color.gl_identify_textColorEmphasize)
                .setDialogContentTextColor("#000000")
                .setDialogContentTextHighlightColor("#0000FF")
                .build());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GuideDialog dialog = new GuideDialog(activity);
        dialog.setContent(activity, GuideDialog.DEFAULT_CONTENT);

        // "#FF0000" comes out as 0xFFFF0000, full alpha added, and the cast requires a plain
        // ColorDrawable.
        assertEquals(0xFFFF0000, ((ColorDrawable) dialog.findViewById(R.id.tv_confirm).getBackground()).getColor());
        TextView content = dialog.findViewById(R.id.tv_content);
        // a colour resource wins over a colour string
        assertEquals(0xFF23B260, content.getCurrentTextColor());
        Spanned text = (Spanned) content.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        // Only the last span is checked; it carries the highlight colour "#0000FF", that is
        // 0xFF0000FF.
        assertEquals(0xFF0000FF, spans[spans.length - 1].getForegroundColor());
        // getCreatedFromResId tells which drawable resource the close icon was made from.
        assertEquals(R.drawable.ic_gl_identify_guide_dialog_close_white,
                shadowOf(((ImageView) dialog.findViewById(R.id.iv_close)).getDrawable()).getCreatedFromResId());

        boolean[] confirmed = {false};
        // The listener gets a boolean; the array lets the lambda set it.
        dialog.setGuideClickListener(confirm -> confirmed[0] = confirm);
        dialog.show();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertTrue(confirmed[0]);
        // The confirm click also dismissed the dialog.
        assertFalse(dialog.isShowing());
    }
}
