/*
 * Started when the account has no phone for SMS checks during a cbg combined payment, this page
 * offers either adding a new card or quitting. "Next" routes to the "card" controller with the
 * uuid received through start, then relays that flow's result code and message to the "verifySms"
 * controller. Cancelling or going back reports code FC0000 instead. When no verifySms controller
 * is registered, the same outcome goes to SdkExitKeeper.callExitFailed.
 */
package com.netease.epay.sdk.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.psw.R;

public class NoSmsCbgActivity extends SdkActivity {

    /**
     * Read from the launch intent in onCreateSdkActivity and forwarded in the add-card request; it
     * stays null when no uuid extra was given.
     */
    private String uuid;

    public static void start(Context context, String uuid) {
        Intent intent = new Intent(context, NoSmsCbgActivity.class);
        intent.putExtra("uuid", uuid);
        context.startActivity(intent);
    }

    @Override
    public void back(View v) {
        // The parent's back handling runs first. The exit is then reported as FC0000 to the
        // verifySms controller, or to the exit keeper when none is registered.
        super.back(v);
        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
        if (controller != null) {
            controller.deal(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1"));
        } else {
            SdkExitKeeper.callExitFailed("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1");
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_frag_no_sms_cbg);
        if (getIntent() != null) {
            uuid = getIntent().getStringExtra("uuid");
        }

        findViewById(R.id.btnNext).setOnClickListener(onClickListener);
        findViewById(R.id.tv_cancel_card).setOnClickListener(onClickListener);
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The controller is looked up on each click and captured by the add-card callback, so
            // the result goes to whichever controller was registered at click time.
            VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
            if (v.getId() == R.id.btnNext) {
                // The add-card json is built from false, the stored uuid and null. The callback
                // passes this activity along with the returned code and message.
                ControllerRouter.route("card", NoSmsCbgActivity.this, ControllerJsonBuilder.getAddCardCtrlJson(false, uuid, null), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (controller != null) {
                            controller.deal(new BaseEvent(result.code, result.msg, NoSmsCbgActivity.this));
                        } else {
                            SdkExitKeeper.callExitFailed(result.code, result.msg);
                        }
                    }
                });
            } else if (v.getId() == R.id.tv_cancel_card) {
                if (controller != null) {
                    controller.deal(new BaseEvent("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1"));
                    // The page finishes only after the controller has been told of the exit.
                    finish();
                } else {
                    SdkExitKeeper.callExitFailed("FC0000", "\u7528\u6237\u624b\u52a8\u9000\u51fa\u8be5\u4e1a\u52a1");
                }

            }
        }
    };

}
