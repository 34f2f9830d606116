/*
 * Shared base for the long and short password screens: it inflates the subclass layout, wires the
 * title bar close button, and picks a presenter from the host VerifyPwdActivity's validateType.
 * Subclasses gather the password and call startCheck, which hands it to that presenter. clearPwd
 * is their hook for resetting the input.
 */
package com.netease.epay.sdk.psw.verifypwd;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.psw.R;
import com.netease.epay.sdk.psw.VerifyPwdController;

public abstract class VerifyPwdBaseFragment extends SdkFragment {
    abstract int getLayoutRes();

    public interface IVerifyPwdBasePresenter {
        void startVerify(String pwd);
    }

    private IVerifyPwdBasePresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutRes(), null);
        FragmentTitleBar ftb = view.findViewById(R.id.ftb);
        // Closing dismisses the fragment first, then reports USER_ABORT to the verifyPwd
        // controller if one is registered. Only the short-password screen also logs a close event.
        ftb.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (VerifyPwdBaseFragment.this instanceof VerifyShortPwdFragment) {
                    DATrackUtil.trackEvent("closeButtonClicked", "validateShortPassword", "validateShortPassword", null);
                }
                dismissAllowingStateLoss();
                VerifyPwdController controller;
                if ((controller = (VerifyPwdController) ControllerRouter.getController("verifyPwd")) != null) {
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
                }
            }
        });
        // The cast requires the host to be a VerifyPwdActivity. Types 1, 2 and 3 map to the inner,
        // loan and app presenters; any other value leaves presenter null.
        int validateType = ((VerifyPwdActivity) getActivity()).validateType;
        if (validateType == 1) {
            presenter = new SdkInnerVerifyPwdBasePresenter(this);
        } else if (validateType == 2) {//按照loans的需求进行处理和请求
            presenter = new LoanVerifyPwdBasePresenter(this);
        } else if (validateType == 3) {//按照app的需求进行处理和请求
            presenter = new AppVerifyPwdBasePresenter(this);
        }

        return view;
    }

    /**
     * Does nothing when no presenter was chosen or before onCreateView has run, so the password is
     * then silently dropped.
     */
    protected void startCheck(String weakSignPwd) {
        if (presenter != null) {
            presenter.startVerify(weakSignPwd);
        }
    }

    /**
     * 清除密码输入框
     */
    public abstract void clearPwd();

}
