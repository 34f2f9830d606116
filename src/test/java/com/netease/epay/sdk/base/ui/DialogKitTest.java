/*
 * Tests the SDK's dialog fragments on a bare FragmentActivity. show() adds each dialog under a
 * fresh tag, idles the main looper so it is attached, and returns its window's decor view for
 * finding and clicking buttons. Button callbacks append short strings to calls, and each test
 * compares that list at the end, so the order of clicks matters. The cases cover message, title
 * and image dialogs, two-button variants, a text link, keeping callbacks when another dialog is
 * made, a layout without a title, suggested actions, loading, and page stacking in
 * WebViewDialogActivity.
 */
package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.view.PwdErrorTipFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogKitTest {
    private final List<String> calls = new ArrayList<>();
    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private View show(DialogFragment dialog) {
        // Combining calls.size() and hashCode keeps the tags of several dialogs in one test from
        // colliding.
        dialog.show(host.getSupportFragmentManager(), "dialog" + calls.size() + dialog.hashCode());
        // DialogFragment.show only commits a transaction, so the looper must run before
        // getDialog() is non-null.
        ShadowLooper.idleMainLooper();
        return dialog.getDialog().getWindow().getDecorView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private TwoBtnFragCallback twoButtons(String msg, String right) {
        return new TwoBtnFragCallback() {
            @Override
            public String getMsg() {
                return msg;
            }

            @Override
            public String getRight() {
                return right;
            }

            @Override
            public String getTextLinkTitle() {
                // Returns "找回" as link text only when the message contains it; otherwise there is
                // no link. In this file that means only the PwdErrorTipFragment case.
                return msg.contains("找回") ? "找回" : null;
            }

            @Override
            public void leftClick() {
                calls.add("left " + msg);
            }

            @Override
            public void rightClick() {
                calls.add("right " + msg);
            }

            @Override
            public void linkTitleClick() {
                calls.add("link " + msg);
            }
        };
    }

    @Test
    public void messageDialogsShowTheirTextAndTheButtonCallsBack() {
        OnlyMessageFragment only = OnlyMessageFragment.getInstance("016001", "卡号有误", (code, msg) -> calls.add(code + " " + msg));
        View root = show(only);
        // The code is appended in parentheses: 卡号有误 with 016001 gives 卡号有误(016001). The callback
        // receives that same joined text.
        assertEquals("卡号有误(016001)", text(root, R.id.tv_msg));
        root.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList("016001 卡号有误(016001)"), calls);

        TitleMessageFragment tip = new TitleMessageFragment.Builder().setTitle("说明").setMsg("内容").build();
        root = show(tip);
        assertEquals("说明", text(root, R.id.tv_title));
        root.findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        // A null dialog after the click and an idle shows the dialog was dismissed.
        assertNull(tip.getDialog());

        ImageMessageFragment image = (ImageMessageFragment) new ImageMessageFragment.Builder().setTitle("安全码").setMsg("背面三位").topImage(R.drawable.epaysdk_img_cvv).build();
        root = show(image);
        assertEquals("背面三位", text(root, R.id.tv_picmsg_desc));
        root.findViewById(R.id.iv_frag_close_c).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(image.getDialog());
    }

    @Test
    public void twoButtonDialogsCallTheClickedSide() {
        View root = show(TwoButtonMessageFragment.getInstance(twoButtons("a", "继续")));
        root.findViewById(R.id.btn_right).performClick();

        // An empty right text hides btn_right entirely, so only the left button can be clicked.
        root = show(VerticalTwoButtonMessageFragment.getInstance(twoButtons("b", "")));
        assertEquals(View.GONE, root.findViewById(R.id.btn_right).getVisibility());
        root.findViewById(R.id.btn_left).performClick();

        root = show(PwdErrorTipFragment.getInstance(twoButtons("密码错误，找回密码", "重试"), true));
        Spanned msg = (Spanned) ((TextView) root.findViewById(R.id.tv_msg)).getText();
        // The link is a ClickableSpan inside tv_msg. Clicking the first span should call
        // linkTitleClick.
        msg.getSpans(0, msg.length(), ClickableSpan.class)[0].onClick(root);

        root = show(TitleMsg2BtnFragment.getInstance(new TitleMsg2BtnFragment.ITitleTwoBtnFragCallback() {
            public String getTitle() {
                return "t";
            }

            public String getMsg() {
                return "m";
            }

            public String getLeft() {
                return "l";
            }

            public String getRight() {
                return "r";
            }

            public void leftClick() {
                calls.add("left t");
            }

            public void rightClick() {
            }
        }));
        root.findViewById(R.id.btn_left).performClick();

        // One entry per dialog, in the order clicked. The right click of "t" adds nothing.
        assertEquals(Arrays.asList("right a", "left b", "link 密码错误，找回密码", "left t"), calls);
    }

    @Test
    public void aMessageDialogKeepsItsCallbackWhenAnotherIsMade() {
        View root = show(OnlyMessageFragment.getInstance("FC0000", "请设置指纹", (code, msg) -> calls.add(code)));
        // The second dialog has a null callback. The first dialog's button must still report
        // FC0000, so making a new instance does not replace an earlier one's callback.
        show(OnlyMessageFragment.getInstance("018001", "网络异常", null));
        root.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Arrays.asList("FC0000"), calls);
    }

    /** A layout of its own, without the title view. */
    public static class NoTitleDialog extends TwoButtonMessageFragment {
        @Override
        protected View getInflaterLayout(LayoutInflater inflater) {
            View root = super.getInflaterLayout(inflater);
            // Removes tv_title from its parent, leaving a layout with no title view.
            View title = root.findViewById(R.id.tv_title);
            ((ViewGroup) title.getParent()).removeView(title);
            return root;
        }
    }

    @Test
    public void aTwoButtonDialogThatAClickOpensKeepsItsCallbackAndALayoutMayLackTheTitle() {
        View first = show(TwoButtonMessageFragment.getInstance(new TwoBtnFragCallback() {
            public String getMsg() {
                return "a";
            }

            public void leftClick() {
                // The second dialog is opened from inside the first one's left click, and its own
                // callback must survive that.
                TwoButtonMessageFragment.getInstance(twoButtons("b", "确定")).show(host.getSupportFragmentManager(), "second");
            }
        }));
        first.findViewById(R.id.btn_left).performClick();
        ShadowLooper.idleMainLooper();
        View second = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("second")).getDialog().getWindow().getDecorView();
        assertEquals("b", text(second, R.id.tv_msg));
        second.findViewById(R.id.btn_right).performClick();
        assertEquals(Arrays.asList("right b"), calls);

        // The static callback field is set directly, because new NoTitleDialog() gets no
        // getInstance argument. Its title "标题" has no view to go into, yet tv_msg must still show
        // "c".
        TwoButtonMessageFragment.callback = new TwoBtnFragCallback() {
            public String getMsg() {
                return "c";
            }

            public String getTitle() {
                return "标题";
            }
        };
        assertEquals("c", text(show(new NoTitleDialog()), R.id.tv_msg));
    }

    @Test
    public void suggestedActionsOpenTheirPageOrClose() {
        // The first action has type "url" and a link, and the second has type "close". Their
        // buttons appear in btnContainer in list order.
        SuggestActionFragment suggest = SuggestActionFragment.newInstance(null, Arrays.asList(
                new SuggestAction("去看看", "url", "https://pay.example/why"), new SuggestAction("关闭", "close", null)), "017001", "暂不可用", false);
        suggest.setSuggestCloseClick(v -> calls.add("close"));
        LinearLayout buttons = show(suggest).findViewById(R.id.btnContainer);

        buttons.getChildAt(0).performClick();
        // A "url" action starts an activity carrying the link as its "url" extra.
        assertEquals("https://pay.example/why", shadowOf(host).getNextStartedActivity().getStringExtra("url"));
        buttons.getChildAt(1).performClick();
        assertEquals(Arrays.asList("close"), calls);
    }

    @Test
    public void loadingShowsAndAFragmentDialogActivityStacksItsPages() {
        LoadingFragment loading = LoadingFragment.newInstance();
        loading.show(host);
        ShadowLooper.idleMainLooper();
        assertTrue(loading.getDialog().isShowing());

        WebViewDialogActivity dialogs = Robolectric.buildActivity(WebViewDialogActivity.class).setup().get();
        TitleMessageFragment page = new TitleMessageFragment.Builder().setMsg("第二页").build();
        // With false, the page goes into fragment_content as an embedded fragment rather than a
        // dialog, so getShowsDialog is false. hideCurrentFragment then empties that container.
        dialogs.showContentFragment(page, false);
        ShadowLooper.idleMainLooper();
        assertEquals(page, dialogs.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
        assertFalse(page.getShowsDialog());
        dialogs.hideCurrentFragment();
        ShadowLooper.idleMainLooper();
        assertNull(dialogs.getSupportFragmentManager().findFragmentById(R.id.fragment_content));
    }
}
