/*
 * Shows a two-button message for a redirect error code and, when the user taps the right button,
 * steps back through the activity's fragment stack until the page chosen by the subclass for that
 * code is on top. The constructor registers this handler with the activity. The stack arrives
 * through setFragments, and redirect reads it. Going back runs on the main looper, one back step
 * per run, and repeats every 50 ms until the top fragment's class matches the target.
 */
package com.netease.epay.sdk.base.util;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.ui.FragmentLayoutActivity;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base0.R;

import java.util.Stack;

//增强型抽象实现类，具备redirect代码，实现时只需要告知redirect跳转关系即可
public abstract class RedirectHandlerImpl implements RedirectHandler {

    private FragmentLayoutActivity activity;
    private Stack<Fragment> fragments;
    private PopRunnable popRunnable;
    /**
     * Bound to the main looper, so every back step runs on the UI thread whichever thread starts
     * the redirect.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    //参数传递布局activity，与本Handler产生双向绑定操作，用于获取页面sdkfragment堆栈
    protected RedirectHandlerImpl(FragmentLayoutActivity activity) {
        this.activity = activity;
        activity.setFragments(this);
    }

    /**
     * Does nothing when the target is null, the stack is empty, the target is already on top, or
     * no fragment in the stack has exactly the target class; a subclass of the target does not
     * count as a match.
     */
    private <T extends FullSdkFragment> void redirect(Class<T> target) {

        if (target == null)
            return;
        if (fragments.size() == 0)
            return;
        if (target.equals(fragments.peek().getClass()))
            return;

        boolean isObjectInStack = false;
        for (Fragment fragment : fragments) {
            isObjectInStack = fragment.getClass().equals(target);
            if (isObjectInStack) {
                break;
            }
        }
        if (!isObjectInStack)
            return;

        // Cancels any pending back loop first, so only one runs and a later redirect replaces the
        // earlier target.
        handler.removeCallbacks(popRunnable);
        popRunnable = new PopRunnable(target);
        handler.post(popRunnable);
    }

    @Override
    public void handleRedirect(final String errorCode, final String errorNote) {
        SdkFragment fragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {

            @Override
            public String getMsg() {
                return errorNote;
            }

            @Override
            public String getRight() {
                // Error code 016073 gets the change-card label on the right button; every other
                // code gets the modify-now label.
                if ("016073".equals(errorCode))
                    return activity.getString(R.string.epaysdk_change_card_tip);
                else
                    return activity.getString(R.string.epaysdk_modify_immediately);
            }

            @Override
            public void rightClick() {
                redirect(getRedirectPageByCode(errorCode));
            }
        });
        fragment.show(activity.getSupportFragmentManager(), "TwoButtonMessageFragment");
    }

    @Override
    public boolean isRedirectOccur(String errorCode) {
        return ErrorConstant.REDIRECT_ERROR_SET.contains(errorCode);
    }

    public void setFragments(Stack<Fragment> fragments) {
        this.fragments = fragments;
    }

    //返回错误码对应目标页面，子类实现
    protected abstract Class getRedirectPageByCode(String errorCode);

    private class PopRunnable implements Runnable {

        private Class target;

        PopRunnable(Class target) {
            this.target = target;
        }

        @Override
        public void run() {
            activity.back(null);
            // After each back step the loop stops once the top class equals the target. For
            // example, with stack [A, B, C] and target A, if each back removes one fragment, the
            // first run leaves B on top and reposts, and the second leaves A on top and stops.
            if (!target.equals(fragments.peek().getClass())) {
                handler.postDelayed(this, 50);
            }
        }
    }
}
