/*
 * Lets the user top up with a prepaid card. On creation it fetches the card types and agreement
 * text. The user then picks a card type and a face value from one shared bottom sheet before
 * typing the card number and password. One ListView, title bar and action sheet serve both lists,
 * and the adapter attached at the moment tells the item click handler which list is showing. The
 * input fields stay unfocusable until a face value is chosen, the deposit button enables only when
 * both hold text, and a successful submit opens the result page.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.simpleimpl.SimpleTextWatcher;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.ui.BaseSDKAdapter;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.actionsheet.CustomActionSheet;
import com.netease.epay.sdk.depositwithdraw.model.DepositPhoneOilCard;
import com.netease.epay.sdk.depositwithdraw.model.QueryRechargeCards;
import com.netease.epay.sdk.depositwithdraw.model.RechargeCard;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 充值话费卡
 *
 */

public class DepositPhoneOilCardActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Whichever adapter is set on this list decides how onItemClick reads a tapped position.
     */
    private ListView listViewSheet;//面值列表或者充值卡类型列表共用
    private FragmentTitleBar sheetBar;//面值列表或者充值卡类型列表共用的标题
    private View vBottomSheet;//面值列表或者充值卡类型列表共用的view
    private CustomActionSheet actionSheet;//面值列表或者充值卡类型列表共用

    private ActivityTitleBar titleBar;//页面标题
    private View vItemCardType;//充值卡类型item
    private View vItemCardValue;//充值卡面值item
    private TextView tvCardType;//充值卡类型value
    private TextView tvCardValue;//充值卡面值value
    private TextView tvCardValueDesc;//充值卡面值desc
    private TextView tvAgreement;//协议提示
    private ContentWithSpaceEditText edCardNum;//卡号
    private ContentWithSpaceEditText edCardPwd;//密码
    private View vButtonDeposit;

    /**
     * Filled only by depositCardsListener; while it is null, tapping the card type item opens no
     * sheet.
     */
    private ArrayList<RechargeCard> rechargeCards;
    private BaseSDKAdapter cardAdpter;
    private BaseSDKAdapter faceValueAdapter;
    /**
     * Current selections; nowCard is compared by reference on each pick, so choosing the same type
     * again keeps its face value.
     */
    private RechargeCard nowCard;
    private RechargeCard.FaceValueModel nowFace;
    /**
     * Kept whole because the agreement and title bar clicks read titles and addresses from it
     * later.
     */
    private QueryRechargeCards mQueryRechargeCards;

    /**
     * Only success is handled; it shows the agreement title when one is present and stores the
     * card list for the type sheet.
     */
    NetCallback<QueryRechargeCards> depositCardsListener = new NetCallback<QueryRechargeCards>() {
        @Override
        public void success(FragmentActivity activity, QueryRechargeCards model) {
            mQueryRechargeCards = model;
            SignAgreementInfo info = model.agreementInfos.transferAgreement;
            if (!TextUtils.isEmpty(info.agreementTitle))
                tvAgreement.setText(info.agreementTitle);
            rechargeCards = mQueryRechargeCards.rechargeCardsServiceInfo;
        }
    };

    /**
     * The result page's launch finishes this activity first, so going back from the result page
     * does not return here.
     */
    NetCallback<DepositPhoneOilCard> depositListener = new NetCallback<DepositPhoneOilCard>() {
        @Override
        public void success(FragmentActivity activity, DepositPhoneOilCard depositPhoneOilCard) {
            DepositPhoneOilCardSuccActivity.launch(DepositPhoneOilCardActivity.this, depositPhoneOilCard.chargeAmount, depositPhoneOilCard.chargeArrivalTime);
        }
    };

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_deposit_phone_oil_card);
        initViews();
        // The card query is sent with an empty JSON body after initViews, because its callback
        // writes to tvAgreement.
        HttpClient.startRequest("query_recharge_cards_service.htm", new JsonBuilder().build(), false, this, depositCardsListener);
        actionSheet = new CustomActionSheet(this);
    }

    private void initViews() {
        titleBar = findViewById(R.id.atb);
        // The done text is blanked and replaced by an icon, and its taps are routed to onClick.
        TextView customView = titleBar.getTvDone();
        customView.setText("");
        customView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.epaysdk_ic_what_black, 0, 0, 0);
        LightDarkSupport.handleSuffixTint(customView, LightDarkSupport.getColor(this, "epaysdk_back_button_tint", R.color.epaysdk_v2_sub_title));
        customView.setOnClickListener(this);
        titleBar.setDoneShow(true);
        vItemCardType = findViewById(R.id.ll_card_type);
        vItemCardValue = findViewById(R.id.ll_card_value);
        tvCardType = findViewById(R.id.tv_card_type);
        tvCardValue = findViewById(R.id.tv_card_value);
        tvCardValueDesc = findViewById(R.id.tv_card_value_desc);
        tvAgreement = findViewById(R.id.tv_agreement);
        edCardNum = findViewById(R.id.et_card_num);
        edCardPwd = findViewById(R.id.et_card_password);
        vButtonDeposit = findViewById(R.id.btn_deposit);
        vItemCardType.setOnClickListener(this);
        vItemCardValue.setOnClickListener(this);
        vButtonDeposit.setOnClickListener(this);
        tvAgreement.setOnClickListener(this);
        edCardNum.addTextChangedListener(textWatcher);
        edCardPwd.addTextChangedListener(textWatcher);
        // Starts locked, with both fields unfocusable and clickable, so a tap can say what must be
        // picked first.
        editTextAble(false);
        initSheet();
    }

    private void initSheet() {
        // The sheet view is inflated once and reused for both lists.
        if (vBottomSheet == null) {
            vBottomSheet = getLayoutInflater().inflate(R.layout.epaysdk_view_bottom_textlist_double_lines, null);
            listViewSheet = vBottomSheet.findViewById(R.id.lv);
            sheetBar = vBottomSheet.findViewById(R.id.ftb);
            sheetBar.setCloseListener(this);

            listViewSheet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The adapter is compared by reference to tell which list the sheet is
                    // showing.
                    if (listViewSheet.getAdapter() == cardAdpter) {
                        RechargeCard bankCard = (RechargeCard) cardAdpter.getItem(position);
                        // Unavailable card types are ignored and the sheet stays open.
                        if (bankCard != null && bankCard.available) {
                            if (nowCard != bankCard) {
                                nowCard = bankCard;
                                tvCardType.setText(bankCard.rechargeCardName);
                                // Integer.MAX_VALUE is never a valid index, so this always takes
                                // the reset branch of chooseFaceVale and clears the old face value
                                // for the new type.
                                chooseFaceVale(nowCard, Integer.MAX_VALUE);
                            }
                            actionSheet.dismiss();
                        }
                    } else if (listViewSheet.getAdapter() == faceValueAdapter) {
                        // Position indexes nowCard.faceValueList directly, because that list is
                        // what showFaceValeSheet gave the adapter.
                        chooseFaceVale(nowCard, position);
                        actionSheet.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Selects the face at position or resets the selection when position is out of range or the
     * entry is null; with three faces, position 1 picks the second and unlocks the fields, while 3
     * or Integer.MAX_VALUE clears them.
     */
    private void chooseFaceVale(RechargeCard card, int position) {
        if (card.faceValueList.size() > position && card.faceValueList.get(position) != null) {
            nowFace = card.faceValueList.get(position);
            tvCardValue.setText(nowFace.faceValue + "元");
            tvCardValue.setHint("");
            tvCardValueDesc.setText(nowFace.faceValueDesc);
            // Text left from an earlier face of the same card still counts, so the button can
            // enable at once.
            updateSubmitBtnStatus();
            editTextAble(true);
        } else {
            nowFace = null;
            tvCardValue.setText("");
            tvCardValueDesc.setText("");
            tvCardValue.setHint("请选择充值卡面值");
            // Locking also empties both fields, and their watcher then disables the deposit
            // button.
            editTextAble(false);
        }
    }

    /**
     * Locked fields get this activity as click listener so onClick can show a hint; unlocking
     * removes it and moves focus to the card number.
     */
    private void editTextAble(boolean canEdit) {
        if (canEdit) {
            edCardNum.setFocusableInTouchMode(true);
            edCardPwd.setFocusableInTouchMode(true);
            edCardNum.requestFocusFromTouch();
            edCardNum.setOnClickListener(null);
            edCardPwd.setOnClickListener(null);
        } else {
            edCardNum.setFocusableInTouchMode(false);
            edCardNum.setFocusable(false);
            edCardNum.setOnClickListener(this);
            edCardPwd.setFocusableInTouchMode(false);
            edCardPwd.setFocusable(false);
            edCardPwd.setOnClickListener(this);
            edCardNum.setText("");
            edCardPwd.setText("");
        }
    }

    private void showFaceValeSheet() {
        if (faceValueAdapter == null) {
            faceValueAdapter = new ReChargeCardFaceValueListAdapter(this);
        }
        if (nowCard != null) {
            listViewSheet.setAdapter(faceValueAdapter);
            actionSheet.show(vBottomSheet);
            faceValueAdapter.setDatas(nowCard.faceValueList);
            sheetBar.setTitle("请选择充值卡面值");
            updateList();
        } else {
            // With no card type chosen there is no face list, so only a toast is shown.
            ToastUtil.show(this, "请先选择充值卡类型");
        }
    }


    private void showReChargeCardsSheet() {
        if (cardAdpter == null) {
            cardAdpter = new ReChargeCardListAdapter(this);
        }
        // The adapter is attached even before the card list arrives; in that case the tap shows
        // nothing.
        listViewSheet.setAdapter(cardAdpter);

        if (rechargeCards != null) {
            actionSheet.show(vBottomSheet);
            cardAdpter.setDatas(rechargeCards);
            sheetBar.setTitle("请选择充值卡类型");
            updateList();
        }
    }

    private void updateList() {
        //通过bottomSheet的post方法，在其布局完成后刷新明暗主题
        if (vBottomSheet != null)
            vBottomSheet.post(new Runnable() {
                @Override
                public void run() {
                    LightDarkSupport.setLightOrDarkMode(vBottomSheet.getContext(), vBottomSheet);
                }
            });
    }

    TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitBtnStatus();
        }
    };

    private void updateSubmitBtnStatus() {
        // Only checks for text after spaces are removed; a chosen card and face are implied
        // because the fields are editable only after a face is set.
        if (TextUtils.isEmpty(edCardNum.getTextWithoutSpace()) || TextUtils.isEmpty(edCardPwd.getTextWithoutSpace())) {
            vButtonDeposit.setEnabled(false);
        } else {
            vButtonDeposit.setEnabled(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open sheet first and leaves the page only when no sheet is shown.
        if(actionSheet != null && actionSheet.isShow()){
            actionSheet.dismiss();
        }else{
            back(null);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_frag_close_c) {
            actionSheet.dismiss();//bottomSheet关闭键
        } else if (v == vItemCardType) {//选择充值卡类型点击
            showReChargeCardsSheet();
        } else if (v == vItemCardValue) {//选择充值卡面值点击
            showFaceValeSheet();
        } else if (v == vButtonDeposit) {//充值点击
            JSONObject data = new JsonBuilder().build();
            JSONObject rechargeCardInfo = new JSONObject();
            try {
                // An unselected type or face gives null, which org.json's put treats as removing
                // the key, so that field is left out.
                rechargeCardInfo.put("rechargeCardType", nowCard != null ? nowCard.rechargeCardType : null);
                rechargeCardInfo.put("faceValue", nowFace != null ? nowFace.faceValue : null);
                rechargeCardInfo.put("cardNo", edCardNum.getTextWithoutSpace());
                rechargeCardInfo.put("cardPwd", edCardPwd.getTextWithoutSpace());
            } catch (Exception e) {
                // A failure is passed to ExceptionUtil and the request is still sent with whatever
                // was filled in.
                ExceptionUtil.handleException(e, "EP0010_P");
            }
            LogicUtil.jsonPut(data, "rechargeCardInfo", rechargeCardInfo);
            HttpClient.startRequest("recharge_card_charge.htm", data, false, this, depositListener);
        } else if (v == tvAgreement) {
            // Before the card query returns there is no agreement data, so the tap is ignored.
            if (mQueryRechargeCards != null) {//获取协议提示的点击
                SignAgreementInfo info = mQueryRechargeCards.agreementInfos.transferAgreement;
                JumpUtil.gotoServePact(this, info.agreementTitle, info.agreementAddress);
                return;
            }
        } else if (v.getId() == R.id.tv_titlebar_done) {
            if (mQueryRechargeCards != null) {//安全提示的点击
                SignAgreementInfo info = mQueryRechargeCards.agreementInfos.reminderAgreement;
                JumpUtil.gotoServePact(this, info.agreementTitle, info.agreementAddress);
                return;
            }
        } else if (v == edCardNum || v == edCardPwd) {
            // Locked fields point to whichever choice is still missing, the card type before the
            // face value.
            ToastUtil.show(this, nowCard == null ? "请先选择充值卡类型" : "请先选择充值卡面值");
        }

    }
}
