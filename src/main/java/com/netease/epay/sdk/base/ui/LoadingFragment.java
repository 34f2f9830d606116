/*
 * Shows a loading indicator in a frameless dialog and can keep that indicator hidden for a set
 * delay. newInstance stores an API URL and a delay in the arguments, and onCreateView reads them
 * back. When the URL is non-empty and the delay is positive, it hides rl_loading and posts a
 * runnable that reveals it after the delay. Each hide and reveal is recorded through
 * recordDelayAction. onDestroy sets a flag that stops the pending reveal, and show attaches the
 * fragment to an activity.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;

public class LoadingFragment extends SdkFragment {

    private static final String LOADING_DEDAY_ACTION = "LoadingDelayAction";


    /**
     * The posted runnable is never removed from the view, so this flag is what stops a late reveal
     * or record after the fragment is destroyed.
     */
    private boolean isDestroyed = false;


    public LoadingFragment() {
    }

    public static LoadingFragment newInstance() {
        // A null URL and a zero delay skip the delayed path, so the indicator is visible at once.
        return newInstance(null, 0);
    }

    public static LoadingFragment newInstance(String sdkApiUrl, long delay) {
        LogUtil.i("LoadingFragment #newInstance url=%s, delay=%s", sdkApiUrl, delay);
        LoadingFragment fragment = new LoadingFragment();
        Bundle args = new Bundle();
        args.putString("sdk_api_url", sdkApiUrl);
        args.putLong("sdk_loading_delay", delay);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a record with a fixed action and error code, the URL, and "show" or "hide" as its
     * description, then hands it to PacManHelper.eat.
     */
    private void recordDelayAction(String sdkApiUrl, boolean isShow) {

        LogUtil.d("LoadingFragment", "recordDelayAction url=" + sdkApiUrl + ", isShow=" + isShow);

        SWBuilder swBuilder = new SWBuilder();
        swBuilder.action(LOADING_DEDAY_ACTION)
                .errorCode("FC0012")
                .actionURL(sdkApiUrl)
                .errorDes(isShow ? "show" : "hide");
        swBuilder.setLevel(1);
        PacManHelper.eat(swBuilder.build());
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_FRAME, R.style.epaysdk_BlackDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.epaysdk_actv_progress, null);
        final RelativeLayout rlLoading = layout.findViewById(R.id.rl_loading);
        // Relies on the arguments written by newInstance.
        final String sdkApiUrl = getArguments().getString("sdk_api_url");
        long delay = getArguments().getLong("sdk_loading_delay");
        // For example, ("/pay", 500) keeps the indicator invisible for 500 ms, while a delay of 0
        // or an empty URL leaves it visible from the start.
        if (!TextUtils.isEmpty(sdkApiUrl) && delay > 0) {
            if (rlLoading != null) {
                rlLoading.setVisibility(View.INVISIBLE);
                recordDelayAction(sdkApiUrl, false);
            }

            layout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The reveal and its "show" record happen only if the layout has the view and
                    // onDestroy has not run yet.
                    if (rlLoading != null && !isDestroyed) {
                        rlLoading.setVisibility(View.VISIBLE);
                        recordDelayAction(sdkApiUrl, true);
                    }
                }
            }, delay);
        }
        return layout;
    }


    public void onDestroy() {
        super.onDestroy();

        isDestroyed = true;
    }


    public void show(FragmentActivity activity) {
        if (activity != null && activity.getSupportFragmentManager() != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // The class simple name is used as the tag, and commitAllowingStateLoss lets this
            // commit go through even after the activity has saved its state.
            transaction.add(this, getClass().getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public String toString() {
        Bundle args = getArguments();
        // Appends the URL and delay when arguments exist, for example "...=>{/pay 500}".
        String p = super.toString();
        if (args != null)
            p = p + "=>{" + args.getString("sdk_api_url") + " " + args.getLong("sdk_loading_delay") + "}";
        return p;
    }
}
