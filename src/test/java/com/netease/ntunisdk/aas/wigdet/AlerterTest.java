/*
 * Checks Alerter's dialogs. The ntsdk tags in a message are removed from the shown text and turned
 * into spans, and clicks on spans and buttons reach the listeners passed in. Once a dialog is
 * closed, obtainDialog returns null. The tests also cover the fallbacks: hidden views when parts
 * are missing, immersive full screen flags, the default highlight colour, no dialog at all when
 * the message is empty, and a build that fails part way through.
 */
package com.netease.ntunisdk.aas.wigdet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AlerterTest {

    @Test
    public void dialogsShowAndCallTheirListeners() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> calls = new ArrayList<>();
        // The tag carries both link and color; the link value "terms" is what the span listener
        // receives, and each button listener records the which code it is given.
        Alerter alerter = Alerter.showDialog(activity, "Notice",
                "Read <ntsdk color=\"#FF0000\" link=\"terms\">the terms</ntsdk>.", calls::add,
                "OK", (d, which) -> calls.add(which), "Later", (d, which) -> calls.add(which));
        Dialog dialog = alerter.obtainDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.findViewById(R.id.aas_dialog_content);
        // Only the tag's inner text stays in the shown text.
        assertEquals("Read the terms.", content.getText().toString());
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        dialog.findViewById(R.id.aas_dialog_positive).performClick();
        // The button click's dismissal is finished by running the main looper; only after that
        // does obtainDialog return null.
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("terms", DialogInterface.BUTTON_POSITIVE), calls);
        assertNull(alerter.obtainDialog());

        // With a null second argument the aas_dialog_message view is hidden, and the simple dialog
        // has no negative button.
        Dialog simple = Alerter.showSimpleDialog(activity, null, "text", "OK", null).obtainDialog();
        assertEquals(View.GONE, simple.findViewById(R.id.aas_dialog_negative).getVisibility());
        assertEquals(View.GONE, simple.findViewById(R.id.aas_dialog_message).getVisibility());
        // true must set the immersive sticky flag on the decor view; false must clear the system
        // UI flags back to 0.
        Alerter.setFullScreen(simple.getWindow(), true);
        assertTrue((simple.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
        Alerter.setFullScreen(simple.getWindow(), false);
        assertEquals(0, simple.getWindow().getDecorView().getSystemUiVisibility());

        // a tagged part without a colour takes the highlight colour
        TextView plain = Alerter.showDialog(activity, "m", "a <ntsdk>b</ntsdk> c", "OK", null, "No", null)
                .obtainDialog().findViewById(R.id.aas_dialog_content);
        assertEquals(activity.getColor(R.color.aas_dialog_highlight),
                ((Spanned) plain.getText()).getSpans(0, plain.length(), ForegroundColorSpan.class)[0].getForegroundColor());

        // with nothing to show, the negative listener stands for the dialog
        calls.clear();
        // An empty message makes no dialog; instead the negative listener is called once with
        // BUTTON_NEGATIVE.
        assertNull(Alerter.showDialog(activity, "m", "", "OK", (d, which) -> calls.add(which),
                "No", (d, which) -> calls.add(which)).obtainDialog());
        assertEquals(Collections.singletonList(DialogInterface.BUTTON_NEGATIVE), calls);
    }

    @Test
    public void aDialogThatFailsWhileBuiltIsDismissed() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Object> calls = new ArrayList<>();
        // A layout whose divider id is View.NO_ID makes the build fail after the dialog has been
        // shown.
        DialogLayout noDivider = new DefaultDialogLayout() {
            @Override
            public int getDividerId() {
                return View.NO_ID;
            }
        };
        Alerter alerter = new Alerter(activity, "m");
        // createDialog is private, so it is reached by reflection with its exact parameter list.
        Method create = Alerter.class.getDeclaredMethod("createDialog", DialogLayout.class, String.class,
                NtSdkTagParser.OnSpanClickListener.class, String.class, DialogInterface.OnClickListener.class,
                String.class, DialogInterface.OnClickListener.class);
        create.setAccessible(true);
        // The failed build returns null, and the positive listener is still called with
        // BUTTON_POSITIVE.
        assertNull(create.invoke(alerter, noDivider, "text", null, "OK", (DialogInterface.OnClickListener) (d, which) -> calls.add(which), null, null));
        assertEquals(Collections.singletonList(DialogInterface.BUTTON_POSITIVE), calls);
        // The dialog shown before the failure must be dismissed, not left on screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
