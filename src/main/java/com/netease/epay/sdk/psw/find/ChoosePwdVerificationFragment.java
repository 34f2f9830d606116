/*
 * Shows a page offering two ways to verify identity when a payment password is forgotten: SMS plus
 * bank card, or identity plus face, with the method the server ranks first placed on top.
 * ForgetPwdActivity creates it through newFragment, and onCreate reads that order from the
 * arguments. onCreateView labels the two rows to match, and onClick maps the tapped row back to a
 * verification path on the host activity. Each step is reported through trackData, and pressing
 * back reports a user abort so the reset flow ends.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Must be hosted by ForgetPwdActivity, since back and onClick cast getActivity() to that class.
 */
public class ChoosePwdVerificationFragment extends FullSdkFragment implements View.OnClickListener {
    public static final int smsAndCard = 1;
    public static final int identityAndface = 2;

    @IntDef({smsAndCard, identityAndface})
    public @interface FirstType {
    }

    /**
     * Bundle key under which newFragment stores the order and onCreate reads it back.
     */
    public static final String KEY_FRIST_TYPE = "firstType";

    public static ChoosePwdVerificationFragment newFragment(@FirstType int firstType) {
        ChoosePwdVerificationFragment choosePwdVerificationFragment = new ChoosePwdVerificationFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_FRIST_TYPE, firstType);
        choosePwdVerificationFragment.setArguments(bundle);
        return choosePwdVerificationFragment;
    }

    private View rlFirst;
    private View rlSecond;
    private @FirstType
    int firstType = smsAndCard;

    @Override
    protected void back(View v) {
        trackData(null, "back", "click", null);
        super.back(v);
        // After the default back handling, a USER_ABORT result goes through the host's deal to the
        // reset controller, which ends the whole flow instead of only leaving the page.
        ControllerResult controllerResult = new ControllerResult(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, getActivity()));
        ((ForgetPwdActivity) getActivity()).deal(controllerResult);
    }

    @Override
    public void onClick(View v) {
        // The first row always stands for the method named by firstType and the second row for the
        // other one, so with identityAndface a tap on the first row opens identity verification.
        if (rlFirst.equals(v)) {
            if (firstType == smsAndCard) {
                trackData(null, "cardMobile", "click", null);
                ((ForgetPwdActivity) getActivity()).go2SmsVerify();
            } else {
                trackData(null, "identityFace", "click", null);
                ((ForgetPwdActivity) getActivity()).go2IdentifyVerify();
            }
        } else {
            if (firstType == identityAndface) {
                trackData(null, "cardMobile", "click", null);
                ((ForgetPwdActivity) getActivity()).go2SmsVerify();
            } else {
                trackData(null, "identityFace", "click", null);
                ((ForgetPwdActivity) getActivity()).go2IdentifyVerify();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to smsAndCard when the key is absent, but the arguments bundle itself is
        // expected to come from newFragment.
        firstType = getArguments().getInt(KEY_FRIST_TYPE, smsAndCard);

        trackData(null, null, "enter", null);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_choose_verification, null);
        rlFirst = view.findViewById(R.id.rlFirst);
        rlSecond = view.findViewById(R.id.rlSecond);
        rlFirst.setOnClickListener(this);
        rlSecond.setOnClickListener(this);

        TextView tvFirstTitle = view.findViewById(R.id.tvFirstTitle);
        TextView tvSecondTitle = view.findViewById(R.id.tvSecondTitle);
        // The labels mirror onClick: with smsAndCard the first title is SMS and card and the
        // second is face, and with identityAndface the two swap.
        tvFirstTitle.setText(firstType == smsAndCard ? R.string.epaysdk_psw_verify_sms_card : R.string.epaysdk_psw_swipe_face);
        tvSecondTitle.setText(firstType == identityAndface ? R.string.epaysdk_psw_verify_sms_card : R.string.epaysdk_psw_swipe_face);
        return view;
    }

    public void trackData(String viewName, String eleName, String eventType, Map<String, String> extraInfo) {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        // Adds the real-name flag to the caller's map, which is changed in place, or to a fresh
        // map when none is given.
        extraInfo.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "identityChoose", viewName, eleName, eventType, extraInfo);
    }
}
