/*
 * Shows the user's bound cards for the forgotten-password card check, so they can pick one card or
 * the add-new-card row. The cards come from the arguments set by newInstance; past five, the rest
 * wait behind a footer that expands them. The adapter's lastChecked index holds the selection:
 * tapping a row sets it and unchecks the add-card row, and tapping add-card clears it to -1. The
 * next button reads it to open ForgetPwdValidateFragment or, with no card, to take the no-card
 * route. Texts come from the host's AddCardConfig and interactions are reported through trackData.
 */
package com.netease.epay.sdk.card.ui;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.FullSdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.card.AddOrVerifyCardController;
import com.netease.epay.sdk.card.R;
import com.netease.epay.sdk.card.adapter.CardListAdapter;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.tconfig.AddCardConfig;
import com.netease.epay.sdk.tconfig.ICardConfigMade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 忘记密码引导页fragment
 */

public class ForgetPwdHomeFragment extends FullSdkFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * newInstance leaves this key out for a null or empty list, so initCardList treats both as
     * having no cards.
     */
    public static final String KEY_BUNDLE_CARDS = "cards_list";
    ListView lvCardList;
    private CardListAdapter adapter;

    private View footerView;
    /**
     * Holds the cards after the fifth, which are added to the adapter when the footer is tapped.
     */
    private List<Card> remainingCards;
    private View viewAddcard;
    private TextView tvAddCardItemTip;
    private ImageView viewAddCardCheck;
    private TextView tvGuide;
    /**
     * Taken from the host activity in onCreate; initViews does nothing while it is null.
     */
    private AddCardConfig config;

    private void initCardList() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        List<Card> cards = args.getParcelableArrayList(KEY_BUNDLE_CARDS);
        // With no cards, the guide, list and divider are hidden and the add-card row is marked as
        // chosen.
        if (cards == null) {
            tvGuide.setVisibility(View.GONE);
            lvCardList.setVisibility(View.GONE);
            findV(R.id.middle_divider).setVisibility(View.GONE);
            viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_choose);
        } else {
            int size = cards.size();
            // Example: 8 cards show the first 5 and keep the other 3 in remainingCards behind the
            // footer; the adapter's third argument is true only in this paged case.
            if (size > 5) {
                remainingCards = cards.subList(5, size);

                List<Card> defaultList = cards.subList(0, 5);

                adapter = new CardListAdapter(getActivity(), defaultList, true);
                lvCardList.setAdapter(adapter);
                footerView = LayoutInflater.from(getContext()).inflate(R.layout.epaysdk_item_bank_card_footer, null);
                ImageView expandIv = footerView.findViewById(R.id.iv_expand);
                LightDarkSupport.handleSuffixTint(expandIv, ContextCompat.getColor(getContext(), R.color.epaysdk_v2_low_primary));
                footerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //展开剩余的卡并移走footview
                        adapter.addData(remainingCards, false);
                        // Removing the footer means the list can expand only once.
                        lvCardList.removeFooterView(footerView);

                        lvCardList.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Example: 8 cards give (8 - 6) * 51 = 102 dp, scrolled over 1500
                                // ms and started 160 ms after the data is added; 6 cards give no
                                // scroll.
                                int scrollAmount = UiUtil.dp2px(getContext(), (size - 6) * 51);
                                lvCardList.smoothScrollBy(scrollAmount, 1500);
                            }
                        }, 160);
                    }
                });
                lvCardList.addFooterView(footerView);
            } else {
                // Five or fewer cards are all shown with no footer, and the flag is false.
                adapter = new CardListAdapter(getActivity(), cards, false);
                lvCardList.setAdapter(adapter);
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_actv_forget_pwd_home, null);
    }

    private void initViews() {
        // Without config no view is bound, so the listeners, title and list are never set up.
        if (config == null) {
            return;
        }
        viewAddcard = findV(R.id.rl_addnew_card);
        viewAddcard.setOnClickListener(this);
        viewAddCardCheck = (ImageView) findV(R.id.iv_addcard_checked);
        tvAddCardItemTip = (TextView) findV(R.id.tv_addcard_tips);
        tvAddCardItemTip.setText(config.tipsFirstVerifyHomeAddCard);

        ActivityTitleBar titleBar = super.rootView.findViewById(R.id.atb);
        titleBar.setTitle(config.titleFirstPage);

        this.setVerifyChangeVisible(titleBar);

        tvGuide = (TextView) findV(R.id.tv_forgetpwdhome_top_guide_x);
        tvGuide.setText(config.tipsFirstPage);

        lvCardList = (ListView) findV(R.id.lv_forgetpwdhome_card_list);
        lvCardList.setOnItemClickListener(this);

        Button nextButton = (Button) findV(R.id.btn_forgetpwdhome_next_c);
        nextButton.setOnClickListener(this);
        // Runs last because it uses tvGuide, lvCardList and viewAddCardCheck, which are bound
        // above.
        initCardList();
    }

    public static ForgetPwdHomeFragment newInstance(ArrayList<Card> cards, boolean isSmsVerified) {
        Bundle args = new Bundle();
        // Only a non-empty list is stored; isSmsVerified is always stored.
        if (cards != null && !cards.isEmpty()) {
            args.putParcelableArrayList(KEY_BUNDLE_CARDS, cards);
        }
        args.putBoolean("isSmsVerified", isSmsVerified);
        ForgetPwdHomeFragment fragment = new ForgetPwdHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    protected void back(View v) {
        super.back(v);
        // The back event is tracked after the parent's back handling.
        trackData(null, "back", "click", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_forgetpwdhome_next_c) {
            // With no adapter, or no card for lastChecked, the code below takes the no-card path.
            Card card = adapter != null ? adapter.getItem(adapter.lastChecked) : null;
            if (card != null) {
                // Only a cardType of exactly "credit" counts as a credit card.
                boolean isCredit = "credit".equals(card.cardType);
                Bundle args = getArguments();
                boolean isSmsVerified = args.getBoolean("isSmsVerified", false);
                //传入附加信息
                addNextFragment2Activity(ForgetPwdValidateFragment.newInstance(card.bankId, card.getBankQuickPayId(), isCredit, adapter.getCardInfoDesp(card),
                        card.bankAccountName, isSmsVerified));
            } else {//未选卡时，前去无卡找回。
                // Only ValidateCardActivity offers the no-card route; any other host shows a toast
                // and reports the problem.
                if (getActivity() instanceof ValidateCardActivity) {
                    ((ValidateCardActivity) getActivity()).gotoForgetPwdHasNoCard();
                } else {//兜底，上报异常
                    ToastUtil.show(getActivity(), "银行卡列表信息异常");
                    ExceptionUtil.uploadSentry("EP0409");
                }
            }
        } else if (v == viewAddcard) {
            // Clears the list selection, so the next button then takes the no-card path.
            if (adapter != null) {
                adapter.lastChecked = -1;
                adapter.notifyDataSetChanged();
            }
            viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_choose);

            trackData(null, "addCard", "click", null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        trackData(null, null, "enter", null);

        FragmentActivity act = getActivity();
        // The config is set only when the host implements ICardConfigMade.
        if (act instanceof ICardConfigMade) {
            config = ((ICardConfigMade) act).getConfig();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list is redrawn only when the selection changes, but the add-card row is unchecked
        // on every tap.
        if (adapter.lastChecked != position) {
            adapter.lastChecked = position;
            adapter.notifyDataSetChanged();
        }
        viewAddCardCheck.setImageResource(R.drawable.epaysdk_icon_not_choose);

        Card card = adapter.getItem(position);
        // Card properties are added only for a non-null card; trackData creates an empty map
        // otherwise.
        Map<String, String> prop = null;
        if (card != null) {
            prop = new HashMap<>();
            prop.put("bankId", card.bankId);
            prop.put("cardType", card.cardType);
            prop.put("bankName", card.bankName);
        }
        trackData(null, "bindCardList", "click", prop);
    }

    //如果开启了设置开关，则可显示切换验证方式
    private void setVerifyChangeVisible(ActivityTitleBar titleBar) {
        if (titleBar == null) return;
        AddOrVerifyCardController controller = (AddOrVerifyCardController) ControllerRouter.getController("card");
        // The switch button appears only when a card controller exists with isSupportChangeWay
        // set, and tapping it sends the "FC2603" event to that controller.
        if (controller != null && controller.isSupportChangeWay) {

            titleBar.setDoneShow(true);
            titleBar.setDoneText("更换验证方式");
            titleBar.setDoneTextColor(getActivity(), R.color.epaysdk_v2_text_link);
            titleBar.setDoneTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
            titleBar.setDoneListener(v -> controller.deal(new BaseEvent("FC2603", "更换验证方式", getActivity())));

        }
    }

    /**
     * Adds isRealName to every event; a null prop becomes a new map, and a map passed in is
     * changed in place.
     */
    public void trackData(String page_name, String button_name, String event_type, Map<String, String> prop) {
        if (prop == null) {
            prop = new HashMap<>();
        }
        prop.put("isRealName", String.valueOf(BaseData.isRealName()));
        EpayDaTrackUtil.trackEvent("payPasswordFind", "cardInfoVerify",
                page_name, button_name, event_type, prop);
    }

}
