/*
 * Screen where the user enters the new phone number. It is opened through start with a uuid from
 * an earlier step, and it finishes at once, without reporting anything, when that uuid is missing.
 * The Next button is bound to the input field. A click passes the number, spaces removed, together
 * with the uuid to the presenter. Back reports a user abort through deal.
 */
package com.netease.epay.sdk.rephone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.EditBindButtonUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.rephone.R;
import com.netease.epay.sdk.rephone.presenter.BindNewPhonePresenter;

public class BindNewPhoneActivity extends AbsChangePhoneActivity<BindNewPhonePresenter> implements
        View.OnClickListener {

    private ContentWithSpaceEditText edtInputPhone;
    private Button btnNext;

    /**
     * Identifier handed in by the previous step and passed with the phone to the presenter.
     */
    String uuid;

    private void setupViews() {
        edtInputPhone = findViewById(R.id.epaysdk_etPhone);
        btnNext = findViewById(R.id.epaysdk_btnOk);
        btnNext.setOnClickListener(this);

        new EditBindButtonUtil(btnNext).addEditText(edtInputPhone);

        LogicUtil.showSoftInput(edtInputPhone);
    }

    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, BindNewPhoneActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    public void back(View view) {
        super.back(view);
        deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT));
    }

    @Override
    public void onClick(View v) {
        // The field displays the number with spacing; the presenter receives digits without
        // spaces.
        String phone = edtInputPhone.getTextWithoutSpace();

        super.presenter.startOperation(phone, uuid);

    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_bind_new_phone);
        uuid = getIntent().getStringExtra("uuid");
        // Returns before setupViews, so with no uuid the button never gets a listener and no
        // result is sent through deal.
        if (TextUtils.isEmpty(uuid)) {
            finish();
            return;
        }
        setupViews();
    }

}
