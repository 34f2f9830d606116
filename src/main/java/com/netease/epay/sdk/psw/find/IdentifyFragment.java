/*
 * Collects the user's full name and identity card number for the identity path of password
 * recovery. ForgetPwdActivity creates it through getFragment with the masked real name, which
 * becomes part of the name hint. The next button is enabled only while both fields hold text.
 * verify encodes both values, posts them to security_validate.htm and, on success, asks the host
 * activity to start face verification, with input and clicks reported through trackData.
 */
package com.netease.epay.sdk.psw.find;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.CleanUpEditText;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Must be hosted by ForgetPwdActivity, as verify casts its activity to that class.
 */
public class IdentifyFragment extends FullSdkFragment {
    private static final String KEY_TRUE_NAME_MASK = "trueNameMask";
    private CleanUpEditText etName;
    private ContentWithSpaceEditText etId;
    private LongCommonButton btnNext;

    /**
     * trueNameMask may be null, which is what ForgetPwdActivity passes when the identity info
     * request fails.
     */
    public static IdentifyFragment getFragment(String trueNameMask) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_TRUE_NAME_MASK, trueNameMask);
        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_indentify, null);
        etName = view.findViewById(R.id.etName);
        etId = view.findViewById(R.id.etIdentity);
        etName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);
        etId.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.epaysdk_icon_cleanup, 0);

        btnNext = view.findViewById(R.id.btnNext);

        etName.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                updateBtnStatus();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start 0 with before 0 means text was inserted at the front without replacing
                // any, as when the first character is typed into an empty field, so the input
                // event is tracked then.
                if (start == 0 && before == 0) {
                    trackData(null, "nameInput", "input", null);
                }
            }
        });

        etId.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Tracks when the field holds exactly one character, as after typing the first
                // digit, and deleting down to one character triggers it too.
                if (s != null && s.length() == 1) {
                    trackData(null, "identityNoInput", "input", null);
                }
                updateBtnStatus();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackData(null, "nextButton", "click", null);
                verify();
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            String trueNameMask = bundle.getString(KEY_TRUE_NAME_MASK);
            // With a mask, the hint shows it followed by a request for the full name, and without
            // one only the request is shown.
            String hintName = TextUtils.isEmpty(trueNameMask) ? "请输入完整姓名" : trueNameMask + " (请输入完整姓名)";
            etName.setHint(hintName);
        }

        // Sets the initial state, which stays disabled unless both fields already hold text.
        updateBtnStatus();
        return view;
    }

    private void updateBtnStatus() {
        // Checks only for emptiness, with no format check on the name or number.
        btnNext.setEnabled(!TextUtils.isEmpty(etName.getText()) && !TextUtils.isEmpty(etId.getText()));
    }

    private void verify() {
        JSONObject jsonObject = new JsonBuilder()
                .addBizType()
                .build();
        JSONObject child = new JSONObject();
        String trueName = etName.getText().toString();
        // Spaces added for display are stripped, so only the typed characters are sent.
        String identify = etId.getTextWithoutSpace();
        // Both values are encoded with DigestUtil.aesEncode and the current top bus before being
        // nested under nameAndIdentityCardValidItemDto.
        LogicUtil.jsonPut(child, "trueName", DigestUtil.aesEncode(trueName, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(child, "validContent", DigestUtil.aesEncode(identify, ControllerRouter.getTopBus()));
        LogicUtil.jsonPut(jsonObject, "nameAndIdentityCardValidItemDto", child);
        // Only success is overridden, so any other outcome gets NetCallback's own handling.
        HttpClient.startRequest("security_validate.htm", jsonObject, false, getActivity(), new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object data) {
                ((ForgetPwdActivity) IdentifyFragment.this.getActivity()).go2FaceVerify();
            }
        });

    }

    public void trackData(String viewName, String eleName, String eventType, Map<String, String> extraInfo) {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "identityVerify", viewName, eleName, eventType, extraInfo);
    }


}
