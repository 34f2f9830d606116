/*
 * Base of every request callback. The answer's type T is found once, at construction, and
 * HttpClient later reads it to convert a success answer. It also supplies the failure hooks and
 * the default failure behaviour.
 */
package com.netease.epay.sdk.base.network;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RedirectHandler;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The callback of an HttpClient request. T is the answer's type (read from the subclass's type
 * argument): success gets it on "000000"; any other answer goes to parseFailureBySelf and, unless
 * that handles it, to onUnhandledFail.
 */
public abstract class AbsNetCallback<T> {
    final Type type;

    public AbsNetCallback() {
        // The no-argument constructor finds T from the subclass, so a subclass such as new
        // NetCallback<Card>(){} needs no extra code. The other constructor lets a caller give the
        // type directly.
        type = typeArgument(getClass());
    }

    protected AbsNetCallback(Type type) {
        this.type = type;
    }

    private static Type typeArgument(Class<?> c) {
        // Walks up from the concrete class and takes the first argument of the first parameterized
        // superclass. Example: a class extending NetCallback<Card> gives Card. A type variable, a
        // wildcard, or no parameterized superclass at all falls back to Object, which HttpClient
        // treats as raw JSON.
        while (c != null && c != AbsNetCallback.class) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType) {
                Type t = ((ParameterizedType) superType).getActualTypeArguments()[0];
                return t instanceof Class || t instanceof ParameterizedType ? t : Object.class;
            }
            c = c.getSuperclass();
        }
        return Object.class;
    }

    public abstract void success(FragmentActivity activity, T t);

    /** Returns true when the failure is handled here, so no default handling follows. */
    public boolean parseFailureBySelf(NewBaseResponse response) {
        return false;
    }

    /** Default: a redirect code goes to a RedirectHandler activity, any other shows its message. */
    public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
        // A missing or finishing activity gets no UI.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // A redirect-capable activity itself decides whether the code is a redirect; otherwise the
        // message is shown.
        if (activity instanceof RedirectHandler && ((RedirectHandler) activity).isRedirectOccur(response.retcode)) {
            ((RedirectHandler) activity).handleRedirect(response.retcode, response.retdesc);
            return;
        }
        // The message fragment is shown under the tag "netError".
        LogicUtil.showFragmentKeepAll(OnlyMessageFragment.getInstance(response.retcode, response.retdesc, null), "netError", activity);
    }

    /** Called first for every answer, success or not. */
    public void onResponseArrived() {
    }
}
