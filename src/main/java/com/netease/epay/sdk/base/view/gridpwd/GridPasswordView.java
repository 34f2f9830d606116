/*
 * A six-digit password input: a hidden numeric EditText receives the typing, and six boxes show
 * one dot per digit. A text watcher redraws the boxes and reports to the listener after every
 * change, including clearPassword. A tap on the view shows the keyboard for the hidden input, and
 * hideKeyboard closes it.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;

/**
 * The 6-digit short password: six boxes that show a dot per digit typed into a hidden input.
 */
public class GridPasswordView extends LinearLayout implements PasswordView {
    /**
     * Sets both the length filter and the number of cells, so the two always match.
     */
    private static final int LENGTH = 6;
    private final EditText input;
    private final TextView[] cells = new TextView[LENGTH];
    private EpaySdkPasswordChangedListener listener;

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The tag lets a page find this view with findViewWithTag and close its keyboard through
        // PasswordView.
        setTag("GridPasswordView");
        input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The length filter caps the text at six digits, so the complete flag is never skipped
        // over.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        // Alpha 0 and a 1 px width keep the input unseen yet focusable, so the keyboard types into
        // it while the cells show the dots.
        input.setAlpha(0);
        addView(input, new LayoutParams(1, LayoutParams.MATCH_PARENT));
        for (int i = 0; i < LENGTH; i++) {
            cells[i] = new TextView(context);
            cells[i].setGravity(Gravity.CENTER);
            cells[i].setBackgroundResource(R.drawable.epaysdk_bg_grid_cell);
            addView(cells[i], new LayoutParams(0, UiUtil.dp2px(context, 48), 1));
        }
        input.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // For example, after typing 1, 2 and 3 the first three cells show a dot and the
                // rest are cleared. The listener then gets (false, "123"), and the sixth digit
                // gives true.
                for (int i = 0; i < LENGTH; i++) {
                    cells[i].setText(i < s.length() ? "●" : "");
                }
                if (listener != null) {
                    listener.onPwdChanged(s.length() == LENGTH, s.toString());
                }
            }
        });
        // A tap anywhere on the boxes brings up the keyboard for the hidden input.
        setOnClickListener(v -> showKeyBoard());
    }

    public void setOnPasswordChangedListener(EpaySdkPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return input.getText().toString();
    }

    public void clearPassword() {
        // This goes through the text watcher, so the cells are emptied and the listener gets false
        // with an empty password.
        input.setText("");
    }

    public void showKeyBoard() {
        LogicUtil.showSoftInput(input, true);
    }

    @Override
    public void hideKeyboard() {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /** After the screen turns, the keyboard comes back for the focused input. */
    public void screenOrientationChange() {
        if (input.hasFocus()) {
            showKeyBoard();
        }
    }
}
