/*
 * Renders the upgrade guide from the UpgradeBaseInfo held by the hosting
 * PasswdFreePayUpgradeGuideActivity and hands button taps to PasswdFreePayUpgradePresenter. The
 * presenter is created in onCreate, and onCreateView then wires the listeners before it fills in
 * the data. The layout depends on the controller's isUpgradeAfterPay flag. After a payment the
 * skip link is hidden, the button reads "立即升级" and payType is recorded as normalPay. Otherwise the
 * skip link exits with FC2208 and payType is recorded as freePay.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.view.LongCommonButton;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.UpgradeBaseInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.PasswdFreePayUpgradePresenter;

import java.util.List;

public class PasswdFreePayUpgradeGuideFragment extends SdkFragment implements IFullScreenDialogFragment {
    private PasswdFreePayUpgradePresenter presenter;
    private TextView tvSkip;
    private TextView tvServiceTip;
    private LongCommonButton btnUpgradePay;

    /**
     * Inflates one row per entry and appends the rows to ll_display_infos in list order. A null or
     * empty list adds nothing. For three entries, rows 0 and 1 show their divider and row 2 hides
     * it.
     */
    private void addDisplayInfo(View view, List<UpgradeBaseInfo.DisplayInfo> displayInfos) {
        LinearLayout llDisplayInfos = view.findViewById(R.id.ll_display_infos);
        if (displayInfos != null && displayInfos.size() > 0) {
            UpgradeBaseInfo.DisplayInfo displayInfo;
            View child;
            NetLoadImageView ivIcon;
            TextView tvMsg;
            for (int i = 0; i < displayInfos.size(); i++) {
                displayInfo = displayInfos.get(i);
                child = LayoutInflater.from(getActivity()).inflate(R.layout.epaysdk_frag_passwd_pay_upgrade_display_item, null);
                ivIcon = child.findViewById(R.id.iv_display_icon);
                ivIcon.defaultRes(R.drawable.epaysdk_icon_free_pay_speed).setImageUrl(displayInfo.iconUrl);
                tvMsg = child.findViewById(R.id.tv_display_msg);
                tvMsg.setText(displayInfo.msg);
                // Only the last row hides its divider line, so no divider sits below the final
                // entry.
                child.findViewById(R.id.v_display_line).setVisibility(i == displayInfos.size() - 1 ? View.GONE : View.VISIBLE);
                llDisplayInfos.addView(child);
            }
        }
    }

    /**
     * Takes no arguments because all data is read from the hosting activity.
     */
    public static PasswdFreePayUpgradeGuideFragment getInstance() {
        return new PasswdFreePayUpgradeGuideFragment();
    }

    private void initView(View v) {
        // The close icon exits with FC0000, while the skip link, when shown, exits with FC2208.
        v.findViewById(R.id.iv_frag_close_c).setOnClickListener(view -> presenter.exit("FC0000"));
        tvSkip = v.findViewById(R.id.tv_skip);
        tvServiceTip = v.findViewById(R.id.tv_service_tip);
        btnUpgradePay = v.findViewById(R.id.btn_upgrade_pay);
        btnUpgradePay.setOnClickListener(view -> {
            presenter.upGradePay();
        });
    }

    private void refreshData(View v) {
        // The cast requires this fragment to be hosted by PasswdFreePayUpgradeGuideActivity. That
        // activity shows it only after setting upgradeBaseInfo, so baseInfo is non-null here.
        UpgradeBaseInfo baseInfo = ((PasswdFreePayUpgradeGuideActivity) getActivity()).getUpgradeBaseInfo();

        tvServiceTip.setText(baseInfo.inviteQuotaTitle);
        addDisplayInfo(v, baseInfo.displayInfo);

        // When the controller is missing, this takes the else branch and shows the skip link.
        PasswdFreePayUpgradeController controller = (PasswdFreePayUpgradeController) ControllerRouter.getController("passwdFreePayUpgrade");
        if (controller != null && controller.isUpgradeAfterPay) {
            // The two branches use different bottom paddings from the dimens.
            updateViewPaddingBottom(v, this.getResources().getDimension(R.dimen.epaysdk_passwd_pay_limit_padding_bottom_one));
            tvSkip.setVisibility(View.GONE);
            btnUpgradePay.setText("立即升级");
            BaseData.setDataEventInfo("payType", "normalPay");
        } else {
            updateViewPaddingBottom(v, this.getResources().getDimension(R.dimen.epaysdk_passwd_pay_limit_padding_bottom_two));
            tvSkip.setVisibility(View.VISIBLE);
            // The skip listener is attached only in this branch, because the link stays hidden in
            // the other one.
            tvSkip.setOnClickListener(view -> presenter.exit("FC2208"));
            BaseData.setDataEventInfo("payType", "freePay");
        }
    }

    private void updateViewPaddingBottom(View view, float padding) {
        if (view == null) {
            return;
        }
        // Floors before casting to whole pixels, so 24.7f becomes 24. Left, top and right padding
        // are reset to 0.
        int paddingBottom = (int) Math.floor(padding);
        view.setPadding(0, 0, 0, paddingBottom);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before onCreateView attaches the listeners that call it.
        presenter = new PasswdFreePayUpgradePresenter(getActivity());
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.epaysdk_frag_passwd_pay_upgrade, container, false);
        // Must run before refreshData, which uses tvSkip, tvServiceTip and btnUpgradePay assigned
        // in initView.
        initView(view);
        refreshData(view);
        return new MockDialogFragmentLayout(inflater.getContext(), view);
    }
}
