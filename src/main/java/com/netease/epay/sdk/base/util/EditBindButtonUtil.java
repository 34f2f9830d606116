/*
 * Keeps a button's enabled state in step with a set of inputs. Each added input gets a watcher
 * that re-runs update on every change, and update enables the button only when no input is empty.
 */
package com.netease.epay.sdk.base.util;

import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a button only while every bound input holds text.
 */
public class EditBindButtonUtil {
    private View button;
    private final List<EditText> edits = new ArrayList<>();

    public EditBindButtonUtil(View button) {
        this.button = button;
    }

    public void addEditText(EditText edit) {
        edits.add(edit);
        edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                update();
            }
        });
        // Runs at once so the button matches the new input before anything is typed; adding an
        // empty input disables it.
        update();
    }

    /** Binds another button to the same inputs. */
    public void setButton(View button) {
        this.button = button;
        // Re-evaluated so the new button starts in the right state; the old button keeps whatever
        // state it had last.
        update();
    }

    public void clearEditTexts() {
        for (EditText e : edits) {
            // Each cleared input fires its watcher, so afterwards the button is disabled whenever
            // at least one input is bound.
            e.setText("");
        }
    }

    private void update() {
        // Starts true, so with no inputs bound the button is enabled.
        boolean enabled = true;
        for (EditText e : edits) {
            enabled &= !TextUtils.isEmpty(e.getText());
        }
        button.setEnabled(enabled);
    }
}
