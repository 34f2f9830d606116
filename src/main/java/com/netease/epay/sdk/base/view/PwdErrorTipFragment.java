/*
 * A two-button dialog for password errors that uses its own layout, adds an optional close icon
 * and can make part of the message a clickable link. getInstance stores the callback in the static
 * callback field shared with TwoButtonMessageFragment, and passes the close flag as a fragment
 * argument, which onViewCreated reads back. setMessage asks the callback for the message text and
 * the link title.
 */
package com.netease.epay.sdk.base.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EpayClickableSpan;

/*
 *密码相关2b弹窗（忘记密码，关闭等）
 */
public class PwdErrorTipFragment extends TwoButtonMessageFragment {
    public static final String KEY_SHOWCLOSE="KEY_SHOWCLOSE";
    private boolean showClose=false;
    public static PwdErrorTipFragment getInstance(TwoBtnFragCallback callback,boolean showClose) {
        // Assigning a class-level field means a newly created dialog replaces the callback held
        // for any earlier one.
        TwoButtonMessageFragment.callback = callback;
        PwdErrorTipFragment fragment = new PwdErrorTipFragment();
        Bundle bundle = new Bundle();
        // The flag travels in the arguments Bundle, so it is still available if the fragment is
        // recreated.
        bundle.putBoolean(KEY_SHOWCLOSE,showClose);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.epaysdk_frag_pwd_error_tip, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle=getArguments();
        // Without arguments the flag stays false and the close icon is hidden.
        if(bundle!=null){
            showClose=bundle.getBoolean(KEY_SHOWCLOSE,false);
        }
        ImageView iv=view.findViewById(R.id.iv_frag_close_c);
        if(showClose){
            iv.setVisibility(View.VISIBLE);
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAllowingStateLoss();
                }
            });
        }else{
            iv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setMessage(TextView msgTv) {
        String msg=callback.getMsgWithCode();
        if(!TextUtils.isEmpty(callback.getTextLinkTitle())){
            // The span covers the first occurrence of the link title. For example, in "Forgot
            // password? Reset" with title "Reset", it runs from index 17 to 22.
            int linkStart=msg.indexOf(callback.getTextLinkTitle());
            SpannableString spannable = new SpannableString(msg);
            spannable.setSpan(new EpayClickableSpan(false,getResources().getColor(R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View widget) {
                    callback.linkTitleClick();
                    if(callback.autoDismiss()){
                        dismissAllowingStateLoss();
                        // Clears the shared static callback after dismissing, but only when the
                        // callback asks for auto-dismiss.
                        callback=null;
                    }
                }
            }, linkStart, linkStart + callback.getTextLinkTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            msgTv.setText(spannable);
            // LinkMovementMethod is what routes touches on the text to the clickable span.
            msgTv.setMovementMethod(LinkMovementMethod.getInstance());
        }else{
            msgTv.setText(msg);
        }
    }
}
