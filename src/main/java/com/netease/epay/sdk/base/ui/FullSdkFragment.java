/*
 * Base page for FragmentLayoutActivity: it keeps the root view for lookups, wires the title bar's
 * back button to its own back and then the host's, and passes the next page to the host's page
 * stack.
 */
package com.netease.epay.sdk.base.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.view.ActivityTitleBar;

/**
 * A full-screen page of a FragmentLayoutActivity. The back button of its title bar (id atb) runs
 * back, then the screen's back.
 */
public class FullSdkFragment extends Fragment {
    protected View rootView;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set here, so findV works only from onViewCreated on; before that rootView is null.
        rootView = view;
        View bar = view.findViewById(R.id.atb);
        // instanceof also rejects a missing bar, so layouts without atb get no listener.
        if (bar instanceof ActivityTitleBar) {
            ((ActivityTitleBar) bar).setBackListener(v -> {
                // The page's back runs first and closes the keyboard while the view still exists,
                // then the host pops a page or starts the exit.
                back(v);
                if (getActivity() instanceof SdkActivity) {
                    ((SdkActivity) getActivity()).back(v);
                }
            });
        }
    }

    protected View findV(int id) {
        return rootView.findViewById(id);
    }

    /** What the page does when the user goes back from it; by default the keyboard closes. */
    protected void back(View view) {
        if (getActivity() != null && rootView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        }
    }

    /** Returns true when the page handles the back key itself. */
    public boolean backKeyAction() {
        // FragmentLayoutActivity.onBackPressed asks this first, and false lets the host's back
        // run.
        return false;
    }

    /** Shows the next page in the host screen. */
    protected void addNextFragment2Activity(Fragment fragment) {
        // Outside a FragmentLayoutActivity the page is dropped without any notice.
        if (getActivity() instanceof FragmentLayoutActivity) {
            ((FragmentLayoutActivity) getActivity()).setContentFragment(fragment);
        }
    }
}
