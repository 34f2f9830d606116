/*
 * First step of adding a card, where the user picks a bank or enters a card, in a card-only flow.
 * onCreate reads AddCardConfig from the host activity and installs the inherited presenters.
 * config.type changes the page: 13 adds a skip button, 12 filters banks and jumps to the first
 * one, and 5, 6 or 7 hide the scan button. Navigation swaps the content fragment of
 * AddCardActivity. Choosing a recommended card stores it on the "card" controller for the second
 * step, and the stored card is cleared whenever this page is shown again.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.ui.AddCardFragment;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.biz.OnlyCardBankDetailHelper;
import com.netease.epay.sdk.card.presenter.AddCardFirstPresenter;
import com.netease.epay.sdk.card.presenter.OnlyAddCardPresenter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;

public class OnlyAddCardFragment extends AddCardFragment {

    /**
     * Set in onCreate only when the activity implements ICardConfigMade.
     */
    private AddCardConfig config = null;

    /**
     * With type 13 the title bar's done button becomes a link-coloured skip action that sends
     * FC0000 (user exit) to the controller. For every other type, or with no config, the button is
     * hidden.
     */
    private void initNoCardView(){
        ActivityTitleBar topBar = (ActivityTitleBar) findV(R.id.atb);
        if(config != null && config.type == 13){
            topBar.setDoneShow(true);
            TextView textView = topBar.getTvDone();
            textView.setText("暂不添加");
            textView.setTextColor(getResources().getColor(R.color.epaysdk_v2_text_link));
            textView.setOnClickListener(v -> {
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if(controller != null) {
                    controller.deal(new BaseEvent("FC0000", "用户手动退出该业务"));
                }
            });
        }else{
            topBar.setDoneShow(false);

        }
    }

    @Override
    public void autoJumpToFirstBankPage(ArrayList<SupportAllBank> bankArrayList) {
        // Acts only for type 12: it fills the list and opens the first bank. An empty list does
        // nothing.
        if (config.type == 12){
            if (!bankArrayList.isEmpty()) {
                lvBanks.updateListData(bankArrayList, true);
                SupportAddBank bank = bankArrayList.get(0);
                jumpToBankPage(bank);
            }
        }
    }

    @Override
    public boolean bankFilter(){
        // Filtering is on only for type 12.
        return config.type == 12;
    }

    @Override
    protected String getTopGuideContent(){
        // Without a config the base title is used; otherwise titleFirstPage is used.
        if(config == null) {
            return super.getTopGuideContent();
        }
        return config.titleFirstPage;
    }

    @Override
    public void initView(View view){
        super.initView(view);
        // Runs after the base initView, so the title bar lookup happens once the base view setup
        // is done.
        initNoCardView();
    }

    @Override
    public void jumpToBankPage(SupportAddBank bank) {
        // Acts only when hosted in AddCardActivity. A recommended card is stored and opens step
        // one, and the return skips the gate-sign check. Banks that support gate signing go to the
        // bank detail page through the helper, passing bank.toString(). Any other bank opens
        // OnlyAddCard1Fragment.
        super.jumpToBankPage(bank);
        if(getContext() instanceof AddCardActivity){
            if(bank.isRecommendCard()){
                AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
                if(controller != null && getContext() instanceof AddCardActivity){
                    // OnlyAddCard2Fragment.onCreate reads this value to choose
                    // ResignCardSecondPresenter over the type-based presenters.
                    controller.recommendReSignCard = bank.getRecommendCard();
                    ((AddCardActivity)getContext()).setContentFragment(new OnlyAddCard1Fragment());
                }
                return;
            }
            if(bank.supportGateSign()){
                new OnlyCardBankDetailHelper().jumpToCardBankDetail((AddCardActivity)getContext(),bank.toString());
            }else {
                ((AddCardActivity)getContext()).setContentFragment(new OnlyAddCard1Fragment());
            }
        }
    }

    /**
     * Shows the recommended-bank list built from the given JSON in place of this page.
     */
    @Override
    protected void jumpToRecommendBanks(String bankJson) {
        ((AddCardActivity)getContext()).setContentFragment(OnlyRecommendBankListFragment.getInstance(bankJson));
    }

    /**
     * Shows the one-click bank list built from the given JSON in place of this page.
     */
    @Override
    protected void jumpToOneKeyBanks(String bankJson) {
        ((AddCardActivity)getContext()).setContentFragment(OnlyCardBankListFragment.getInstance(bankJson));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentActivity activity = getActivity();
        if(activity instanceof ICardConfigMade){
            config =  ((ICardConfigMade)activity).getConfig();
        }
        // Both presenters are inherited fields.
        presenter = new OnlyAddCardPresenter(this);
        firstPresenter = new AddCardFirstPresenter(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this page becomes visible again, for example after going back, the stored
        // recommended card is cleared. Otherwise a later plain bank choice would still make step
        // two use the re-sign presenter.
        if(!hidden) {
            AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
            if(controller != null) {
                controller.recommendReSignCard = null;
            }
        }
    }

    /**
     * Does nothing when there is no header view, and hides the tip when the text is empty. Only
     * the first match of highLightText is styled. For example, tip "raise limit now" with
     * highlight "limit" gives start 6 and end 11.
     */
    public void setUpgradeTip(String tip, String highLightText){
        View headerView = getHeaderView();
        if(headerView == null){
            return;
        }
        TextView textView = headerView.findViewById(R.id.tvUpgradeTip);
        if(!TextUtils.isEmpty(tip)){

            textView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(highLightText) && tip.contains(highLightText)){
                int start = tip.indexOf(highLightText);
                int end = start + highLightText.length();

                SpannableString ss = new SpannableString(tip);
                TextAppearanceSpan highlightSpan = new TextAppearanceSpan(getContext(), R.style.epaysdk_upgrade_highlight);
                // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end is also styled,
                // while text inserted at its start is not.
                ss.setSpan(highlightSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                textView.setText(ss);
            }else {
                textView.setText(tip);
            }

        }else {
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateScanViewVisible(View scanView) {
        // The button shows only when bank OCR is supported and the stored scan preference, false
        // by default, is true. Types 5, 6 and 7 always hide it.
        boolean visible = ControllerRouter.isSupportBankOcr() && SharedPreferencesUtil.readBoolean(getContext(), "epaysdk_bankcard_scan_state", false);
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (config.type == 6 || config.type == 7 || config.type == 5) {
            visibility = View.GONE;
        }
        scanView.setVisibility(visibility);
    }

    @Override
    protected boolean cannotShowOrderAmount(){
        // This flow never shows an order amount.
        return true;
    }
}
