/*
 * Base screen for the deposit/withdraw payment dialogs. It sets up the parts they share: the pay
 * button, the title-bar close action, and the amount label, which is filled from
 * BaseData.orderAmount. Subclasses override pay() to read the user's input, disable the button and
 * send the input to their own presenter. They then reset the screen in payResponse. The
 * PayFragPresenter created here is only reached through onPay. forgetPwdClick starts the
 * reset-password flow and reopens the flow on success.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.presenter.PayFragPresenter;
import com.netease.epay.sdk.wallet.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PayFragment extends SdkFragment implements View.OnClickListener, IPay {

    Button btnPay;
    private IPayPresenter presenter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The presenter is only created on attach, so onPay called before that takes the null
        // branch, which shows a toast and reports EP0015_P.
        presenter = new PayFragPresenter(this);
    }

    /**
     * Each lookup is guarded so layouts without a button or title bar still inflate; btnPay then
     * stays null, and payResponse checks for that.
     */
    void initView(View v) {

        if (v.findViewById(R.id.btn_done) != null) {
            btnPay = v.findViewById(R.id.btn_done);
            btnPay.setOnClickListener(this);
            btnPay.setText("付款");
        }
        if (v.findViewById(R.id.ftb) != null) {
            FragmentTitleBar titlebar = v.findViewById(R.id.ftb);
            titlebar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAllowingStateLoss();
                }
            });
        }
        TextView tvWDAmount = v.findViewById(R.id.tv_deposit_withdraw_amount);
        if (tvWDAmount != null) {
            // The amount comes from shared static state; when it is null the label is hidden
            // instead of showing an empty or "null" value.
            BigDecimal orderAmount = BaseData.orderAmount;
            if (orderAmount != null)
                tvWDAmount.setText(orderAmount.toString());
            else
                tvWDAmount.setVisibility(View.GONE);
        }
    }

    public interface IPayPresenter {
        void sendPayRequest(JSONObject payRequestJSON);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_done) {
            pay();
        }
    }

    /**
     * Empty here, so a click on btn_done does nothing unless a subclass overrides this.
     */
    void pay() {
    }

    public void onPay(JSONObject payRequestJSON) {
        if (presenter != null) {
            presenter.sendPayRequest(payRequestJSON);
        } else {
            ToastUtil.show(getActivity(), "出错了");
            ExceptionUtil.uploadSentry("EP0015_P");
        }
    }

    @Override
    public void payResponse(Boolean isPayShorty) {
        if (btnPay != null) {
            btnPay.setEnabled(true);
        }
    }

    void forgetPwdClick() {
        // Only a successful reset acts: it finishes the host activity and then starts
        // DWTransparentActivity from it; failed results are ignored.
        ControllerRouter.route("resetPwd", getActivity(), ControllerJsonBuilder.getResetPwdJson(false, 1), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) {
                            getActivity().finish();
                            DWTransparentActivity.startActivity(getActivity(), null);
                        }
                    }
                }
        );
    }

}
