/*
 * Shows the e-bank payment dialog and, when payment is triggered, hands the currently chosen
 * e-bank to an EBankOpenLogic that it creates once and then reuses. That logic object is passed
 * the host's resume and destroy events so it can react when the user comes back and stop listening
 * when the fragment goes away. If the current pay choice is not an e-bank, the flow is ended
 * through the pay controller with an internal-error event.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.IPayDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EBankOpenLogic;

public class PayEbankFragment extends PayFragment implements IPayDialogFragment {
    EBankOpenLogic eBankOpenLogic;

    public static PayEbankFragment getInstance() {
        return new PayEbankFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only when pay() never ran, in which case nothing was registered and there is
        // nothing to unlisten.
        if(eBankOpenLogic!=null)
            eBankOpenLogic.unListen(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eBankOpenLogic != null)
            eBankOpenLogic.hostResume(getActivity());
    }


    @Override
    void pay() {
        super.pay();
        if (PayData.nowPayChooser instanceof HomeData.EbankInfo.Ebank) {
            final HomeData.EbankInfo.Ebank ebank = (HomeData.EbankInfo.Ebank) PayData.nowPayChooser;
            // Built on the first pay() and kept, so later calls reuse this instance together with
            // the ebank it was first created with.
            if(eBankOpenLogic == null)
                eBankOpenLogic = new EBankOpenLogic(this, ebank);

            eBankOpenLogic.open(getContext());
        } else {
            // Any other chooser type ends the flow through the controller registered as "pay"; if
            // none is registered, nothing happens.
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                controller.deal(new BaseEvent("FC1005", "SDK内部出现错误退出"));
            }
        }
    }


    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.epaysdk_frag_ebank, null);
        method = 5;        // e-bank pay method

        initView(v);

        return new MockDialogFragmentLayout(getActivity(), v);
    }

}
