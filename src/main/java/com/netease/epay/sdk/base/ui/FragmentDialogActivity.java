/*
 * Hosts a series of SdkFragment pages in one container and picks each page's animation by tracking
 * a stack of fragment simple class names. showContentFragment adds the new page in a single
 * transaction. That same transaction either hides the current page or removes it, then commits
 * allowing state loss. getPageStyle updates the name stack on every show and returns the style
 * that selects the animation pair. Subclasses may change the style used for the very first page by
 * overriding getFirstPageStyle.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Build;
import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.ChangeImageTransform;
import android.transition.ChangeTransform;
import android.transition.TransitionSet;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.view.gridpwd.PasswordView;
import com.netease.epay.sdk.base0.R;

import java.util.Stack;

public abstract class FragmentDialogActivity extends SdkActivity {
    /**
     * Holds simple class names, not fragment instances, so two instances of one fragment class
     * share a single entry.
     */
    private Stack<String> stack = new Stack<>();

    /**
     * 空实现
     */
    @Override
    public void back(View closeButton) {
    }

    /**
     * Returned by getPageStyle only when the stack is empty.
     */
    protected PageStyle getFirstPageStyle() {
        return PageStyle.FIRST;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_full_fragment_dialog);
        // The keyboard starts hidden, and the window resizes when the keyboard does appear.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(stack != null) {
            stack.clear();
        }
    }

    /**
     * 显示DialogFragment时候要调用的方法
     *
     * @param frag
     * @param needToolbar true时隐藏当前页面，false时移除当前页面
     */
    public void showContentFragment(SdkFragment frag, boolean needToolbar) {
        // A null fragment, or an activity that is finishing or destroyed, makes this a no-op and
        // leaves the stack untouched.
        if (!isDestroyed() && !isFinishing() && frag != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // The transition classes used here exist only from API 21. The content container is
            // paired with MockDialogFragmentLayout.TAG as the shared element.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 进出场动画
                View sourceView = findViewById(R.id.fl_content);
                if (sourceView != null) {
                    transaction.addSharedElement(sourceView, MockDialogFragmentLayout.TAG);
                    frag.setSharedElementEnterTransition(new DetailsTransition());
                    frag.setSharedElementReturnTransition(new DetailsTransition());
                }
            }

            // getPageStyle mutates the stack, so it must run exactly once per shown fragment.
            PageStyle pageStyle = getPageStyle(frag);//不同页面弹出的动画可能不一样
            if (pageStyle == PageStyle.FIRST) {
                transaction.setCustomAnimations(R.anim.epaysdk_dialog_in, R.anim.epaysdk_dialog_out);
            } else if (pageStyle == PageStyle.ENTER) {
                transaction.setCustomAnimations(R.anim.epaysdk_frag_enter, R.anim.epaysdk_frag_exit);
            } else {
                transaction.setCustomAnimations(R.anim.epaysdk_frag_pop_enter, R.anim.epaysdk_frag_pop_exit);
            }

            // The hide step below still finds the old page through findFragmentById, because this
            // add is not applied until commit.
            transaction.add(R.id.fragment_content, frag);
            hideCurrentFragment(needToolbar, transaction);//根据needToolbar来使用hide还是remove
            // Allowing state loss lets the change commit even after onSaveInstanceState, though it
            // may then be missing from a restored state.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Always removes the current page and uses the dialog animations; the name stack is left as it
     * is.
     */
    public void hideCurrentFragment() {//移除当前页面
        if (!isDestroyed() && !isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(R.anim.epaysdk_dialog_in, R.anim.epaysdk_dialog_out);
            hideCurrentFragment(false, transaction);
            transaction.commitAllowingStateLoss();
        }
    }

    private void hideCurrentFragment(boolean needToolbar, FragmentTransaction transaction) {
        // When the container is empty, nothing is hidden or removed.
        Fragment currentFrag = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (currentFrag != null) {
            if (currentFrag.getView() != null) {
                // The password view is found by its view tag, and its keyboard is closed so it
                // does not stay open after the page goes away.
                PasswordView ppv = currentFrag.getView().findViewWithTag("GridPasswordView");
                if (ppv != null) {
                    ppv.hideKeyboard();
                }
            }

            if (needToolbar) {
                transaction.hide(currentFrag);
            } else {
                transaction.remove(currentFrag);
            }
        }
    }

    /**
     * Example with stack [A,B,C]. Showing C returns FIRST and leaves the stack unchanged. Showing
     * B pops C, leaving [A,B], and returns POP. Showing a new D returns ENTER, giving [A,B,C,D].
     * Showing a new IPayDialogFragment E empties the stack, giving [E], and returns POP.
     */
    private PageStyle getPageStyle(SdkFragment frag) {
        PageStyle pageStyle;
        String tag = frag.getClass().getSimpleName();
        if (stack.isEmpty()) {
            pageStyle = getFirstPageStyle();
            stack.push(tag);
        } else if (stack.contains(tag)) {// 通过类名判断frag是否已在栈中
            if (tag.equals(stack.peek())) {
                pageStyle = PageStyle.FIRST;
            } else {
                while (!stack.empty() && !tag.equals(stack.peek())) {
                    stack.pop();
                }
                pageStyle = PageStyle.POP;
            }
        } else {
            if (frag instanceof IPayDialogFragment) {
                while (!stack.empty()) {// 清空栈
                    stack.pop();
                }
                pageStyle = PageStyle.POP;
            } else {
                pageStyle = PageStyle.ENTER;
            }
            stack.push(tag);
        }
        return pageStyle;
    }

    public static class DetailsTransition extends TransitionSet {
        public DetailsTransition() {
            // Bounds, transform and image-matrix changes all animate at the same time rather than
            // one after another.
            setOrdering(ORDERING_TOGETHER);
            addTransition(new ChangeBounds()).
                    addTransition(new ChangeTransform()).
                    addTransition(new ChangeImageTransform());
        }
    }

    /**
     * FIRST maps to the dialog in/out animations, ENTER to the forward fragment pair, and POP to
     * the pop pair.
     */
    public enum PageStyle {
        FIRST, ENTER, POP
    }
}
