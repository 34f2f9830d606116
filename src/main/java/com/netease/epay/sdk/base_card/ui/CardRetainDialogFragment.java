/*
 * Shows the retention messages one per line, with four buttons, each wired through choice to one
 * Callback method. newInstance keeps the callback in a plain field and the json in the arguments.
 * A fragment rebuilt by the platform from its arguments alone therefore has a null callback, and a
 * tap then only closes the dialog and its screen. The find-card button is hidden when
 * BaseData.queryCardGuideUrl is empty.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_card.model.QueryRetentionInfos;
import com.netease.epay.sdk.card.R;

/**
 * Asks a user who leaves the add-card page to stay (arguments: the retention infos' json): go on
 * adding, add in one step, find the card number, or leave. Each choice closes the dialog's screen.
 */
public class CardRetainDialogFragment extends SdkFragment {
    private Callback callback;

    public interface Callback {
        void onExit();

        void onQueryCard();

        void onOneKeyBind();

        void onAddCard();
    }

    /**
     * callback may be null; choice checks it before running the action.
     */
    public static CardRetainDialogFragment newInstance(Callback callback, String retentionInfos) {
        CardRetainDialogFragment fragment = new CardRetainDialogFragment();
        fragment.callback = callback;
        Bundle bundle = new Bundle();
        bundle.putString("retentionInfos", retentionInfos);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_card_retain, container, false);
        // Each entry of retentionInfos becomes one line, e.g. entries A and B show as A, a
        // newline, then B.
        QueryRetentionInfos infos = SdkGson.getGson().fromJson(getArguments().getString("retentionInfos"), QueryRetentionInfos.class);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(TextUtils.join("\n", infos.retentionInfos));
        choice(view, R.id.btn_add_card, () -> callback.onAddCard());
        choice(view, R.id.btn_one_key, () -> callback.onOneKeyBind());
        choice(view, R.id.btn_query_card, () -> callback.onQueryCard());
        choice(view, R.id.btn_exit, () -> callback.onExit());
        // Visibility is set after the listener, so a hidden button keeps its listener but cannot
        // be tapped.
        view.findViewById(R.id.btn_query_card).setVisibility(TextUtils.isEmpty(BaseData.queryCardGuideUrl) ? View.GONE : View.VISIBLE);
        return view;
    }

    private void choice(View view, int id, Runnable action) {
        view.findViewById(id).setOnClickListener(v -> {
            // The dialog and its host activity close before the action runs, so the callback must
            // not rely on that activity staying open.
            dismissAllowingStateLoss();
            getActivity().finish();
            if (callback != null) {
                action.run();
            }
        });
    }
}
