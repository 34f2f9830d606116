/*
 * A one-button message dialog on a fixed layout and style. Callers fill in the title, text and
 * button after constructing it, then show it.
 */
package com.netease.gl.glidentify.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.netease.gl.glidentify.R;

/**
 * A message dialog with a title, a text and one button.
 */
public class CommonDialog extends Dialog {

    public CommonDialog(Context context) {
        super(context, R.style.gl_identify_easy_dialog_style);
        // Set in the constructor so that the view lookups in the setters below find their views.
        setContentView(R.layout.dialog_gl_identify_common);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog's own title so that the text goes into the layout's title view, which
        // is then made visible.
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setContent(String content) {
        ((TextView) findViewById(R.id.tv_content)).setText(content);
    }

    /**
     * Replaces any earlier listener. A click does not dismiss the dialog by itself, so the
     * listener must do so.
     */
    public void setLeftAction(String text, View.OnClickListener listener) {
        TextView left = findViewById(R.id.tv_left);
        left.setText(text);
        left.setOnClickListener(listener);
    }
}
