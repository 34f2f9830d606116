/*
 * Shows the default payment sequence in a RecyclerView as a full-screen dialog fragment, with the
 * drag helper attached to the list. newInstance puts a copy of the sequence and the title icon
 * flags into arguments, and initData reads them back. When either title button is pressed the
 * fragment dismisses itself and passes the adapter's current order to the host through
 * onListPageClose. The host is the attached context when it implements OnPaySequenceAction, and
 * the same callback is also given to the adapter. A missing or empty sequence calls
 * onError("参数非法") instead.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.util.RecyclerviewDragHelper;

import java.util.ArrayList;
import java.util.List;

public class PaySequenceFragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * Read from arguments in initData and used to build the adapter.
     */
    private List<DefaultPaySequence> paySequence;
    /**
     * Set in onAttach only when the host context implements the interface. It is package-private.
     */
    OnPaySequenceAction onPaySequenceAction;
    PaySequenceAdapter paySequenceAdapter;

    private boolean showClose, showBack;
    private RecyclerView recvPaySequence;
    private FragmentTitleBar fragmentTitleBar;

    public PaySequenceFragment() {
    }

    /**
     * Returns false for a null bundle or for a missing or empty sequence, which is stricter than
     * PayLimitFragment. The keys are the same literals newInstance writes.
     */
    private boolean initData(Bundle bundle) {
        if (bundle == null) {
            return false;
        } else {
            paySequence = (List<DefaultPaySequence>) bundle.getSerializable("extra_key_pay_sequence");
            if (paySequence == null || paySequence.isEmpty()) {
                return false;
            }
            showClose = bundle.getBoolean("extra_key_show_close");
            showBack = bundle.getBoolean("extra_key_show_back");
        }
        return true;
    }

    public static PaySequenceFragment newInstance(List<DefaultPaySequence> paySequence, boolean showClose, boolean showBack) {
        PaySequenceFragment fragment = new PaySequenceFragment();
        Bundle bundle = new Bundle();

        bundle.putBoolean("extra_key_show_close", showClose);
        bundle.putBoolean("extra_key_show_back", showBack);
        // Copied into an ArrayList so it can go into the bundle as a Serializable.
        bundle.putSerializable("extra_key_pay_sequence", new ArrayList<>(paySequence));
        fragment.setArguments(bundle);

        return fragment;
    }

    private void setupRecyclerView(View contentView) {
        recvPaySequence = contentView.findViewById(R.id.recvPaySequence);
        // The adapter gets the host callback directly as well as the list.
        paySequenceAdapter = new PaySequenceAdapter(paySequence, onPaySequenceAction);
        recvPaySequence.setAdapter(paySequenceAdapter);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.epaysdk_passwdfree_squence_divider));
        recvPaySequence.addItemDecoration(dividerItemDecoration);
        recvPaySequence.setLayoutManager(new LinearLayoutManager(getContext()));
        // Attached after the adapter and layout manager have been set on the list.
        RecyclerviewDragHelper.attachNewHelper(recvPaySequence);
    }

    private void setupTitleView(View contentView) {
        fragmentTitleBar = contentView.findViewById(R.id.ftb);
        fragmentTitleBar.setBackShow(showBack);
        fragmentTitleBar.setCloseShow(showClose);
        // Both buttons dismiss and then report the order as the adapter currently holds it, so any
        // reordering done on the page is included.
        fragmentTitleBar.setBackListener(v -> {
            dismissAllowingStateLoss();
            if (onPaySequenceAction != null) {
                onPaySequenceAction.onListPageClose(paySequenceAdapter.collectPaySequence());
            }
        });
        fragmentTitleBar.setCloseListener(v -> {
            dismissAllowingStateLoss();
            if (onPaySequenceAction != null) {
                onPaySequenceAction.onListPageClose(paySequenceAdapter.collectPaySequence());
            }
        });
    }

    private void setupViews(View contentView) {
        // These listeners use paySequenceAdapter, which is only set in setupRecyclerView. That
        // works because the listeners run later, on a click.
        setupTitleView(contentView);
        setupRecyclerView(contentView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnPaySequenceAction) {
            onPaySequenceAction = (OnPaySequenceAction) context;
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.epaysdk_passwdfreepay_frag_pay_sequence, container, false);
        //数据非空
        Bundle arguments = getArguments();
        // initData also covers a null arguments bundle.
        if (initData(arguments)) {
            setupViews(contentView);
        } else {
            onPaySequenceAction.onError("参数非法");
            // Returns a bare layout through the two-argument constructor, with the list left
            // unset.
            return new MockDialogFragmentLayout(inflater.getContext(), contentView);
        }

        return new MockDialogFragmentLayout(inflater.getContext(), contentView, true);
    }

    interface OnPaySequenceAction {
        /**
         * Only onListPageClose and onError are called from this class.
         */
        void onListPageClose(List<DefaultPaySequence> sequence);

        void onPaySequenceChanged(List<DefaultPaySequence> sequence);

        void setInitSequence(List<DefaultPaySequence> sequence);

        void onError(String msg);
    }
}
