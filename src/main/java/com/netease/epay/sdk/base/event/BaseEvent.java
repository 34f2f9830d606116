/*
 * Carries a screen's outcome to its controller. The constructors accept a raw code, an SDK custom
 * code or a server answer. All of them chain to the three-argument constructor, and obj is set
 * separately.
 */
package com.netease.epay.sdk.base.event;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * What a screen reports to its controller: a code ("000000" is success), a message, the screen's
 * activity and any object the flow hands on.
 */
public class BaseEvent {
    public String code;
    public String msg;
    public FragmentActivity activity;
    /**
     * Untyped payload that the receiving controller casts to the type its flow agrees on.
     */
    public Object obj;

    public BaseEvent(String code) {
        this(code, null, null);
    }

    public BaseEvent(String code, String msg) {
        this(code, msg, null);
    }

    public BaseEvent(String code, String msg, FragmentActivity activity) {
        this.code = code;
        this.msg = msg;
        this.activity = activity;
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode) {
        this(customCode, null);
    }

    public BaseEvent(ErrorConstant.CUSTOM_CODE customCode, FragmentActivity activity) {
        this(customCode.code, customCode.msg, activity);
    }

    /**
     * Copies retcode and retdesc, so a server failure reaches the controller with the server's own
     * code and message.
     */
    public BaseEvent(NewBaseResponse response, FragmentActivity activity) {
        this(response.retcode, response.retdesc, activity);
    }

    /**
     * Null, and any code other than "000000", counts as failure; calling equals on the literal
     * avoids dereferencing a null code.
     */
    public boolean isSuccess() {
        return "000000".equals(code);
    }
}
