/*
 * Hosts its pages in one FrameLayout and tracks them on a stack that mirrors the fragment
 * transactions: adding hides the top page and pushes the new one, going back removes the top and
 * shows the page below. The same stack is handed to redirect handlers, so it is shared state that
 * must stay in step with what is on screen. When only the first page remains, back becomes the
 * exit confirmation, whose left button leads to realExit.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.util.RedirectHandlerImpl;
import com.netease.epay.sdk.base0.R;

import java.util.Stack;

/**
 * A screen of stacked pages: getFirstFragment is the first, setContentFragment shows the next over
 * it, back goes back one page. Going back from the first page asks interceptExit, which by default
 * asks the user to confirm and then realExit tells exitNotify and closes.
 */
public abstract class FragmentLayoutActivity extends SdkActivity {
    /**
     * The top is the visible page; every page below it is still added but hidden.
     */
    private final Stack<Fragment> fragments = new Stack<>();

    public abstract Fragment getFirstFragment();

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(this);
        // The container needs a known id so transactions can add pages into it.
        content.setId(R.id.fragment_content);
        setContentView(content);
        // The first page goes in while the stack is empty, so it gets no animation and hides
        // nothing.
        setContentFragment(getFirstFragment());
    }

    /** Shows the page over the current one. */
    public void setContentFragment(Fragment fragment) {
        // A null page or a closing screen is ignored, which keeps the stack from holding a page
        // that was never shown.
        if (fragment == null || isFinishing()) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Only a page over another gets the enter animation and hides its predecessor; the
        // predecessor stays added so back can show it again.
        if (!fragments.isEmpty()) {
            transaction.setCustomAnimations(R.anim.epaysdk_frag_enter, R.anim.epaysdk_frag_exit);
            transaction.hide(fragments.peek());
        }
        transaction.add(R.id.fragment_content, fragment);
        // commitAllowingStateLoss lets the change go through even after the state is saved, at the
        // cost that the change may be lost on restore.
        transaction.commitAllowingStateLoss();
        // The commit itself runs later, but the stack already treats the page as current.
        fragments.push(fragment);
    }

    public Fragment getCurrentFragment() {
        return fragments.isEmpty() ? null : fragments.peek();
    }

    /** Gives the page stack to a redirect handler, which pops pages with back(null). */
    public void setFragments(RedirectHandlerImpl handler) {
        handler.setFragments(fragments);
    }

    @Override
    public void onBackPressed() {
        Fragment current = getCurrentFragment();
        // A FullSdkFragment that handles the key returns true and ends the press here; otherwise
        // SdkActivity's handling calls back(null), which is this class's back.
        if (current instanceof FullSdkFragment && ((FullSdkFragment) current).backKeyAction()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void back(View view) {
        // With two pages or more, for example three, the top is popped and removed and the second
        // shown, leaving two; with one page the exit path runs instead of closing.
        if (fragments.size() > 1) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.epaysdk_frag_pop_enter, R.anim.epaysdk_frag_pop_exit);
            transaction.remove(fragments.pop());
            transaction.show(fragments.peek());
            transaction.commitAllowingStateLoss();
        } else {
            // The first page is never popped here, so back never empties the stack.
            interceptExit();
        }
    }

    /** Leaving from the first page: by default the user confirms first. */
    public void interceptExit() {
        // The anonymous callback routes texts and clicks to overridable methods, so subclasses
        // change the dialog without replacing this method.
        getExitTwiceConfirmDialog(new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return getExitDialogMsg();
            }

            @Override
            public String getLeft() {
                return interceptExitDialogLeft();
            }

            @Override
            public String getRight() {
                return interceptExitDialogRight();
            }

            @Override
            public void leftClick() {
                exitDialogLeftClick();
            }

            @Override
            public void rightClick() {
                exitDialogRightClick();
            }
        }).show(getSupportFragmentManager(), "exitConfirm");
    }

    protected SdkFragment getExitTwiceConfirmDialog(TwoBtnFragCallback callback) {
        return TwoButtonMessageFragment.getInstance(callback);
    }

    protected String getExitDialogMsg() {
        return "确定要退出吗？";
    }

    protected String interceptExitDialogLeft() {
        // The left button exits and the right one stays, since exitDialogLeftClick calls realExit
        // and exitDialogRightClick does nothing.
        return "退出";
    }

    protected String interceptExitDialogRight() {
        return "继续";
    }

    protected void exitDialogLeftClick() {
        realExit();
    }

    protected void exitDialogRightClick() {
    }

    /** Tells the flow that the user left, then closes. */
    public void realExit() {
        // exitNotify runs before finish; by default it does nothing, so a subclass that owns a
        // flow overrides it.
        exitNotify(ErrorConstant.CUSTOM_CODE.USER_ABORT);
        finish();
    }

    /** Reports the user's leaving to the screen's flow. */
    public void exitNotify(ErrorConstant.CUSTOM_CODE code) {
    }
}
