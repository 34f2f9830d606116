/*
 * Checks that each of the app's three widget providers paints its widgets with its own background
 * colour, and that three callback entry activities finish once launched. The widget test pairs
 * each provider with a colour resource by index. It creates two widgets per provider through the
 * shadow widget manager and reads each widget view's background. The entry test launches every
 * activity with the same callback intent and requires it to be finishing after setup.
 */
package com.netease.g108;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.netease.g108.douyinapi.DouYinEntryActivity;
import com.netease.g108.wxapi.WXEntryActivity;
import com.netease.g108.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppPackageTest {

    @Test
    public void eachWidgetProviderPutsItsDefaultLayoutOnTheWidgets() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Providers and colours are matched by position, so both lists must keep the same order
        // and length.
        List<Class<? extends AppWidgetProvider>> providers = Arrays.asList(
                WidgetProvider3988046837.class, WidgetProvider3985905268.class, WidgetProvider3985905269.class);
        int[] colours = {R.color.widget_small_background, R.color.widget_medium_background, R.color.widget_large_background};
        for (int i = 0; i < providers.size(); i++) {
            // Two widgets per provider, started from a platform list-item layout, so the colour
            // read below has to come from what the provider puts on them.
            int[] ids = widgets.createWidgets(providers.get(i), android.R.layout.simple_list_item_1, 2);
            for (int id : ids) {
                View view = widgets.getViewFor(id);
                // The cast requires a plain ColorDrawable background; any other drawable fails the
                // test with a ClassCastException.
                assertEquals(context.getColor(colours[i]), ((ColorDrawable) view.getBackground()).getColor());
            }
        }
    }

    @Test
    public void eachEntryActivityTakesItsCallbackAndFinishes() {
        List<Class<? extends Activity>> entries = Arrays.asList(
                WXEntryActivity.class, WXPayEntryActivity.class, DouYinEntryActivity.class);
        for (Class<? extends Activity> entry : entries) {
            // The same intent with one int extra goes to every activity; the assertion message
            // names whichever one did not finish.
            Intent callback = new Intent().putExtra("_wxapi_command_type", 1);
            Activity activity = Robolectric.buildActivity(entry, callback).setup().get();
            assertTrue(entry.getSimpleName(), activity.isFinishing());
        }
    }
}
