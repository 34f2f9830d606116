/*
 * Short grid-password payment screen. There is no pay-button step here: when the grid reports it
 * is full, the password goes straight to a presenter. The presenter is the deposit one when
 * CoreData.biz.type() is 2 and the withdraw one otherwise. payResponse only clears the grid for
 * re-entry, and rotation can redraw the grid.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.gridpwd.EpaySdkPasswordChangedListener;
import com.netease.epay.sdk.base.view.gridpwd.GridPasswordView;
import com.netease.epay.sdk.depositwithdraw.presenter.DepositPayShortyPresenter;
import com.netease.epay.sdk.depositwithdraw.presenter.WithdrawPayShortyPresenter;
import com.netease.epay.sdk.wallet.R;

public class PayShortyFragment extends PayFragment implements IFullScreenDialogFragment,IPayShort {
    private GridPasswordView etPwd;
    private IPayShortyPresenter presenter;

    public PayShortyFragment() {
    }

    /**
     * Called on every change, but only a full-length password (maxLength true) is forwarded;
     * partial input is ignored.
     */
    EpaySdkPasswordChangedListener pwdListener = new EpaySdkPasswordChangedListener() {
        @Override
        public void onPwdChanged(boolean maxLength, String etPwd) {
            if (maxLength) {
                if (presenter != null) {
                    presenter.maxLength(etPwd);
                } else {
                    ToastUtil.show(getActivity(), "出错了");
                    ExceptionUtil.uploadSentry("EP0016_P");
                }
            }
        }
    };

    public static PayShortyFragment getInstance() {
        return new PayShortyFragment();
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvForgetPwd) {//忘记密码
            forgetPwdClick();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The grid is redrawn for the new orientation only when UiUtil says the orientation should
        // be locked and the view already exists.
        boolean isNeedResetView = UiUtil.shouldLockScreenOrientation(getActivity());
        if (isNeedResetView && etPwd != null) {
            etPwd.screenOrientationChange();
        }

    }

    @Override
    public void payResponse(Boolean isPayShorty) {
        etPwd.clearPassword();
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_frag_dw_shorty, null);
        initView(contentView);
        etPwd = contentView.findViewById(R.id.et_payshorty_pwd);//支付密码的输入框
        etPwd.setOnPasswordChangedListener(pwdListener);

        // The keyboard is opened automatically only in portrait.
        if(!UiUtil.isLandScape(getResources())){
            etPwd.showKeyBoard();
        }

        View tvForgetPwd = contentView.findViewById(R.id.tvForgetPwd);
        tvForgetPwd.setOnClickListener(this);
        // A business type of 2 picks the deposit presenter; every other value falls to the
        // withdraw presenter.
        if(CoreData.biz.type()==2){
            presenter=new DepositPayShortyPresenter(this);
        }
        else
            presenter = new WithdrawPayShortyPresenter(this);
        return new MockDialogFragmentLayout(getActivity(), contentView);
    }

    public interface IPayShortyPresenter {
        void maxLength(String pwd);
    }
}
