/*
 * Shows a message page with a title, a message and an optional top image, all taken from a
 * Serializable Builder. Builder.build creates the fragment and stores the builder itself in the
 * fragment's arguments under the key "builder". onCreateView reads that builder back and fills the
 * views from it. The title bar's close button dismisses the page.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TipDialogBuilder;
import com.netease.epay.sdk.base.view.FragmentTitleBar;

import java.io.Serializable;

public class ImageMessageFragment extends SdkFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_frag_close_c) {
            // Dismisses the page even when state has already been saved.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageMessageFragment.Builder info = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If there are no arguments or no stored builder, the views keep their layout defaults
            // and the image stays visible.
            info = (ImageMessageFragment.Builder) arguments.getSerializable("builder");
        }
        // Passing a null parent means the root view's XML layout params are not applied against
        // the container.
        View contentView = inflater.inflate(R.layout.epaysdk_frag_img_msg, null);
        FragmentTitleBar toolbar = contentView.findViewById(R.id.ftb);
        toolbar.setCloseListener(this);
        ImageView iv_pic = contentView.findViewById(R.id.iv_picmsg_pic);
        TextView tv_msg = contentView.findViewById(R.id.tv_picmsg_desc);

        if (info != null) {
            toolbar.setTitle(info.title);
            tv_msg.setText(info.msg);
            // Any value of 0 or less hides the image; for example, a builder on which topImage was
            // never called keeps -1, so the image is GONE.
            if (info.imageRes > 0) {
                iv_pic.setImageResource(info.imageRes);
            } else {
                iv_pic.setVisibility(View.GONE);
            }
        }
        return contentView;
    }

    public static class Builder implements Serializable, TipDialogBuilder {
        /**
         * -1 means no image.
         */
        private int imageRes = -1;
        private String title;
        private String msg;

        @Override
        public TipDialogBuilder setMsg(String msg) {
            this.msg = msg;
            return this;
        }

        @Override
        public TipDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        @Override
        public TipDialogBuilder topImage(int imgRes) {
            this.imageRes = imgRes;
            return this;
        }

        @Override
        public DialogFragment build() {
            SdkFragment fragment = new ImageMessageFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("builder", this);
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
