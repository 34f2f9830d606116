/*
 * Error dialog that shows a message plus one button per suggested action. newInstance logs a
 * tracking event and packs the actions, error code, description and home flag into the arguments.
 * It then creates the requested subclass reflectively, falling back to this class. onCreate
 * unpacks those arguments, and onViewCreated adds one equal-width SuggestButton per action,
 * handing each the close listener and dismiss flag.
 */
package com.netease.epay.sdk.base.ui;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.SuggestAction;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.SuggestButton;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.datac.DATrackUtil;

import java.util.List;

public class SuggestActionFragment extends SdkFragment {
    protected static final String SUGGESTIONS = "suggestions";
    protected static final String ERROR_CODE = "errorcode";
    protected static final String ERROR_DESC = "errordesc";
    protected static final String IS_HOME = "isHome";
    private SuggestAction[] suggestActions;
    private String errorCode;
    private String errorDesc;
    private boolean isHome;
    private View.OnClickListener closeClickListener;
    private boolean shouldDismissDialog = true;

    /**
     * suggestActionList must be non-null because toArray is called on it. The class is
     * instantiated through its no-argument constructor; if that throws, the error is reported with
     * code EP0177 and a plain SuggestActionFragment is used.
     */
    public static SuggestActionFragment newInstance(Class<? extends SuggestActionFragment> suggestActionFragmentClazz, List<SuggestAction> suggestActionList, String errorCode, String errorDesc, boolean isHome) {
        DATrackUtil.trackSuggestActionOccur("triggerSuggestAction", errorCode, errorDesc);

        SuggestActionFragment fragment = null;
        Bundle bundle = new Bundle();
        // The array is typed SuggestAction[] so that the instanceof check in onCreate matches.
        bundle.putParcelableArray(SUGGESTIONS, suggestActionList.toArray(new SuggestAction[]{}));
        bundle.putString(ERROR_CODE, errorCode);
        bundle.putString(ERROR_DESC, errorDesc);
        bundle.putBoolean(IS_HOME, isHome);
        if (suggestActionFragmentClazz != null) {
            try {
                fragment = suggestActionFragmentClazz.newInstance();
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0177");
            }
        }
        if (fragment == null) {
            fragment = new SuggestActionFragment();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.epaysdk_frag_suggestaction, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the caller's listener so the destroyed fragment no longer references it.
        closeClickListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        errorCode = getArguments().getString(ERROR_CODE);
        errorDesc = getArguments().getString(ERROR_DESC);
        isHome = getArguments().getBoolean(IS_HOME);
        Parcelable[] parcelables = getArguments().getParcelableArray(SUGGESTIONS);
        // If the stored array comes back as any other array type, the business flow is ended with
        // FC0000, suggestActions stays null and no buttons are added.
        if(parcelables instanceof SuggestAction[]){
            suggestActions =(SuggestAction[])parcelables;
        } else {
            BaseData.callExit("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textView = UiUtil.findById(view, R.id.tv_titlemsg_msg);
        textView.setText(errorDesc);

        LinearLayout btnContainer = UiUtil.findById(view, R.id.btnContainer);
        if (suggestActions != null) {
            for (SuggestAction suggestAction : suggestActions) {
                // getBtn is the hook through which subclasses supply their own button type.
                SuggestButton btn = getBtn();
                btn.setSuggestAction(this, suggestAction, errorCode, errorDesc);
                btn.setIsHomeUrl(isHome);
                btn.setCloseClick(closeClickListener);
                btn.setShouldDismissDialog(shouldDismissDialog);
                // A width of 0 with weight 1 splits the container evenly, so three actions each
                // take a third.
                LinearLayout.LayoutParams lpSure = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
                lpSure.weight = 1;
                btnContainer.addView(btn, lpSure);
            }
        }
    }

    protected SuggestButton getBtn() {
        return new SuggestButton(getContext());
    }

    /**
     * The flag is copied into the buttons during onViewCreated, so it must be set before the view
     * is created.
     */
    public void setShouldDismissDialog(boolean shouldDismissDialog) {
        this.shouldDismissDialog = shouldDismissDialog;
    }

    /**
     * Like the dismiss flag, this listener is only read when buttons are built, so later calls do
     * not reach existing buttons.
     */
    public void setSuggestCloseClick(View.OnClickListener closeClickListener) {
        this.closeClickListener = closeClickListener;
    }
}
