/*
 * Long-password payment screen. The user types a full password into a clearable field, and the pay
 * button is bound to that field. On pay, the password is MD5-hashed and given to a
 * WithdrawPayPwdPresenter created in onCreateView. The forgot-password link goes to the shared
 * reset flow. payResponse re-enables the button and clears the field for another try.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawPayPwdPresenter;
import com.netease.epay.sdk.wallet.R;

public class PayPwdFragment extends PayFragment implements IPayLong, IFullScreenDialogFragment {

    private CleanUpEditText etInputPwd;
    private TextView tvForgetPwdTips;
    /**
     * Separate from PayFragment's private presenter; only this one is used by pay().
     */
    private IPayPwdPresenter presenter;

    public PayPwdFragment() {
    }

    public static PayPwdFragment getInstance() {
        return new PayPwdFragment();
    }


    public interface IPayPwdPresenter {
        void pay(String etPwd);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvTips) {
            forgetPwdClick();
        }
    }

    @Override
    protected void pay() {
        // The button is disabled before hashing and sending so repeated taps can't submit twice;
        // it is re-enabled only through payResponse. Only the MD5 digest leaves this method, never
        // the raw text.
        String pwd = etInputPwd.getText().toString();
        //传出加密后的支付密码
        getView().findViewById(R.id.btn_done).setEnabled(false);
        pwd = DigestUtil.getMD5(pwd);
        if (presenter != null)
            presenter.pay(pwd);
        else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0016_P");
        }
    }

    @Override
    public void payResponse(Boolean isPayShorty) {
        // super re-enables the pay button first, then the password field is emptied so the next
        // attempt starts blank.
        super.payResponse(isPayShorty);
        etInputPwd.setText("");
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_dw_long_pwd, null);
        // initView must run before EditBindButtonUtil is built, because it is initView that
        // assigns btnPay.
        initView(contentView);
        etInputPwd = contentView.findViewById(R.id.et_paypwd_input_pwd);
        EditBindButtonUtil edit = new EditBindButtonUtil(btnPay);
        edit.addEditText(etInputPwd);
        tvForgetPwdTips = contentView.findViewById(R.id.tvTips);
        tvForgetPwdTips.setOnClickListener(this);
        etInputPwd.addTextChangedListener(watcher);
        // The presenter exists only after the view is created; pay() before that falls into the
        // toast-and-report branch.
        presenter = new WithdrawPayPwdPresenter(this);
        forceShowKeyboard(etInputPwd);
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    /**
     * Shows the cleanup icon at the field's right edge only while it has text; an empty field gets
     * no drawable (0).
     */
    TextWatcher watcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (etInputPwd != null) {
                etInputPwd.setCompoundDrawablesWithIntrinsicBounds(0, 0, TextUtils.isEmpty(charSequence) ? 0 : R.drawable.epaysdk_icon_cleanup, 0);
            }
        }
    };
}
