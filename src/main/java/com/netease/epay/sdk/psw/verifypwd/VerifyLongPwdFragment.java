/*
 * Shows the long password entry screen inside a MockDialogFragmentLayout, with a confirm button, a
 * forgot-password link and an optional tip line from the "tips" argument. On confirm, the typed
 * text is passed through DigestUtil.getMD5 and handed to startCheck, which forwards it to
 * whichever presenter the base fragment picked. clearPwd lets callers empty the field, for example
 * after a failed check.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

/**
 * 验证长密码
 */
public class VerifyLongPwdFragment extends VerifyPwdBaseFragment implements View.OnClickListener, IFullScreenDialogFragment {

    private EditText edtPwd;
    private TextView tvTips;
    private TextView tvForgetPwdTips;

    /**
     * Swaps the right-hand icon on each change: the cleanup drawable shows while the field has
     * text and is removed once it is empty, so deleting the last character hides it again.
     */
    TextWatcher watcher = new SimpleTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            if (s == null || s.length() == 0) {
                edtPwd.setCompoundDrawables(null, null, null, null);
            } else {
                Drawable rightDrawable = getResources().getDrawable(R.drawable.epaysdk_icon_cleanup);
                edtPwd.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        rightDrawable, null);
            }

        }
    };

    @Override
    int getLayoutRes() {
        return R.layout.epaysdk_frag_wlaat_check_longpwd;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            // The raw text is not passed on; only the DigestUtil.getMD5 result reaches the
            // presenter.
            startCheck(DigestUtil.getMD5(edtPwd.getText().toString()));
        } else if (v.getId() == R.id.tvTips) {
            ControllerRouter.route("resetPwd", getActivity(),
                    ControllerJsonBuilder.getResetPwdJson(false, 1), ((VerifyPwdActivity) getActivity()).getResetPwdCallback());
        }

    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call inflates the layout, wires the close button and creates the presenter, so
        // it must run before any view lookup here.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Button btnDone = view.findViewById(R.id.btn_done);
        tvTips = view.findViewById(R.id.tv);

        btnDone.setText("确 定");
        btnDone.setOnClickListener(this);

        edtPwd = view.findViewById(R.id.et_paypwd_input_pwd);

        edtPwd.addTextChangedListener(watcher);
        new EditBindButtonUtil(btnDone).addEditText(edtPwd);

        tvForgetPwdTips = view.findViewById(R.id.tvTips);
        tvForgetPwdTips.setOnClickListener(this);

        String tips = getArguments().getString("tips");
        if (!TextUtils.isEmpty(tips)) {
            tvTips.setText(tips);
        }

        forceShowKeyboard(edtPwd);

        return new MockDialogFragmentLayout(getActivity(), view);
    }

    @Override
    public void clearPwd() {
        edtPwd.setText("");
    }
}
